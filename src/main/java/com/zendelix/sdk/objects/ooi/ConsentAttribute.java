package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * A consent topic with its sections of settings.
 */
@JsonDeserialize(builder = ConsentAttribute.Builder.class)
public class ConsentAttribute implements Validatable {

    private final String mDescription;
    private final List<ConsentSetting> mSections;

    private ConsentAttribute(Builder builder) {
        mDescription = builder.mDescription;
        mSections = CollectionUtils.safeCopy(builder.mSections);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getDescription() {
        return mDescription;
    }

    public List<ConsentSetting> getSections() {
        return mSections;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mDescription;
        private List<ConsentSetting> mSections;

        public Builder() {
        }

        public Builder(ConsentAttribute source) {
            mDescription = source.mDescription;
            mSections = CollectionUtils.safeCopy(source.mSections);
        }

        public ConsentAttribute build() {
            return new ConsentAttribute(this);
        }

        @JsonProperty("description")
        public Builder description(String description) {
            mDescription = description;
            return this;
        }

        @JsonProperty("sections")
        public Builder sections(List<ConsentSetting> sections) {
            mSections = sections;
            return this;
        }
    }
}
