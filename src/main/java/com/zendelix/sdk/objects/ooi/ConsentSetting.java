/*
 * Describes one consent option: its key, display title, current on/off value, whether the user has
 * made a choice, and the messages shown when switching it on or off. Instances are read-only and
 * built through the Builder, which Jackson also uses via its @JsonProperty setters. The class has
 * no id base, and isValid needs only a key.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

@JsonDeserialize(builder = ConsentSetting.Builder.class)
public class ConsentSetting implements Validatable {

    /**
     * Consent setting key for auto publishing tracks.
     */
    public static final String CONSENT_SETTING_KEY_AUTO_PUBLISH_TRACKS = "consent.privacy.autoPublishTracks";

    private final String mTitle;

    private final String mKey;

    /**
     * A false here is ambiguous on its own. mUserHasChosen tells an explicit "off" apart from the
     * Builder's default false.
     */
    private final boolean mValue;

    private final boolean mUserHasChosen;

    private final String mChangeToOnMessage;

    private final String mChangeToOffMessage;

    private ConsentSetting(Builder builder) {
        this.mTitle = builder.mTitle;
        this.mKey = builder.mKey;
        this.mValue = builder.mValue;
        this.mUserHasChosen = builder.mUserHasChosen;
        this.mChangeToOnMessage = builder.mChangeToOnMessage;
        this.mChangeToOffMessage = builder.mChangeToOffMessage;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getChangeToOffMessage() {
        return mChangeToOffMessage;
    }

    public String getChangeToOnMessage() {
        return mChangeToOnMessage;
    }

    public String getKey() {
        return mKey;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The "get" prefix gives the JSON name "userHasChosen", which matches the Builder's key, so
     * the value round-trips.
     */
    public boolean getUserHasChosen() {
        return mUserHasChosen;
    }

    public boolean getValue() {
        return mValue;
    }

    /**
     * Only the key is required; the title, both messages and the two flags may be unset. A setting
     * built with just key(...) is valid.
     */
    @Override
    public boolean isValid() {
        return mKey != null;
    }

    /**
     * Not an override, since this class does not extend IdObject. It returns a Builder holding all
     * six current values.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {

        private String mTitle;

        private String mKey;

        private boolean mValue;

        private boolean mUserHasChosen;

        private String mChangeToOnMessage;

        private String mChangeToOffMessage;

        /**
         * Copies all six fields, so build() on an unchanged Builder gives an equal-valued
         * ConsentSetting.
         */
        public Builder(ConsentSetting consentSetting) {
            this.mTitle = consentSetting.mTitle;
            this.mKey = consentSetting.mKey;
            this.mValue = consentSetting.mValue;
            this.mUserHasChosen = consentSetting.mUserHasChosen;
            this.mChangeToOnMessage = consentSetting.mChangeToOnMessage;
            this.mChangeToOffMessage = consentSetting.mChangeToOffMessage;
        }

        public Builder() {
            // Default constructor
        }

        public ConsentSetting build() {
            return new ConsentSetting(this);
        }

        @JsonProperty("changeToOffMessage")
        public Builder changeToOffMessage(String changeToOffMessage) {
            this.mChangeToOffMessage = changeToOffMessage;
            return this;
        }

        @JsonProperty("changeToOnMessage")
        public Builder changeToOnMessage(String changeToOnMessage) {
            this.mChangeToOnMessage = changeToOnMessage;
            return this;
        }

        @JsonProperty("key")
        public Builder key(String key) {
            this.mKey = key;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            this.mTitle = title;
            return this;
        }

        @JsonProperty("userHasChosen")
        public Builder userHasChosen(boolean userHasChosen) {
            this.mUserHasChosen = userHasChosen;
            return this;
        }

        @JsonProperty("value")
        public Builder value(boolean value) {
            this.mValue = value;
            return this;
        }
    }
}
