/*
 * Holds the short form of an image: the Ooi superclass part plus a set of relations, each an enum
 * constant that Jackson maps from "isPrimary" or "isGallery". Jackson fills Builder through
 * relations(...) and then calls build(), which passes the set through CollectionUtils.safeCopy.
 * Code can instead add relations one at a time with addRelation(...). hasRelation(...) answers
 * membership and reports false while no set is present. The abstract base builder sets the type to
 * IMAGE, and newBuilder() copies an instance back into a builder.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Set;

/**
 * The snippet (short form) of a content object of type IMAGE.
 */
@JsonDeserialize(builder = ImageSnippet.Builder.class)
public class ImageSnippet extends Ooi {

    private final Set<ImageSnippet.Relation> mRelations;

    public ImageSnippet(ImageBaseBuilder<?, ? extends ImageSnippet> builder) {
        super(builder);
        // The set is passed through CollectionUtils.safeCopy at build time; up to then the builder
        // holds whatever reference relations(...) or addRelation(...) left.
        mRelations = CollectionUtils.safeCopy(builder.mRelations);
    }

    public static ImageBaseBuilder<?, ? extends ImageSnippet> builder() {
        return new Builder();
    }

    @Override
    public ImageBaseBuilder<?, ? extends ImageSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for ImageSnippet.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public Set<ImageSnippet.Relation> getRelations() {
        return mRelations;
    }

    public boolean hasRelation(Relation relation) {
        // The null check covers snippets built without any relations: the method returns false
        // instead of throwing.
        return mRelations != null && mRelations.contains(relation);
    }

    /**
     * How an image relates to the object it belongs to.
     */
    public enum Relation {
        @JsonProperty("isPrimary") IS_PRIMARY("isPrimary"),
        @JsonProperty("isGallery") IS_GALLERY("isGallery");

        public final String mRawValue;

        Relation(String rawValue) {
            mRawValue = rawValue;
        }
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class ImageBaseBuilder<T extends ImageBaseBuilder<T, V>, V extends ImageSnippet> extends OoiBaseBuilder<T, V> {

        private Set<ImageSnippet.Relation> mRelations;

        public ImageBaseBuilder() {
            // Only this no-argument path sets the type; the copy constructor relies on
            // super(copyFrom).
            type(OoiType.IMAGE);
        }

        public ImageBaseBuilder(ImageSnippet copyFrom) {
            super(copyFrom);
            mRelations = CollectionUtils.safeCopy(copyFrom.mRelations);
        }

        @JsonProperty("relations")
        public T relations(Set<ImageSnippet.Relation> relations) {
            // Replaces the whole set, including any relations added earlier through
            // addRelation(...).
            mRelations = relations;
            return self();
        }

        public T addRelation(ImageSnippet.Relation relation) {
        // Builds a new LinkedHashSet on each call rather than adding to mRelations, so a set given
        // to relations(...) is never modified here; insertion order is kept.
        Set<ImageSnippet.Relation> relations = new java.util.LinkedHashSet<>();
        if (mRelations != null) {
        relations.addAll(mRelations);
        }
        // A relation already present is not added twice: starting from no set, adding IS_PRIMARY
        // twice still leaves one element.
        relations.add(relation);
        mRelations = relations;
        return self();
        }
    }

    public static final class Builder extends ImageBaseBuilder<Builder, ImageSnippet> {

        /**
         * The implicit super() sets type IMAGE on each Builder made here.
         */
        public Builder() {
        }

        public Builder(ImageSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public ImageSnippet build() {
            return new ImageSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
