/*
 * Holds a user's membership state: numeric level and business level, title, pro and trial flags,
 * the subscription list plus a single subscription id, and status text and colour. Instances are
 * read-only and come from the Builder, which Jackson fills from the @JsonProperty keys. The
 * Builder keeps the two levels boxed so it can tell "never set" from a number. build() turns a
 * missing level into 0, so the built object always holds plain ints.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

@JsonDeserialize(builder = Membership.Builder.class)
public class Membership {

    /**
     * Never null; a level that was absent or given as null is stored as 0.
     */
    private final int mLevel;

    private final int mBusinessLevel;

    private final String mTitle;

    private final boolean mIsProUser;

    private final List<Subscription> mSubscriptions;

    private final boolean mIsHasTrial;

    private final String mSubscriptionId;

    private final String mStatusText;

    private final String mStatusColor;

    private Membership(Builder builder) {
        // Covers a Builder whose level setters were never called, for example when JSON lacks
        // "level". The null field becomes 0 here, so getLevel() returns 0 instead of failing on
        // unboxing.
        this.mLevel = (builder.mLevel != null) ? builder.mLevel : 0;
        this.mBusinessLevel = (builder.mBusinessLevel != null) ? builder.mBusinessLevel : 0;
        this.mTitle = builder.mTitle;
        this.mIsProUser = builder.mIsProUser;
        this.mSubscriptions = CollectionUtils.safeCopy(builder.mSubscriptions);
        this.mIsHasTrial = builder.mIsHasTrial;
        this.mSubscriptionId = builder.mSubscriptionId;
        this.mStatusText = builder.mStatusText;
        this.mStatusColor = builder.mStatusColor;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getBusinessLevel() {
        return mBusinessLevel;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getStatusColor() {
        return mStatusColor;
    }

    public String getStatusText() {
        return mStatusText;
    }

    /**
     * Written under "subscription", the name the builder reads.
     */
    @JsonProperty("subscription")
    public String getSubscriptionId() {
        return mSubscriptionId;
    }

    public List<Subscription> getSubscriptions() {
        return mSubscriptions;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The annotation keeps the JSON name "isHasTrial". Without it Jackson would strip "is" and
     * write "hasTrial", which the Builder would not read back. The same holds for isProUser below.
     */
    @JsonProperty("isHasTrial")
    public boolean isHasTrial() {
        return mIsHasTrial;
    }

    @JsonProperty("isProUser")
    public boolean isProUser() {
        return mIsProUser;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {

        /**
         * Boxed so the unset state is null. Both level setters and the Membership constructor map
         * null to 0.
         */
        private Integer mLevel;

        private Integer mBusinessLevel;

        private String mTitle;

        private boolean mIsProUser;

        private List<Subscription> mSubscriptions;

        private boolean mIsHasTrial;

        private String mSubscriptionId;

        private String mStatusText;

        private String mStatusColor;

        /**
         * The int fields autobox here, so a Builder seeded from a Membership never holds null
         * levels.
         */
        public Builder(Membership membership) {
            this.mLevel = membership.mLevel;
            this.mBusinessLevel = membership.mBusinessLevel;
            this.mTitle = membership.mTitle;
            this.mIsProUser = membership.mIsProUser;
            this.mSubscriptions = CollectionUtils.safeCopy(membership.mSubscriptions);
            // Reads the trial flag through its getter, which returns the same mIsHasTrial field
            // the other lines read directly.
            this.mIsHasTrial = membership.isHasTrial();
            this.mSubscriptionId = membership.mSubscriptionId;
            this.mStatusText = membership.mStatusText;
            this.mStatusColor = membership.mStatusColor;
        }

        public Builder() {
            // Default constructor
        }

        public Membership build() {
            return new Membership(this);
        }

        /**
         * Accepts an explicit JSON null: businessLevel(null) stores 0, and so does the
         * constructor's own null check.
         */
        @JsonProperty("businessLevel")
        public Builder businessLevel(Integer businessLevel) {
            this.mBusinessLevel = (businessLevel != null) ? businessLevel : 0;
            return this;
        }

        @JsonProperty("isHasTrial")
        public Builder isHasTrial(boolean isHasTrial) {
            this.mIsHasTrial = isHasTrial;
            return this;
        }

        @JsonProperty("isProUser")
        public Builder isProUser(boolean isProUser) {
            this.mIsProUser = isProUser;
            return this;
        }

        @JsonProperty("level")
        public Builder level(Integer level) {
            this.mLevel = (level != null) ? level : 0;
            return this;
        }

        @JsonProperty("statusColor")
        public Builder statusColor(String statusColor) {
            this.mStatusColor = statusColor;
            return this;
        }

        @JsonProperty("statusText")
        public Builder statusText(String statusText) {
            this.mStatusText = statusText;
            return this;
        }

        /**
         * Sets the single subscription id. The "subscriptions" key feeds the separate Subscription
         * list.
         */
        @JsonProperty("subscription")
        public Builder subscription(String subscription) {
            this.mSubscriptionId = subscription;
            return this;
        }

        @JsonProperty("subscriptions")
        public Builder subscriptions(List<Subscription> subscriptions) {
            this.mSubscriptions = subscriptions;
            return this;
        }

        @JsonProperty("title")
        public Builder title(String title) {
            this.mTitle = title;
            return this;
        }
    }
}
