package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * A group of tags.
 */
@JsonDeserialize(builder = TagGroup.Builder.class)
public class TagGroup implements Validatable {

    private final String mTitle;
    private final List<String> mTags;

    private TagGroup(Builder builder) {
        mTitle = builder.mTitle;
        mTags = CollectionUtils.safeCopy(builder.mTags);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getTitle() {
        return mTitle;
    }

    public List<String> getTags() {
        return mTags;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mTitle;
        private List<String> mTags;

        public Builder() {
        }

        public Builder(TagGroup source) {
            mTitle = source.mTitle;
            mTags = CollectionUtils.safeCopy(source.mTags);
        }

        public TagGroup build() {
            return new TagGroup(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("tags")
        public Builder tags(List<String> tags) {
            mTags = tags;
            return this;
        }
    }
}
