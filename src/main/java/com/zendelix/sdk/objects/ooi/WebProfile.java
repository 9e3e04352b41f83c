/*
 * Gathers the addresses of up to seven external profiles of a user or organization, one string per
 * site. It is built through the nested Builder, which Jackson fills from the JSON properties
 * facebook, google, instagram, linkedIn, twitter, xing and youtube. Every field is optional: a
 * site missing from the JSON leaves its field null. newBuilder() copies all seven values, so one
 * profile can be edited while the original stays as it was.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * Links to a user's or an organization's profiles on other sites.
 */
@JsonDeserialize(builder = WebProfile.Builder.class)
public class WebProfile implements Validatable {

    /**
     * Kept as the string received; no code here checks that it is a link, or that it points to the
     * named site.
     */
    private final String mFacebook;
    private final String mGoogle;
    private final String mInstagram;
    private final String mLinkedIn;
    private final String mTwitter;
    private final String mXing;
    private final String mYoutube;

    private WebProfile(Builder builder) {
        mFacebook = builder.mFacebook;
        mGoogle = builder.mGoogle;
        mInstagram = builder.mInstagram;
        mLinkedIn = builder.mLinkedIn;
        mTwitter = builder.mTwitter;
        mXing = builder.mXing;
        mYoutube = builder.mYoutube;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getFacebook() {
        return mFacebook;
    }

    public String getGoogle() {
        return mGoogle;
    }

    public String getInstagram() {
        return mInstagram;
    }

    public String getLinkedIn() {
        return mLinkedIn;
    }

    public String getTwitter() {
        return mTwitter;
    }

    public String getXing() {
        return mXing;
    }

    public String getYoutube() {
        return mYoutube;
    }

    @Override
    public boolean isValid() {
        // Returns true for any combination of values, including a profile with all seven fields
        // null.
        return true;
    }

    public static final class Builder {

        private String mFacebook;
        private String mGoogle;
        private String mInstagram;
        private String mLinkedIn;
        private String mTwitter;
        private String mXing;
        private String mYoutube;

        public Builder() {
        }

        /**
         * Copies every one of the seven fields. A field added to the class must also be added here
         * and in the private constructor, or copies and built instances would drop it.
         */
        public Builder(WebProfile source) {
            mFacebook = source.mFacebook;
            mGoogle = source.mGoogle;
            mInstagram = source.mInstagram;
            mLinkedIn = source.mLinkedIn;
            mTwitter = source.mTwitter;
            mXing = source.mXing;
            mYoutube = source.mYoutube;
        }

        /**
         * Each call returns a new instance, so one builder can produce several profiles that
         * differ only in the fields set between calls.
         */
        public WebProfile build() {
            return new WebProfile(this);
        }

        @JsonProperty("facebook")
        public Builder facebook(String facebook) {
            mFacebook = facebook;
            return this;
        }

        @JsonProperty("google")
        public Builder google(String google) {
            mGoogle = google;
            return this;
        }

        @JsonProperty("instagram")
        public Builder instagram(String instagram) {
            mInstagram = instagram;
            return this;
        }

        @JsonProperty("linkedIn")
        public Builder linkedIn(String linkedIn) {
            mLinkedIn = linkedIn;
            return this;
        }

        @JsonProperty("twitter")
        public Builder twitter(String twitter) {
            mTwitter = twitter;
            return this;
        }

        @JsonProperty("xing")
        public Builder xing(String xing) {
            mXing = xing;
            return this;
        }

        @JsonProperty("youtube")
        public Builder youtube(String youtube) {
            mYoutube = youtube;
            return this;
        }
    }
}
