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

    private ImageSnippet(Builder builder) {
        super(builder);
        mRelations = CollectionUtils.safeCopy(builder.mRelations);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public Set<ImageSnippet.Relation> getRelations() {
        return mRelations;
    }

    public boolean hasRelation(Relation relation) {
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

    public static final class Builder extends OoiBaseBuilder<Builder, ImageSnippet> {

        private Set<ImageSnippet.Relation> mRelations;

        public Builder() {
            type(OoiType.IMAGE);
        }

        public Builder(ImageSnippet source) {
            super(source);
            mRelations = CollectionUtils.safeCopy(source.mRelations);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public ImageSnippet build() {
            return new ImageSnippet(this);
        }

        @JsonProperty("relations")
        public Builder relations(Set<ImageSnippet.Relation> relations) {
            mRelations = relations;
            return this;
        }

        public Builder addRelation(ImageSnippet.Relation relation) {
        Set<ImageSnippet.Relation> relations = new java.util.LinkedHashSet<>();
        if (mRelations != null) {
        relations.addAll(mRelations);
        }
        relations.add(relation);
        mRelations = relations;
        return this;
        }
    }
}
