/*
 * Immutable bundle of ten optional text fields of an object, from a title and short and long
 * descriptions to terms, rules, prizes and a completion text. Jackson fills the nested Builder
 * property by property and calls build(), and any text missing from the JSON stays null.
 * newBuilder() returns a Builder holding all ten values, so one text can be replaced while the
 * others carry over.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The texts of an object.
 */
@JsonDeserialize(builder = Texts.Builder.class)
public class Texts implements Validatable {

    private final String mTitle;
    private final String mShort;
    private final String mLong;
    /**
     * Free text, not a parsed schedule; callers receive whatever string the JSON carried.
     */
    private final String mBusinessHours;
    private final String mTerms;
    private final String mAboutMe;
    private final String mPlaceOfStartActivity;
    private final String mRules;
    private final String mPrizes;
    private final String mOnCompletionText;

    /**
     * Each of the ten final fields must be assigned here or the class does not compile. Two
     * swapped right-hand sides would still compile and mix the texts up.
     */
    private Texts(Builder builder) {
        mTitle = builder.mTitle;
        mShort = builder.mShort;
        mLong = builder.mLong;
        mBusinessHours = builder.mBusinessHours;
        mTerms = builder.mTerms;
        mAboutMe = builder.mAboutMe;
        mPlaceOfStartActivity = builder.mPlaceOfStartActivity;
        mRules = builder.mRules;
        mPrizes = builder.mPrizes;
        mOnCompletionText = builder.mOnCompletionText;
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

    /**
     * Returns the text read from the JSON key short; the getter carries the name because a field
     * or method cannot be called short.
     */
    public String getShort() {
        return mShort;
    }

    public String getLong() {
        return mLong;
    }

    public String getBusinessHours() {
        return mBusinessHours;
    }

    public String getTerms() {
        return mTerms;
    }

    public String getAboutMe() {
        return mAboutMe;
    }

    public String getPlaceOfStartActivity() {
        return mPlaceOfStartActivity;
    }

    public String getRules() {
        return mRules;
    }

    public String getPrizes() {
        return mPrizes;
    }

    /** The text a challenge shows to a participant who completed it. */
    public String getOnCompletionText() {
        return mOnCompletionText;
    }

    @Override
    public boolean isValid() {
        // No text is required, so an instance with every field null still counts as valid.
        return true;
    }

    public static final class Builder {

        private String mTitle;
        private String mShort;
        private String mLong;
        private String mBusinessHours;
        private String mTerms;
        private String mAboutMe;
        private String mPlaceOfStartActivity;
        private String mRules;
        private String mPrizes;
        private String mOnCompletionText;

        public Builder() {
        }

        /**
         * All ten fields are strings, so assigning them shares no mutable state with source.
         */
        public Builder(Texts source) {
            mTitle = source.mTitle;
            mShort = source.mShort;
            mLong = source.mLong;
            mBusinessHours = source.mBusinessHours;
            mTerms = source.mTerms;
            mAboutMe = source.mAboutMe;
            mPlaceOfStartActivity = source.mPlaceOfStartActivity;
            mRules = source.mRules;
            mPrizes = source.mPrizes;
            mOnCompletionText = source.mOnCompletionText;
        }

        public Texts build() {
            return new Texts(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("short")
        public Builder shortText(String shortValue) {
            mShort = shortValue;
            return this;
        }

        /**
         * Same reason as shortText: long is a keyword, and this annotation is the only link
         * between the JSON key long and the setter.
         */
        @JsonProperty("long")
        public Builder longText(String longValue) {
            mLong = longValue;
            return this;
        }

        @JsonProperty("businessHours")
        public Builder businessHours(String businessHours) {
            mBusinessHours = businessHours;
            return this;
        }

        @JsonProperty("terms")
        public Builder terms(String terms) {
            mTerms = terms;
            return this;
        }

        @JsonProperty("aboutMe")
        public Builder aboutMe(String aboutMe) {
            mAboutMe = aboutMe;
            return this;
        }

        @JsonProperty("placeOfStartActivity")
        public Builder placeOfStartActivity(String placeOfStartActivity) {
            mPlaceOfStartActivity = placeOfStartActivity;
            return this;
        }

        @JsonProperty("rules")
        public Builder rules(String rules) {
            mRules = rules;
            return this;
        }

        @JsonProperty("prizes")
        public Builder prizes(String prizes) {
            mPrizes = prizes;
            return this;
        }

        @JsonProperty("onCompletionText")
        public Builder onCompletionText(String onCompletionText) {
            mOnCompletionText = onCompletionText;
            return this;
        }
    }
}
