/*
 * Holds one position report: the sending Buddy, when it was sent, the ApiLocation, whether history
 * is shared, and when the next report is expected. Unlike Buddy and BuddyBeacon it is not an
 * IdObject, so it has no id and equals compares identity. Both times stay as the raw strings from
 * JSON; nothing here parses them. Jackson builds it through the nested Builder.
 */
package com.zendelix.sdk.objects.buddybeacon;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.Validatable;

/**
 * One position message of a buddy; the time is ISO 8601.
 */
@JsonDeserialize(builder = BuddyBeaconMessage.Builder.class)
public class BuddyBeaconMessage implements Validatable {

    private final Buddy mBuddy;
    private final String mMessageDateTime;
    private final ApiLocation mPoint;
    /**
     * A primitive, so a JSON object without "isSharingHistory" yields false rather than null.
     */
    private final boolean mSharingHistory;
    private final String mExpectNextDateTime;

    private BuddyBeaconMessage(Builder builder) {
        // The Buddy is read through Buddy.Builder, so JSON holding only an id gives a Buddy whose
        // other fields are null.
        mBuddy = builder.mBuddy;
        mMessageDateTime = builder.mMessageDateTime;
        mPoint = builder.mPoint;
        mSharingHistory = builder.mSharingHistory;
        mExpectNextDateTime = builder.mExpectNextDateTime;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public Buddy getBuddy() {
        return mBuddy;
    }

    public String getMessageDateTime() {
        return mMessageDateTime;
    }

    public ApiLocation getPoint() {
        return mPoint;
    }

    /** Whether the buddy shares the earlier positions too. */
    @JsonProperty("isSharingHistory")
    public boolean isSharingHistory() {
        return mSharingHistory;
    }

    /** When the buddy's next message is expected (ISO 8601), or null. */
    public String getExpectNextDateTime() {
        return mExpectNextDateTime;
    }

    @Override
    public boolean isValid() {
        // Always true, so a message without buddy, time or point passes as valid.
        return true;
    }

    public static final class Builder {

        private Buddy mBuddy;
        private String mMessageDateTime;
        private ApiLocation mPoint;
        private boolean mSharingHistory;
        private String mExpectNextDateTime;

        public Builder() {
        }

        public Builder(BuddyBeaconMessage source) {
            mBuddy = source.mBuddy;
            mMessageDateTime = source.mMessageDateTime;
            mPoint = source.mPoint;
            mSharingHistory = source.mSharingHistory;
            mExpectNextDateTime = source.mExpectNextDateTime;
        }

        /**
         * The Java name has no "is" but the JSON key does; this annotation is what connects them.
         */
        @JsonProperty("isSharingHistory")
        public Builder sharingHistory(boolean sharingHistory) {
            mSharingHistory = sharingHistory;
            return this;
        }

        @JsonProperty("expectNextDateTime")
        public Builder expectNextDateTime(String expectNextDateTime) {
            mExpectNextDateTime = expectNextDateTime;
            return this;
        }

        public BuddyBeaconMessage build() {
            return new BuddyBeaconMessage(this);
        }

        @JsonProperty("buddy")
        public Builder buddy(Buddy buddy) {
            mBuddy = buddy;
            return this;
        }

        @JsonProperty("messageDateTime")
        public Builder messageDateTime(String messageDateTime) {
            mMessageDateTime = messageDateTime;
            return this;
        }

        @JsonProperty("point")
        public Builder point(ApiLocation point) {
            mPoint = point;
            return this;
        }
    }
}
