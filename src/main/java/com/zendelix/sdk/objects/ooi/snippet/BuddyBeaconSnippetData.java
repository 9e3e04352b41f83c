/*
 * Carries a BuddyBeacon as the data of an other-type snippet and reports the BUDDY_BEACON kind
 * from getType(). It is built through a plain nested Builder, which Jackson fills from the JSON
 * property buddyBeacon.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon;

/**
 * Data of a snippet for a buddy's beacon.
 */
@JsonDeserialize(builder = BuddyBeaconSnippetData.Builder.class)
public class BuddyBeaconSnippetData extends OtherSnippetData {

    private final BuddyBeacon mBuddyBeacon;

    /**
     * Private, so instances come only from Builder.build().
     */
    private BuddyBeaconSnippetData(Builder builder) {
        mBuddyBeacon = builder.mBuddyBeacon;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public BuddyBeacon getBuddyBeacon() {
        return mBuddyBeacon;
    }

    @Override
    public Type getType() {
        // The kind is fixed by the class rather than stored, so every instance reports
        // BUDDY_BEACON whatever its beacon holds, including null.
        return Type.BUDDY_BEACON;
    }

    public static final class Builder {

        private BuddyBeacon mBuddyBeacon;

        public Builder() {
        }

        public Builder(BuddyBeaconSnippetData source) {
            mBuddyBeacon = source.mBuddyBeacon;
        }

        public BuddyBeaconSnippetData build() {
            return new BuddyBeaconSnippetData(this);
        }

        @JsonProperty("buddyBeacon")
        public Builder buddyBeacon(BuddyBeacon buddyBeacon) {
            mBuddyBeacon = buddyBeacon;
            return this;
        }
    }
}
