/*
 * Models the top level of a consent tree. It is a named topic with a description and a list of
 * ConsentSection entries; each section holds ConsentOption entries, which in turn hold
 * ConsentSetting entries. Jackson builds the tree from the bottom up, because it must deserialize
 * every nested section before the sections setter can receive the list. The list passes through
 * CollectionUtils.safeCopy when an instance is built and when a Builder is seeded.
 */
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

    private final String mName;
    private final String mDescription;
    private final List<ConsentSection> mSections;

    private ConsentAttribute(Builder builder) {
        mName = builder.mName;
        mDescription = builder.mDescription;
        mSections = CollectionUtils.safeCopy(builder.mSections);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<ConsentSection> getSections() {
        return mSections;
    }

    /**
     * Returns true without checking the sections or their contents.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mName;
        private String mDescription;
        private List<ConsentSection> mSections;

        public Builder() {
        }

        public Builder(ConsentAttribute source) {
            mName = source.mName;
            mDescription = source.mDescription;
            mSections = CollectionUtils.safeCopy(source.mSections);
        }

        public ConsentAttribute build() {
            return new ConsentAttribute(this);
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        @JsonProperty("description")
        public Builder description(String description) {
            mDescription = description;
            return this;
        }

        /**
         * Keeps the given list until build. JSON without a sections key leaves the list null when
         * build passes it to CollectionUtils.safeCopy.
         */
        @JsonProperty("sections")
        public Builder sections(List<ConsentSection> sections) {
            mSections = sections;
            return this;
        }
    }
}
