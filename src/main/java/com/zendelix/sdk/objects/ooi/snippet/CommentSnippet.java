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
    private final double mAssessment;
    private final Set<Label> mLabels;

    private CommentSnippet(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mFor = builder.mFor;
        mAssessment = builder.mAssessment;
        mLabels = CollectionUtils.safeCopy(builder.mLabels);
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
        return mLabels != null && mLabels.contains(label);
    }

    public static final class Builder extends OoiBaseBuilder<Builder, CommentSnippet> {

        private String mTeaserText;
        private RelatedOoi mFor;
        private double mAssessment;
        private Set<Label> mLabels;

        public Builder() {
            type(OoiType.COMMENT);
        }

        public Builder(CommentSnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mFor = source.mFor;
            mAssessment = source.mAssessment;
            mLabels = CollectionUtils.safeCopy(source.mLabels);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public CommentSnippet build() {
            return new CommentSnippet(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }

        @JsonProperty("for")
        public Builder forOoi(RelatedOoi forValue) {
            mFor = forValue;
            return this;
        }

        @JsonProperty("assessment")
        public Builder assessment(double assessment) {
            mAssessment = assessment;
            return this;
        }

        @JsonProperty("labels")
        public Builder labels(Set<Label> labels) {
            mLabels = labels;
            return this;
        }
    }
}
