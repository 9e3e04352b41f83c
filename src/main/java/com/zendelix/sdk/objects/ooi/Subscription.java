/*
 * Holds one subscription record as an immutable value, built either by hand through
 * Subscription.Builder or by Jackson, which the @JsonDeserialize annotation sends to the builder's
 * @JsonProperty setters and then to build(). The private constructor copies every builder field
 * and is the only place defaults are applied: a null platform or status becomes UNKNOWN, so
 * getPlatform and getStatus never return null. newBuilder starts a builder pre-filled from an
 * existing instance, so callers can change a few fields and build a new object. isValid reports
 * whether its five required fields are present, and nothing in this class calls it while building.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The data object of a subscription
 */
@JsonDeserialize(builder = Subscription.Builder.class)
public class Subscription implements Validatable {

    /**
     * The order identification
     */
    private final String mOrderId;

    /**
     * The payment subject intended to be purchased
     */
    private final String mPayedContentId;

    /**
     * The payment subject title
     */
    private final String mPayedContentTitle;

    /**
     * The date the payment was made
     */
    private final String mPaymentDate;

    /**
     * The date of the next billing
     */
    private final String mNextBillingDate;

    /**
     * Passed through unchanged from the builder; isValid does not require it.
     */
    private final String mForeignKey;

    /**
     * The payment channel that the transaction was carried out through
     */
    private final String mBuyPlace;

    /**
     * The display name of the buyPlace
     */
    private final String mBuyPlaceDisplayName;

    /**
     * The platform
     */
    private final Platform mPlatform;

    /**
     * The current state of the subscription
     */
    private final Status mStatus;

    /**
     * Subscription price info
     */
    private final PriceInfo mPriceInfo;

    /**
     * The subscription id
     */
    private final String mId;

    /**
     * This date field and the ones below are kept as the raw strings given to the builder; this
     * class does no parsing or format check on them.
     */
    private final String mCancelledAt;

    private final String mLastBilledAt;

    /**
     * A primitive, so an omitted isInTrial in JSON or an unset builder leaves it false rather than
     * null; mHadTrial below behaves the same way.
     */
    private final boolean mIsInTrial;

    private final boolean mHadTrial;

    private final String mCreatedAt;

    private final String mExpiresAt;

    private final String mProductId;

    public enum Status {

        /**
         * Unknown status
         */
        @JsonProperty(value = "unknown")
        UNKNOWN("unknown"),
        /**
         * Subscription is active
         */
        @JsonProperty(value = "active")
        ACTIVE("active"),
        /**
         * Subscription was cancelled
         */
        @JsonProperty(value = "cancelled")
        CANCELLED("cancelled"),
        /**
         * Subscription was terminated
         */
        @JsonProperty(value = "terminated")
        TERMINATED("terminated");

        public final String mRawValue;

        Status(String rawValue) {
            this.mRawValue = rawValue;
        }

    }

    /**
     * Mapped from JSON the same way as Status; the wire names are camel case, so
     * GOOGLE_PLAY_BILLING corresponds to "googlePlayBilling".
     */
    public enum Platform {

        /**
         * Unknown platform
         */
        @JsonProperty(value = "unknown")
        UNKNOWN("unknown"),

        /**
         * Braintree
         */
        @JsonProperty(value = "braintree")
        BRAIN_TREE("braintree"),

        /**
         * Apple store
         */
        @JsonProperty(value = "appleStore")
        APPLE_STORE("appleStore"),

        /**
         * Google play billing
         */
        @JsonProperty(value = "googlePlayBilling")
        GOOGLE_PLAY_BILLING("googlePlayBilling"),

        /**
         * Voucher
         */
        @JsonProperty(value = "voucher")
        VOUCHER("voucher");

        public final String mRawValue;

        Platform(String rawValue) {
            this.mRawValue = rawValue;
        }
    }

    /**
     * Private, so instances come only from Builder.build(). Fields are taken as they stand except
     * platform and status, which fall back to UNKNOWN when null; the PriceInfo reference is shared
     * with the builder.
     */
    private Subscription(Builder builder) {
        this.mOrderId = builder.mOrderId;
        this.mPayedContentId = builder.mPayedContentId;
        this.mPayedContentTitle = builder.mPayedContentTitle;
        this.mPaymentDate = builder.mPaymentDate;
        this.mNextBillingDate = builder.mNextBillingDate;
        this.mForeignKey = builder.mForeignKey;
        this.mBuyPlace = builder.mBuyPlace;
        this.mBuyPlaceDisplayName = builder.mBuyPlaceDisplayName;
        this.mPlatform = builder.mPlatform == null ? Platform.UNKNOWN : builder.mPlatform;
        this.mStatus = builder.mStatus == null ? Status.UNKNOWN : builder.mStatus;
        this.mPriceInfo = builder.mPriceInfo;
        this.mId = builder.mId;
        this.mCancelledAt = builder.mCancelledAt;
        this.mLastBilledAt = builder.mLastBilledAt;
        this.mIsInTrial = builder.mIsInTrial;
        this.mHadTrial = builder.mHadTrial;
        this.mCreatedAt = builder.mCreatedAt;
        this.mExpiresAt = builder.mExpiresAt;
        this.mProductId = builder.mProductId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getBuyPlace() {
        return mBuyPlace;
    }

    public String getBuyPlaceDisplayName() {
        return mBuyPlaceDisplayName;
    }

    public String getCancelledAt() {
        return mCancelledAt;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getExpiresAt() {
        return mExpiresAt;
    }

    public String getForeignKey() {
        return mForeignKey;
    }

    /**
     * The key is named explicitly so the serialized name matches the builder's hadTrial setter
     * that Jackson uses when reading it back.
     */
    @JsonProperty(value = "hadTrial")
    public boolean getHadTrial() {
        return mHadTrial;
    }

    public String getId() {
        return mId;
    }

    /**
     * The explicit name keeps the key as "isInTrial", matching the builder setter used on
     * deserialization.
     */
    @JsonProperty(value = "isInTrial")
    public boolean getIsInTrial() {
        return mIsInTrial;
    }

    public String getLastBilledAt() {
        return mLastBilledAt;
    }

    public String getNextBillingDate() {
        return mNextBillingDate;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPayedContentId() {
        return mPayedContentId;
    }

    public String getPayedContentTitle() {
        return mPayedContentTitle;
    }

    public String getPaymentDate() {
        return mPaymentDate;
    }

    public Platform getPlatform() {
        return mPlatform;
    }

    public PriceInfo getPriceInfo() {
        return mPriceInfo;
    }

    public String getProductId() {
        return mProductId;
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * Returns true only when orderId, payedContentId, payedContentTitle, paymentDate and buyPlace
     * are all non-null. Id, status, platform and the other dates are not required, and empty
     * strings pass.
     */
    @Override
    public boolean isValid() {
        return mOrderId != null
                && mPayedContentId != null
                && mPayedContentTitle != null
                && mPaymentDate != null
                && mBuyPlace != null;
    }

    /**
     * Supports a round trip: subscription.newBuilder().status(Status.CANCELLED).build() yields a
     * new object with every other field equal, and the original is unchanged because its fields
     * are final.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Builder to build {@link Subscription}
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final class Builder {

        // The builder fields mirror the Subscription fields one to one. They all start as null or
        // false, and a null platform or status is left for the constructor to default.
        private String mOrderId;

        private String mPayedContentId;

        private String mPayedContentTitle;

        private String mPaymentDate;

        private String mNextBillingDate;

        private String mForeignKey;

        private String mBuyPlace;

        private String mBuyPlaceDisplayName;

        private Platform mPlatform;

        private Status mStatus;

        private PriceInfo mPriceInfo;

        private String mId;

        private String mCancelledAt;

        private String mLastBilledAt;

        private boolean mIsInTrial;

        private boolean mHadTrial;

        private String mCreatedAt;

        private String mExpiresAt;

        private String mProductId;

        // Copies every field, including platform and status. If those were defaulted, they are
        // already UNKNOWN rather than null, so building again keeps UNKNOWN.
        public Builder(Subscription copyFrom) {
            this.mOrderId = copyFrom.mOrderId;
            this.mPayedContentId = copyFrom.mPayedContentId;
            this.mPayedContentTitle = copyFrom.mPayedContentTitle;
            this.mPaymentDate = copyFrom.mPaymentDate;
            this.mNextBillingDate = copyFrom.mNextBillingDate;
            this.mForeignKey = copyFrom.mForeignKey;
            this.mBuyPlace = copyFrom.mBuyPlace;
            this.mBuyPlaceDisplayName = copyFrom.mBuyPlaceDisplayName;
            this.mPlatform = copyFrom.mPlatform;
            this.mStatus = copyFrom.mStatus;
            this.mPriceInfo = copyFrom.mPriceInfo;
            this.mId = copyFrom.mId;
            this.mCancelledAt = copyFrom.mCancelledAt;
            this.mLastBilledAt = copyFrom.mLastBilledAt;
            this.mIsInTrial = copyFrom.mIsInTrial;
            this.mHadTrial = copyFrom.mHadTrial;
            this.mCreatedAt = copyFrom.mCreatedAt;
            this.mExpiresAt = copyFrom.mExpiresAt;
            this.mProductId = copyFrom.mProductId;
        }

        // Used by builder() and by Jackson, which needs a no-argument constructor before it calls
        // the @JsonProperty setters.
        public Builder() {
        }

        // May be called more than once: each call makes a new Subscription from the current
        // values, and later setter calls don't change objects built earlier.
        public Subscription build() {
            return new Subscription(this);
        }

        // Each setter stores its value without checks and returns this, so calls can be chained in
        // any order; the last call for a field wins.
        @JsonProperty("buyPlace")
        public Builder buyPlace(String buyPlace) {
            this.mBuyPlace = buyPlace;
            return this;
        }

        @JsonProperty("buyPlaceDisplayName")
        public Builder buyPlaceDisplayName(String buyPlaceDisplayName) {
            this.mBuyPlaceDisplayName = buyPlaceDisplayName;
            return this;
        }

        @JsonProperty("cancelledAt")
        public Builder cancelledAt(String cancelledAt) {
            this.mCancelledAt = cancelledAt;
            return this;
        }

        @JsonProperty("createdAt")
        public Builder createdAt(String createdAt) {
            this.mCreatedAt = createdAt;
            return this;
        }

        @JsonProperty("expiresAt")
        public Builder expiresAt(String expiresAt) {
            this.mExpiresAt = expiresAt;
            return this;
        }

        @JsonProperty("foreignKey")
        public Builder foreignKey(String foreignKey) {
            this.mForeignKey = foreignKey;
            return this;
        }

        @JsonProperty("hadTrial")
        public Builder hadTrial(boolean hadTrial) {
            this.mHadTrial = hadTrial;
            return this;
        }

        @JsonProperty("id")
        public Builder id(String id) {
            this.mId = id;
            return this;
        }

        @JsonProperty("isInTrial")
        public Builder isInTrial(boolean isInTrial) {
            this.mIsInTrial = isInTrial;
            return this;
        }

        @JsonProperty("lastBilledAt")
        public Builder lastBilledAt(String lastBilledAt) {
            this.mLastBilledAt = lastBilledAt;
            return this;
        }

        @JsonProperty("nextBillingDate")
        public Builder nextBillingDate(String nextBillingDate) {
            this.mNextBillingDate = nextBillingDate;
            return this;
        }

        @JsonProperty("orderId")
        public Builder orderId(String orderId) {
            this.mOrderId = orderId;
            return this;
        }

        @JsonProperty("payedContentId")
        public Builder payedContentId(String payedContentId) {
            this.mPayedContentId = payedContentId;
            return this;
        }

        @JsonProperty("payedContentTitle")
        public Builder payedContentTitle(String payedContentTitle) {
            this.mPayedContentTitle = payedContentTitle;
            return this;
        }

        @JsonProperty("paymentDate")
        public Builder paymentDate(String paymentDate) {
            this.mPaymentDate = paymentDate;
            return this;
        }

        // A null platform is accepted here and replaced by UNKNOWN only when build() runs the
        // constructor.
        @JsonProperty("platform")
        public Builder platform(Platform platform) {
            this.mPlatform = platform;
            return this;
        }

        @JsonProperty("priceInfo")
        public Builder priceInfo(PriceInfo priceInfo) {
            this.mPriceInfo = priceInfo;
            return this;
        }

        @JsonProperty("productId")
        public Builder productId(String productId) {
            this.mProductId = productId;
            return this;
        }

        // As with platform, a null status is stored as is and becomes UNKNOWN in the built object.
        @JsonProperty("status")
        public Builder status(Status status) {
            this.mStatus = status;
            return this;
        }

    }
}
