/*
 * Holds the detailed TEAM_ACTIVITY object: the snippet's fields plus a target content, a
 * visibility, texts and images. It is built only through the nested Builder, which Jackson also
 * uses for JSON, so each builder setter carries the JSON key it reads. build() passes the builder
 * to the private constructor, and the superclass takes the inherited fields first. newBuilder()
 * seeds a builder from an existing activity so that changes produce a new object. asSnippet() goes
 * back down to the lighter snippet type by copying shared getters into a fresh snippet builder.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.TeamActivitySnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed form of a content object of type TEAM_ACTIVITY: the snippet's fields and more.
 */
@JsonDeserialize(builder = TeamActivity.Builder.class)
public class TeamActivity extends TeamActivitySnippet implements OoiDetailed {

    private final RelatedOoi mTargetContent;
    /**
     * Stays null when the JSON has no visibility key or the builder never set one, so readers must
     * handle a missing value.
     */
    private final TeamActivity.Visibility mVisibility;
    private final Texts mTexts;
    private final List<Image> mImages;

    private TeamActivity(Builder builder) {
        super(builder);
        mTargetContent = builder.mTargetContent;
        mVisibility = builder.mVisibility;
        mTexts = builder.mTexts;
        // The image list goes through CollectionUtils.safeCopy, while the builder's images setter
        // keeps whatever list it was given.
        mImages = CollectionUtils.safeCopy(builder.mImages);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        // The fields are final, so later edits to the returned builder rebuild a new activity
        // rather than touching this one.
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for TeamActivity.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public RelatedOoi getTargetContent() {
        return mTargetContent;
    }

    public TeamActivity.Visibility getVisibility() {
        return mVisibility;
    }

    @Override
    public Texts getTexts() {
        return mTexts;
    }

    @Override
    public List<Image> getImages() {
        return mImages;
    }

    /**
     * The snippet form of this activity, with the fields both forms share.
     */
    public TeamActivitySnippet asSnippet() {
        // Only the twelve getters listed here reach the snippet. The target content, visibility,
        // texts and images exist only in the detailed form and are left out, so a field added to
        // the snippet must also be added to this chain.
        return TeamActivitySnippet.builder()
                .id(getId())
                .title(getTitle())
                .category(getCategory())
                .point(getPoint())
                .meta(getMeta())
                .primaryImage(getPrimaryImage())
                .primaryRegion(getPrimaryRegion())
                .communityInfo(getCommunityInfo())
                .openState(getOpenState())
                .activity(getActivity())
                .timeOfStartActivity(getTimeOfStartActivity())
                .participants(getParticipants())
                .build();
    }

    /**
     * Who can see an activity.
     */
    public enum Visibility {
        /**
         * The JsonProperty values decide the JSON strings, so "public" reads as PUBLIC and
         * "private" as PRIVATE. Any other string does not map to either constant.
         */
        @JsonProperty("public") PUBLIC("public"),
        @JsonProperty("private") PRIVATE("private");

        /**
         * Holds the same string as the JSON name, for code that needs the raw value without going
         * through Jackson.
         */
        public final String mRawValue;

        Visibility(String rawValue) {
            mRawValue = rawValue;
        }
    }

    public static final class Builder extends TeamActivitySnippet.TeamActivityBaseBuilder<Builder, TeamActivity> implements OoiDetailedBuilder<Builder, TeamActivity> {

        private RelatedOoi mTargetContent;
        private TeamActivity.Visibility mVisibility;
        private Texts mTexts;
        private List<Image> mImages;

        public Builder() {
        }

        public Builder(TeamActivity copyFrom) {
            super(copyFrom);
            mTargetContent = copyFrom.mTargetContent;
            mVisibility = copyFrom.mVisibility;
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public TeamActivity build() {
            return new TeamActivity(this);
        }

        @Override
        public Builder self() {
            // Returns this typed as Builder, the type handed to the base builder's generic
            // parameter, so chained calls keep the concrete builder type.
            return this;
        }

        @JsonProperty("targetContent")
        public Builder targetContent(RelatedOoi targetContent) {
            mTargetContent = targetContent;
            return this;
        }

        @JsonProperty("visibility")
        public Builder visibility(TeamActivity.Visibility visibility) {
            mVisibility = visibility;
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
            // A fresh ArrayList keeps the previously stored list unchanged, and a null list starts
            // empty. With replace, the first element equal to image is overwritten; otherwise
            // image is appended. From [a, b], adding b2 equal to b gives [a, b2] with replace and
            // [a, b, b2] without it.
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
            // A null list stays null. Otherwise only the first element equal to image is removed,
            // on a new list.
            if (mImages != null) {
                List<Image> images = new ArrayList<>(mImages);
                images.remove(image);
                mImages = images;
            }
            return this;
        }
    }
}
