/*
 * Models the short form of a comment, adding a teaser text, the object it is about, a numeric
 * assessment and a set of labels to the fields held by Ooi. The self-typed CommentBaseBuilder
 * holds the fields and the JSON setters. The final Builder supplies build() and self() for both
 * Jackson and code, and the constructor passes the label set through CollectionUtils.safeCopy.
 * hasLabel() is the membership check built on that set.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Set;

/**
 * The snippet (short form) of a content object of type COMMENT.
 */
@JsonDeserialize(builder = CommentSnippet.Builder.class)
public class CommentSnippet extends Ooi {

    private final String mTeaserText;
    private final RelatedOoi mFor;
    /**
     * Primitive double, so a comment whose JSON omits assessment reads 0.0, the same as an
     * explicit zero.
     */
    private final double mAssessment;
    private final Set<Label> mLabels;

    public CommentSnippet(CommentBaseBuilder<?, ? extends CommentSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mFor = builder.mFor;
        mAssessment = builder.mAssessment;
        mLabels = CollectionUtils.safeCopy(builder.mLabels);
    }

    public static CommentBaseBuilder<?, ? extends CommentSnippet> builder() {
        return new Builder();
    }

    @Override
    public CommentBaseBuilder<?, ? extends CommentSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for CommentSnippet.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public RelatedOoi getFor() {
        return mFor;
    }

    public double getAssessment() {
        return mAssessment;
    }

    public Set<Label> getLabels() {
        return mLabels;
    }

    public boolean hasLabel(Label label) {
        // The null check runs first, so a snippet whose label set is null answers false instead of
        // throwing. Otherwise it is a plain contains on the set: a set holding only label X
        // answers true for X and false for any other label.
        return mLabels != null && mLabels.contains(label);
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class CommentBaseBuilder<T extends CommentBaseBuilder<T, V>, V extends CommentSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;
        private RelatedOoi mFor;
        private double mAssessment;
        private Set<Label> mLabels;

        public CommentBaseBuilder() {
            // Presets the type to COMMENT through the inherited setter; the copy constructor skips
            // this call.
            type(OoiType.COMMENT);
        }

        public CommentBaseBuilder(CommentSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
            mFor = copyFrom.mFor;
            mAssessment = copyFrom.mAssessment;
            mLabels = CollectionUtils.safeCopy(copyFrom.mLabels);
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }

        /**
         * The Java method is named forOoi because for is a reserved word; the annotation still
         * binds the JSON property for to it.
         */
        @JsonProperty("for")
        public T forOoi(RelatedOoi forValue) {
            mFor = forValue;
            return self();
        }

        @JsonProperty("assessment")
        public T assessment(double assessment) {
            mAssessment = assessment;
            return self();
        }

        @JsonProperty("labels")
        public T labels(Set<Label> labels) {
            mLabels = labels;
            return self();
        }
    }

    public static final class Builder extends CommentBaseBuilder<Builder, CommentSnippet> {

        public Builder() {
        }

        public Builder(CommentSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public CommentSnippet build() {
            return new CommentSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
