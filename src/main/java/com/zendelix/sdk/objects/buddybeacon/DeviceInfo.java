/*
 * Describes the device that sends beacon messages with five optional strings: name, model,
 * version, app version and an external id. Values move from JSON through the nested Builder's
 * @JsonProperty setters into final fields at build(); none is checked or parsed. To change one
 * value, start from newBuilder(), set it and build. That gives a new DeviceInfo and leaves the old
 * one as it was.
 */
package com.zendelix.sdk.objects.buddybeacon;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The device that sends beacon messages.
 */
@JsonDeserialize(builder = DeviceInfo.Builder.class)
public class DeviceInfo implements Validatable {

    private final String mName;
    private final String mModel;
    private final String mVersion;
    private final String mAppVersion;
    private final String mExternalId;

    /**
     * Each field is read from the builder only here, so a builder can be reused after build()
     * without affecting instances already made.
     */
    private DeviceInfo(Builder builder) {
        mName = builder.mName;
        mModel = builder.mModel;
        mVersion = builder.mVersion;
        mAppVersion = builder.mAppVersion;
        mExternalId = builder.mExternalId;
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

    public String getModel() {
        return mModel;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getExternalId() {
        return mExternalId;
    }

    @Override
    public boolean isValid() {
        // No field is required; even an instance with every string null is valid.
        return true;
    }

    public static final class Builder {

        private String mName;
        private String mModel;
        private String mVersion;
        private String mAppVersion;
        private String mExternalId;

        public Builder() {
        }

        /**
         * Copies all five values; a field added to the class must also be added here, or
         * newBuilder() would drop it.
         */
        public Builder(DeviceInfo source) {
            mName = source.mName;
            mModel = source.mModel;
            mVersion = source.mVersion;
            mAppVersion = source.mAppVersion;
            mExternalId = source.mExternalId;
        }

        public DeviceInfo build() {
            return new DeviceInfo(this);
        }

        @JsonProperty("name")
        public Builder name(String name) {
            mName = name;
            return this;
        }

        @JsonProperty("model")
        public Builder model(String model) {
            mModel = model;
            return this;
        }

        @JsonProperty("version")
        public Builder version(String version) {
            mVersion = version;
            return this;
        }

        @JsonProperty("appVersion")
        public Builder appVersion(String appVersion) {
            mAppVersion = appVersion;
            return this;
        }

        @JsonProperty("externalId")
        public Builder externalId(String externalId) {
            mExternalId = externalId;
            return this;
        }
    }
}
