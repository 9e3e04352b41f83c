/*
 * Holds the detailed USER object: names, contact, membership, settings, achievements, favoured
 * sports, logon organisations, connected accounts, permissions, regions, consent attributes, a web
 * profile, texts and images, on top of the snippet's fields. It is built only through the nested
 * Builder, which Jackson also uses to read JSON, and newBuilder() seeds a builder from an existing
 * user for edits. In the builder, updateConsentSetting rebuilds the nested consent tree to swap
 * one setting by key. The two non-standard getter names carry JsonProperty so their JSON keys
 * match the builder's setters. asSnippet() reduces a user to the snippet type.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.AccountSettings;
import com.zendelix.sdk.objects.ooi.Achievement;
import com.zendelix.sdk.objects.ooi.ConnectedAccount;
import com.zendelix.sdk.objects.ooi.ConsentAttribute;
import com.zendelix.sdk.objects.ooi.ConsentOption;
import com.zendelix.sdk.objects.ooi.ConsentSection;
import com.zendelix.sdk.objects.ooi.ConsentSetting;
import com.zendelix.sdk.objects.ooi.Contact;
import com.zendelix.sdk.objects.ooi.LogonOrganization;
import com.zendelix.sdk.objects.ooi.Membership;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.UserPermissions;
import com.zendelix.sdk.objects.ooi.WebProfile;
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed form of a content object of type USER: the snippet's fields and more.
 */
@JsonDeserialize(builder = User.Builder.class)
public class User extends UserSnippet implements OoiDetailed {

    private final String mFirstName;
    private final String mLastName;
    private final String mDisplayName;
    private final Contact mContact;
    private final Membership mMembership;
    private final AccountSettings mAccountSettings;
    private final List<Achievement> mAchievements;
    private final List<Category> mFavoredSports;
    private final List<LogonOrganization> mLogonOrgs;
    private final List<ConnectedAccount> mConnectedAccounts;
    private final UserPermissions mPermissions;
    private final List<RelatedRegion> mRegions;
    /**
     * This flag and mIsFacilityResponsible are primitives, so either one reads false when its JSON
     * key is absent.
     */
    private final boolean mShowOffersPaywall;
    private final List<ConsentAttribute> mConsentAttributes;
    private final boolean mIsFacilityResponsible;
    private final WebProfile mWebProfile;
    private final Texts mTexts;
    private final List<Image> mImages;

    private User(Builder builder) {
        super(builder);
        mFirstName = builder.mFirstName;
        mLastName = builder.mLastName;
        mDisplayName = builder.mDisplayName;
        mContact = builder.mContact;
        mMembership = builder.mMembership;
        mAccountSettings = builder.mAccountSettings;
        // Each list field goes through CollectionUtils.safeCopy, both here and in the Builder copy
        // constructor; the builder setters store lists as given.
        mAchievements = CollectionUtils.safeCopy(builder.mAchievements);
        mFavoredSports = CollectionUtils.safeCopy(builder.mFavoredSports);
        mLogonOrgs = CollectionUtils.safeCopy(builder.mLogonOrgs);
        mConnectedAccounts = CollectionUtils.safeCopy(builder.mConnectedAccounts);
        mPermissions = builder.mPermissions;
        mRegions = CollectionUtils.safeCopy(builder.mRegions);
        mShowOffersPaywall = builder.mShowOffersPaywall;
        mConsentAttributes = CollectionUtils.safeCopy(builder.mConsentAttributes);
        mIsFacilityResponsible = builder.mIsFacilityResponsible;
        mWebProfile = builder.mWebProfile;
        mTexts = builder.mTexts;
        mImages = CollectionUtils.safeCopy(builder.mImages);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        // This user's fields are final, so edits through the returned builder produce a separate
        // User.
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for User.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    /**
     * Jackson only picks up getters named getX or isX on its own, so without this annotation
     * displayName() would not be written as a property. The key matches the builder's displayName
     * setter, so the value survives a write-and-read cycle.
     */
    @JsonProperty("displayName")
    public String displayName() {
        return mDisplayName;
    }

    public Contact getContact() {
        return mContact;
    }

    public Membership getMembership() {
        return mMembership;
    }

    public AccountSettings getAccountSettings() {
        return mAccountSettings;
    }

    public List<Achievement> getAchievements() {
        return mAchievements;
    }

    public List<Category> getFavoredSports() {
        return mFavoredSports;
    }

    public List<LogonOrganization> getLogonOrgs() {
        return mLogonOrgs;
    }

    public List<ConnectedAccount> getConnectedAccounts() {
        return mConnectedAccounts;
    }

    public UserPermissions getPermissions() {
        return mPermissions;
    }

    public List<RelatedRegion> getRegions() {
        return mRegions;
    }

    public boolean getShowOffersPaywall() {
        return mShowOffersPaywall;
    }

    public List<ConsentAttribute> getConsentAttributes() {
        return mConsentAttributes;
    }

    /**
     * Jackson would name an isX boolean getter by dropping the prefix, giving facilityResponsible.
     * The annotation keeps the key isFacilityResponsible, which is the one the builder setter
     * reads.
     */
    @JsonProperty("isFacilityResponsible")
    public boolean isFacilityResponsible() {
        return mIsFacilityResponsible;
    }

    public WebProfile getWebProfile() {
        return mWebProfile;
    }

    @Override
    public Texts getTexts() {
        return mTexts;
    }

    /**
     * The snippet form of this user, with the fields both forms share.
     */
    public UserSnippet asSnippet() {
        // Passes this user to UserSnippet.Builder's constructor as a UserSnippet, so only fields
        // that builder copies reach the result; every user-only field declared here is dropped.
        return new UserSnippet.Builder(this).build();
    }

    @Override
    public List<Image> getImages() {
        return mImages;
    }

    public static final class Builder extends UserSnippet.UserBaseBuilder<Builder, User> implements OoiDetailedBuilder<Builder, User> {

        private String mFirstName;
        private String mLastName;
        private String mDisplayName;
        private Contact mContact;
        private Membership mMembership;
        private AccountSettings mAccountSettings;
        private List<Achievement> mAchievements;
        private List<Category> mFavoredSports;
        private List<LogonOrganization> mLogonOrgs;
        private List<ConnectedAccount> mConnectedAccounts;
        private UserPermissions mPermissions;
        private List<RelatedRegion> mRegions;
        private boolean mShowOffersPaywall;
        private List<ConsentAttribute> mConsentAttributes;
        private boolean mIsFacilityResponsible;
        private WebProfile mWebProfile;
        private Texts mTexts;
        private List<Image> mImages;

        public Builder() {
        }

        /**
         * super(copyFrom) fills the inherited snippet fields first; the user-only fields follow,
         * with lists passed through CollectionUtils.safeCopy.
         */
        public Builder(User copyFrom) {
            super(copyFrom);
            mFirstName = copyFrom.mFirstName;
            mLastName = copyFrom.mLastName;
            mDisplayName = copyFrom.mDisplayName;
            mContact = copyFrom.mContact;
            mMembership = copyFrom.mMembership;
            mAccountSettings = copyFrom.mAccountSettings;
            mAchievements = CollectionUtils.safeCopy(copyFrom.mAchievements);
            mFavoredSports = CollectionUtils.safeCopy(copyFrom.mFavoredSports);
            mLogonOrgs = CollectionUtils.safeCopy(copyFrom.mLogonOrgs);
            mConnectedAccounts = CollectionUtils.safeCopy(copyFrom.mConnectedAccounts);
            mPermissions = copyFrom.mPermissions;
            mRegions = CollectionUtils.safeCopy(copyFrom.mRegions);
            mShowOffersPaywall = copyFrom.mShowOffersPaywall;
            mConsentAttributes = CollectionUtils.safeCopy(copyFrom.mConsentAttributes);
            mIsFacilityResponsible = copyFrom.mIsFacilityResponsible;
            mWebProfile = copyFrom.mWebProfile;
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public User build() {
            return new User(this);
        }

        @Override
        public Builder self() {
            // Returns this as the concrete Builder, so that calls to the inherited setters can
            // keep chaining with user-only setters.
            return this;
        }

        @JsonProperty("firstName")
        public Builder firstName(String firstName) {
            mFirstName = firstName;
            return this;
        }

        @JsonProperty("lastName")
        public Builder lastName(String lastName) {
            mLastName = lastName;
            return this;
        }

        @JsonProperty("displayName")
        public Builder displayName(String displayName) {
            mDisplayName = displayName;
            return this;
        }

        @JsonProperty("contact")
        public Builder contact(Contact contact) {
            mContact = contact;
            return this;
        }

        @JsonProperty("membership")
        public Builder membership(Membership membership) {
            mMembership = membership;
            return this;
        }

        @JsonProperty("accountSettings")
        public Builder accountSettings(AccountSettings accountSettings) {
            mAccountSettings = accountSettings;
            return this;
        }

        @JsonProperty("achievements")
        public Builder achievements(List<Achievement> achievements) {
            mAchievements = achievements;
            return this;
        }

        @JsonProperty("favoredSports")
        public Builder favoredSports(List<Category> favoredSports) {
            mFavoredSports = favoredSports;
            return this;
        }

        @JsonProperty("logonOrgs")
        public Builder logonOrgs(List<LogonOrganization> logonOrgs) {
            mLogonOrgs = logonOrgs;
            return this;
        }

        @JsonProperty("connectedAccounts")
        public Builder connectedAccounts(List<ConnectedAccount> connectedAccounts) {
            mConnectedAccounts = connectedAccounts;
            return this;
        }

        @JsonProperty("permissions")
        public Builder permissions(UserPermissions permissions) {
            mPermissions = permissions;
            return this;
        }

        @JsonProperty("regions")
        public Builder regions(List<RelatedRegion> regions) {
            mRegions = regions;
            return this;
        }

        @JsonProperty("showOffersPaywall")
        public Builder showOffersPaywall(boolean showOffersPaywall) {
            mShowOffersPaywall = showOffersPaywall;
            return this;
        }

        /**
         * The list is stored as given; updateConsentSetting replaces it later with a newly built
         * list, rather than changing the stored list in place.
         */
        @JsonProperty("consentAttributes")
        public Builder consentAttributes(List<ConsentAttribute> consentAttributes) {
            mConsentAttributes = consentAttributes;
            return this;
        }

        /**
         * Shares the JSON key isFacilityResponsible with the object's getter, so a serialized user
         * reads back into this setter.
         */
        @JsonProperty("isFacilityResponsible")
        public Builder isFacilityResponsible(boolean isFacilityResponsible) {
            mIsFacilityResponsible = isFacilityResponsible;
            return this;
        }

        @JsonProperty("webProfile")
        public Builder webProfile(WebProfile webProfile) {
            mWebProfile = webProfile;
            return this;
        }

        @JsonProperty("texts")
        public Builder texts(Texts texts) {
            mTexts = texts;
            return this;
        }

        @JsonProperty("images")
        public Builder images(List<Image> images) {
            mImages = images;
            return this;
        }

        @Override
        public Builder addImage(Image image, boolean replace) {
            // A copy of the current list, or an empty list if none is stored, takes the change, so
            // the list held before stays as it was. With replace, the first element equal to image
            // is overwritten; otherwise image is appended. From [a, b], adding b2 equal to b gives
            // [a, b2] with replace and [a, b, b2] without it.
            List<Image> images = mImages != null ? new ArrayList<>(mImages) : new ArrayList<>();
            int index = replace ? images.indexOf(image) : -1;
            if (index >= 0) {
                images.set(index, image);
            } else {
                images.add(image);
            }
            mImages = images;
            return this;
        }

        @Override
        public Builder removeImage(Image image) {
            // With no images there is nothing to do; otherwise only the first equal element is
            // removed from a fresh copy.
            if (mImages != null) {
                List<Image> images = new ArrayList<>(mImages);
                images.remove(image);
                mImages = images;
            }
            return this;
        }

        /**
        * Replaces the consent setting with the same key in every consent attribute.
        */
        public Builder updateConsentSetting(ConsentSetting setting) {
        // Without consent attributes there is nothing to update, and the field stays null rather
        // than becoming an empty list.
        if (mConsentAttributes == null) {
        return this;
        }
        // Each level is rebuilt from the bottom up, because the attributes, sections and options
        // are replaced through their newBuilder() copies rather than changed in place. Order is
        // kept at every level.
        List<ConsentAttribute> attributes = new java.util.ArrayList<>();
        for (ConsentAttribute attribute : mConsentAttributes) {
        List<ConsentSection> sections = new java.util.ArrayList<>();
        for (ConsentSection section : attribute.getSections()) {
        List<ConsentOption> options = new java.util.ArrayList<>();
        for (ConsentOption option : section.getOptions()) {
        List<ConsentSetting> settings = new java.util.ArrayList<>();
        for (ConsentSetting current : option.getSettings()) {
        // Every setting whose key equals the new one's is swapped, in every option, section and
        // attribute, not just the first match. A key that appears nowhere adds nothing. For
        // example, settings [k1:a, k2:b] updated with k2:c become [k1:a, k2:c]. A null setting or
        // a null key on it throws NullPointerException here.
        settings.add(setting.getKey().equals(current.getKey()) ? setting : current);
        }
        // Only the settings list is replaced; the builder from newBuilder() carries the option's
        // other fields over.
        options.add(option.newBuilder().settings(settings).build());
        }
        sections.add(section.newBuilder().options(options).build());
        }
        attributes.add(attribute.newBuilder().sections(sections).build());
        }
        // The whole list is rebuilt even when no key matched, so the stored list is always a new
        // one after this call.
        mConsentAttributes = attributes;
        return this;
        }
    }
}
