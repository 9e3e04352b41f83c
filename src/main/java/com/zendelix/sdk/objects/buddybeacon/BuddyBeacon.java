/*
 * Holds a beacon as an IdObject subclass with two optional parts: the latest BuddyBeaconMessage
 * and a LocationHistory setting. Jackson builds it through the nested Builder. The id key is
 * handled by the inherited IdObject builder, and LocationHistory values are matched by the
 * @JsonProperty string on each constant.
 */
package com.zendelix.sdk.objects.buddybeacon;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * A buddy beacon: the last message a buddy sent, or, in the account settings, who may see the own
 * location history.
 */
@JsonDeserialize(builder = BuddyBeacon.Builder.class)
public class BuddyBeacon extends IdObject {

    private final BuddyBeaconMessage mMessage;
    private final BuddyBeacon.LocationHistory mLocationHistory;

    private BuddyBeacon(Builder builder) {
        super(builder);
        mMessage = builder.mMessage;
        mLocationHistory = builder.mLocationHistory;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public BuddyBeaconMessage getMessage() {
        return mMessage;
    }

    public BuddyBeacon.LocationHistory getLocationHistory() {
        return mLocationHistory;
    }

    /**
     * Who may see the own location history.
     */
    public enum LocationHistory {
        @JsonProperty("alwaysVisible") ALWAYS_VISIBLE("alwaysVisible"),
        @JsonProperty("neverVisible") NEVER_VISIBLE("neverVisible"),
        @JsonProperty("visibleWhilstSending") VISIBLE_WHILST_SENDING("visibleWhilstSending");

        public final String mRawValue;

        LocationHistory(String rawValue) {
            mRawValue = rawValue;
        }
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, BuddyBeacon> {

        private BuddyBeaconMessage mMessage;
        private BuddyBeacon.LocationHistory mLocationHistory;

        public Builder() {
        }

        /**
         * Takes the id through super(source) and the two own fields directly, so newBuilder()
         * yields a builder holding every field of the source.
         */
        public Builder(BuddyBeacon source) {
            super(source);
            mMessage = source.mMessage;
            mLocationHistory = source.mLocationHistory;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public BuddyBeacon build() {
            return new BuddyBeacon(this);
        }

        @JsonProperty("message")
        public Builder message(BuddyBeaconMessage message) {
            mMessage = message;
            return this;
        }

        @JsonProperty("locationHistory")
        public Builder locationHistory(BuddyBeacon.LocationHistory locationHistory) {
            mLocationHistory = locationHistory;
            return this;
        }
    }
}
