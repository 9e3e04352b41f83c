package com.zendelix.sdk.objects.contentreach;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * A batch of content reach aspects.
 */
@JsonDeserialize(builder = ContentReachReport.Builder.class)
public class ContentReachReport implements Validatable {

    private final List<ContentReachAspect> mAspects;

    private ContentReachReport(Builder builder) {
        mAspects = CollectionUtils.safeCopy(builder.mAspects);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public List<ContentReachAspect> getAspects() {
        return mAspects;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private List<ContentReachAspect> mAspects;

        public Builder() {
        }

        public Builder(ContentReachReport source) {
            mAspects = CollectionUtils.safeCopy(source.mAspects);
        }

        public ContentReachReport build() {
            return new ContentReachReport(this);
        }

        @JsonProperty("aspects")
        public Builder aspects(List<ContentReachAspect> aspects) {
            mAspects = aspects;
            return this;
        }
    }
}
