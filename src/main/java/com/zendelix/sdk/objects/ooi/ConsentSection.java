/*
 * Describes one section of a ConsentAttribute: a title, a description and its list of
 * ConsentOption entries. It sits between the attribute and the options in the consent tree.
 * Jackson builds the options first, hands the list to Builder.options and then calls build. The
 * list passes through CollectionUtils.safeCopy at build time and when newBuilder seeds a Builder.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * A section of a consent topic.
 */
@JsonDeserialize(builder = ConsentSection.Builder.class)
public class ConsentSection implements Validatable {

    private final String mTitle;
    private final String mDescription;
    private final List<ConsentOption> mOptions;

    private ConsentSection(Builder builder) {
        mTitle = builder.mTitle;
        mDescription = builder.mDescription;
        mOptions = CollectionUtils.safeCopy(builder.mOptions);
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

    public String getDescription() {
        return mDescription;
    }

    public List<ConsentOption> getOptions() {
        return mOptions;
    }

    /**
     * Returns true without looking at the options.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mTitle;
        private String mDescription;
        private List<ConsentOption> mOptions;

        public Builder() {
        }

        /**
         * Seeds all three values, so a caller can change, for example, only the title before
         * calling build.
         */
        public Builder(ConsentSection source) {
            mTitle = source.mTitle;
            mDescription = source.mDescription;
            mOptions = CollectionUtils.safeCopy(source.mOptions);
        }

        public ConsentSection build() {
            return new ConsentSection(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("description")
        public Builder description(String description) {
            mDescription = description;
            return this;
        }

        @JsonProperty("options")
        public Builder options(List<ConsentOption> options) {
            mOptions = options;
            return this;
        }
    }
}
