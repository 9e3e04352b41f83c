package com.zendelix.sdk.objects.community;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The personal recommendations of the For you page.
 */
@JsonDeserialize(builder = ForYouAnswer.Builder.class)
public class ForYouAnswer implements Validatable {

    private final List<IdObject> mContents;

    private ForYouAnswer(Builder builder) {
        mContents = CollectionUtils.safeCopy(builder.mContents);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public List<IdObject> getContents() {
        return mContents;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private List<IdObject> mContents;

        public Builder() {
        }

        public Builder(ForYouAnswer source) {
            mContents = CollectionUtils.safeCopy(source.mContents);
        }

        public ForYouAnswer build() {
            return new ForYouAnswer(this);
        }

        @JsonProperty("contents")
        public Builder contents(List<IdObject> contents) {
            mContents = contents;
            return this;
        }
    }
}
