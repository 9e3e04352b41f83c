/*
 * Holds the detailed ORGANIZATION object: contact, web profile, texts and images on top of
 * OrganizationSnippet, all final and fixed at construction. The constructor is private, so
 * instances come only from Builder.build. Jackson takes the same path through the builder named in
 * @JsonDeserialize: it calls the annotated setters and then build. newBuilder seeds a Builder from
 * an existing object so a caller can change a few fields and build a new instance. The image edits
 * from OoiDetailedBuilder work on fresh lists and leave earlier lists as they were.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Contact;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.WebProfile;
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed form of a content object of type ORGANIZATION: the snippet's fields and more.
 */
@JsonDeserialize(builder = Organization.Builder.class)
public class Organization extends OrganizationSnippet implements OoiDetailed {

    private final Contact mContact;
    private final WebProfile mWebProfile;
    private final Texts mTexts;
    private final List<Image> mImages;

    /**
     * The builder goes to the superclass constructor first, as Java requires. Contact, web profile
     * and texts are then taken by reference, so the built object and the builder share those
     * instances. The images go through CollectionUtils.safeCopy.
     */
    private Organization(Builder builder) {
        super(builder);
        mContact = builder.mContact;
        mWebProfile = builder.mWebProfile;
        mTexts = builder.mTexts;
        mImages = CollectionUtils.safeCopy(builder.mImages);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for Organization.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public Contact getContact() {
        return mContact;
    }

    public WebProfile getWebProfile() {
        return mWebProfile;
    }

    @Override
    public Texts getTexts() {
        return mTexts;
    }

    @Override
    public List<Image> getImages() {
        return mImages;
    }

    public static final class Builder extends OrganizationSnippet.OrganizationBaseBuilder<Builder, Organization> implements OoiDetailedBuilder<Builder, Organization> {

        private Contact mContact;
        private WebProfile mWebProfile;
        private Texts mTexts;
        private List<Image> mImages;

        public Builder() {
        }

        public Builder(Organization copyFrom) {
            super(copyFrom);
            mContact = copyFrom.mContact;
            mWebProfile = copyFrom.mWebProfile;
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public Organization build() {
            return new Organization(this);
        }

        @Override
        public Builder self() {
            return this;
        }

        @JsonProperty("contact")
        public Builder contact(Contact contact) {
            mContact = contact;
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

        /**
         * Works on a new ArrayList, so a list given to images() or held by a built object is not
         * modified here; a null list starts empty. Example: with [A, B] and a B2 equal to B,
         * replace=true gives [A, B2]. With replace=false, or with no equal element, the result is
         * [A, B, B2]. Only the first equal element is replaced.
         */
        @Override
        public Builder addImage(Image image, boolean replace) {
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
            if (mImages != null) {
                List<Image> images = new ArrayList<>(mImages);
                images.remove(image);
                mImages = images;
            }
            return this;
        }
    }
}
