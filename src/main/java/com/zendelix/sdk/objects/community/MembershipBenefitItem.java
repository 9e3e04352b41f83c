package com.zendelix.sdk.objects.community;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.platformdata.IconFontIcon;

/**
 * One benefit entry of a membership answer, built from JSON through the Builder.
 */
@JsonDeserialize(builder = MembershipBenefitItem.Builder.class)
public class MembershipBenefitItem implements Validatable {

    private final String mTitle;
    private final IconFontIcon mIcon;
    private final String mSubTitle;
    private final boolean mShowLock;
    private final String mHelpKey;

    private MembershipBenefitItem(Builder builder) {
        mTitle = builder.mTitle;
        mIcon = builder.mIcon;
        mSubTitle = builder.mSubTitle;
        mShowLock = builder.mShowLock;
        mHelpKey = builder.mHelpKey;
    }

    public String getHelpKey() {
        return mHelpKey;
    }

    public IconFontIcon getIcon() {
        return mIcon;
    }

    public boolean getShowLock() {
        return mShowLock;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Only title and subTitle are required. Icon and helpKey may be null. showLock is a primitive,
     * so it is never missing.
     */
    @Override
    public boolean isValid() {
        return mTitle != null
                && mSubTitle != null;
    }

    /**
     * Creates a new {@link Builder} based on this {@link MembershipBenefitItem}
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Returns a new {@link Builder} instance
     */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private String mTitle;
        private IconFontIcon mIcon;
        private String mSubTitle;
        /**
         * Stays false when the JSON has no "showLock" key, because the setter is then never
         * called.
         */
        private boolean mShowLock;
        private String mHelpKey;

        public Builder() {

        }

        /**
         * Copies all five fields and shares the icon by reference.
         */
        public Builder(MembershipBenefitItem source) {
            mTitle = source.mTitle;
            mIcon = source.mIcon;
            mSubTitle = source.mSubTitle;
            mShowLock = source.mShowLock;
            mHelpKey = source.mHelpKey;
        }

        /**
         * Returns a new {@link MembershipBenefitItem} instance based on the current state of the builder
         */
        public MembershipBenefitItem build() {
            return new MembershipBenefitItem(this);
        }

        /**
         * Key of the help text for this benefit.
         *
         * @param helpKey Maps to {@link MembershipBenefitItem#getHelpKey()}.
         */
        @JsonProperty(value = "helpKey")
        public Builder helpKey(String helpKey) {
            mHelpKey = helpKey;
            return this;
        }

        /**
         * Icon to represent the benefit.
         *
         * @param icon Maps to {@link MembershipBenefitItem#getIcon()}.
         */
        @JsonProperty("icon")
        public Builder icon(IconFontIcon icon) {
            mIcon = icon;
            return this;
        }

        /**
         * Whether a lock is shown for the benefit.
         *
         * @param showLock Maps to {@link MembershipBenefitItem#getShowLock()}.
         */
        @JsonProperty("showLock")
        public Builder showLock(boolean showLock) {
            mShowLock = showLock;
            return this;
        }

        /**
         * Sub title of the benefit.
         *
         * @param subTitle Maps to {@link MembershipBenefitItem#getSubTitle()}.
         */
        @JsonProperty("subTitle")
        public Builder subTitle(String subTitle) {
            mSubTitle = subTitle;
            return this;
        }

        /**
         * Title of the benefit.
         *
         * @param title Maps to {@link MembershipBenefitItem#getTitle()}.
         */
        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }
    }
}
