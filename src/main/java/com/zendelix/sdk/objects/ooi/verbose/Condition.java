/*
 * Holds the detailed form of a condition report: an end-of-validity string, texts and images on
 * top of the snippet fields. Builder inherits ConditionBaseBuilder's setters, so Jackson fills the
 * snippet and detailed fields and then calls build(), which reaches the private constructor.
 * isValidToday combines the inherited start of validity with mValidUntil to decide whether the
 * condition applies on the device's current date. Image edits on the builder go through new lists.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Texts;
import com.zendelix.sdk.objects.ooi.snippet.ConditionSnippet;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The detailed form of a content object of type CONDITION: the snippet's fields and more.
 */
@JsonDeserialize(builder = Condition.Builder.class)
public class Condition extends ConditionSnippet implements OoiDetailed {

    private final String mValidUntil;
    private final Texts mTexts;
    private final List<Image> mImages;

    private Condition(Builder builder) {
        super(builder);
        // Kept as the raw string from JSON; isValidToday compares only its leading date part.
        mValidUntil = builder.mValidUntil;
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
     * Double dispatch: the call reaches the handle overload for Condition.
     */
    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public String getValidUntil() {
        return mValidUntil;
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
     * True when today lies between the validity dates (yyyy-MM-dd or ISO 8601; a missing end is open).
     */
    @JsonIgnore
    public boolean isValidToday() {
        // LocalDate.toString yields yyyy-MM-dd, and the date comes from the system default time
        // zone, so the result can change at local midnight.
        String today = java.time.LocalDate.now().toString();
        String validFrom = getValidFrom();
        // Each bound is cut to its first ten characters, so a yyyy-MM-ddTHH:mm value compares by
        // its date part only. The check is a plain string comparison, which matches date order
        // only because zero-padded yyyy-MM-dd sorts the same way. Both ends are inclusive, so a
        // condition ending today is still valid. A null bound leaves that side open.
        return (validFrom == null || validFrom.substring(0, Math.min(10, validFrom.length())).compareTo(today) <= 0)
                && (mValidUntil == null || mValidUntil.substring(0, Math.min(10, mValidUntil.length())).compareTo(today) >= 0);
    }

    public static final class Builder extends ConditionSnippet.ConditionBaseBuilder<Builder, Condition> implements OoiDetailedBuilder<Builder, Condition> {

        private String mValidUntil;
        private Texts mTexts;
        private List<Image> mImages;

        public Builder() {
        }

        public Builder(Condition copyFrom) {
            super(copyFrom);
            mValidUntil = copyFrom.mValidUntil;
            mTexts = copyFrom.mTexts;
            mImages = CollectionUtils.safeCopy(copyFrom.mImages);
        }

        @Override
        public Condition build() {
            return new Condition(this);
        }

        @Override
        public Builder self() {
            return this;
        }

        @JsonProperty("validUntil")
        public Builder validUntil(String validUntil) {
            // Stored unparsed; isValidToday expects it to start with a zero-padded yyyy-MM-dd.
            mValidUntil = validUntil;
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
            // Copies the list, or starts from an empty one, before changing it. With replace true
            // the first element equal to image is overwritten; otherwise, or when nothing matches,
            // the image is appended.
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
            // A null list stays null. Only the first equal element is removed from the copy.
            if (mImages != null) {
                List<Image> images = new ArrayList<>(mImages);
                images.remove(image);
                mImages = images;
            }
            return this;
        }
    }
}
