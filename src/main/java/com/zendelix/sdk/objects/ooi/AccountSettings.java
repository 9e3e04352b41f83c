/*
 * An immutable set of account settings: a translation preference, a BuddyBeacon and a list of
 * private zones. Builder sets them, Jackson uses the same builder through the class annotation,
 * and newBuilder() returns a builder holding the current values. The list goes through
 * CollectionUtils.safeCopy both when building and when starting a builder from an instance, while
 * the other two objects are passed on as they are.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * Settings of the signed-in user's account.
 */
@JsonDeserialize(builder = AccountSettings.Builder.class)
public class AccountSettings implements Validatable {

    private final TranslationPreference mTranslationPreference;
    private final BuddyBeacon mBuddyBeacon;
    private final List<PrivateZone> mPrivateZones;

    private AccountSettings(Builder builder) {
        mTranslationPreference = builder.mTranslationPreference;
        mBuddyBeacon = builder.mBuddyBeacon;
        // The builder's list goes through CollectionUtils.safeCopy before it is stored.
        mPrivateZones = CollectionUtils.safeCopy(builder.mPrivateZones);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public TranslationPreference getTranslationPreference() {
        return mTranslationPreference;
    }

    public BuddyBeacon getBuddyBeacon() {
        return mBuddyBeacon;
    }

    public List<PrivateZone> getPrivateZones() {
        return mPrivateZones;
    }

    /**
     * Always true; every field may be null.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private TranslationPreference mTranslationPreference;
        private BuddyBeacon mBuddyBeacon;
        private List<PrivateZone> mPrivateZones;

        public Builder() {
        }

        /**
         * The list is passed through CollectionUtils.safeCopy here too, while the preference and
         * beacon instances are shared with the source.
         */
        public Builder(AccountSettings source) {
            mTranslationPreference = source.mTranslationPreference;
            mBuddyBeacon = source.mBuddyBeacon;
            mPrivateZones = CollectionUtils.safeCopy(source.mPrivateZones);
        }

        public AccountSettings build() {
            return new AccountSettings(this);
        }

        @JsonProperty("translationPreference")
        public Builder translationPreference(TranslationPreference translationPreference) {
            mTranslationPreference = translationPreference;
            return this;
        }

        @JsonProperty("buddyBeacon")
        public Builder buddyBeacon(BuddyBeacon buddyBeacon) {
            mBuddyBeacon = buddyBeacon;
            return this;
        }

        @JsonProperty("privateZones")
        public Builder privateZones(List<PrivateZone> privateZones) {
            mPrivateZones = privateZones;
            return this;
        }
    }
}
