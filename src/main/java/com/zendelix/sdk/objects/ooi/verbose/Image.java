package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.AudioInfo;
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Set;

/**
 * The detailed form of a content object of type IMAGE.
 */
@JsonDeserialize(builder = Image.Builder.class)
public class Image extends OoiDetailed {

    private final String mDownloadUrl;
    private final AudioInfo mAudioInfo;
    private final Set<ImageSnippet.Relation> mRelations;

    private Image(Builder builder) {
        super(builder);
        mDownloadUrl = builder.mDownloadUrl;
        mAudioInfo = builder.mAudioInfo;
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
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public AudioInfo getAudioInfo() {
        return mAudioInfo;
    }

    public Set<ImageSnippet.Relation> getRelations() {
        return mRelations;
    }

    public boolean hasRelation(ImageSnippet.Relation relation) {
        return mRelations != null && mRelations.contains(relation);
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Image> {

        private String mDownloadUrl;
        private AudioInfo mAudioInfo;
        private Set<ImageSnippet.Relation> mRelations;

        public Builder() {
            type(OoiType.IMAGE);
        }

        public Builder(Image source) {
            super(source);
            mDownloadUrl = source.mDownloadUrl;
            mAudioInfo = source.mAudioInfo;
            mRelations = CollectionUtils.safeCopy(source.mRelations);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Image build() {
            return new Image(this);
        }

        @JsonProperty("downloadUrl")
        public Builder downloadUrl(String downloadUrl) {
            mDownloadUrl = downloadUrl;
            return this;
        }

        @JsonProperty("audioInfo")
        public Builder audioInfo(AudioInfo audioInfo) {
            mAudioInfo = audioInfo;
            return this;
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
