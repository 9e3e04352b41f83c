/*
 * Describes one option inside a ConsentSection: a title, a description and the list of
 * ConsentSetting entries it carries. Jackson creates the Builder, calls title, description and
 * settings for the keys present, and then calls build. build passes the settings list through
 * CollectionUtils.safeCopy before storing it in a final field. newBuilder seeds a Builder from an
 * instance and applies safeCopy again.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * An option of a consent section with its settings.
 */
@JsonDeserialize(builder = ConsentOption.Builder.class)
public class ConsentOption implements Validatable {

    private final String mTitle;
    private final String mDescription;
    private final List<ConsentSetting> mSettings;

    private ConsentOption(Builder builder) {
        mTitle = builder.mTitle;
        mDescription = builder.mDescription;
        mSettings = CollectionUtils.safeCopy(builder.mSettings);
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

    public List<ConsentSetting> getSettings() {
        return mSettings;
    }

    /**
     * Always true; the ConsentSetting entries are not asked whether they are valid.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mTitle;
        private String mDescription;
        private List<ConsentSetting> mSettings;

        public Builder() {
        }

        public Builder(ConsentOption source) {
            mTitle = source.mTitle;
            mDescription = source.mDescription;
            mSettings = CollectionUtils.safeCopy(source.mSettings);
        }

        public ConsentOption build() {
            return new ConsentOption(this);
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

        /**
         * Stores the list reference as given. The safeCopy step happens only in build and in
         * Builder(ConsentOption), so edits made to the list before build are included.
         */
        @JsonProperty("settings")
        public Builder settings(List<ConsentSetting> settings) {
            mSettings = settings;
            return this;
        }
    }
}
