package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Set;

/**
 * The detailed form of a content object of type COMMENT.
 */
@JsonDeserialize(builder = Comment.Builder.class)
public class Comment extends OoiDetailed {

    private final String mTeaserText;
    private final double mAssessment;
    private final RelatedOoi mFor;
    private final Set<Label> mLabels;

    private Comment(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mAssessment = builder.mAssessment;
        mFor = builder.mFor;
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
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public double getAssessment() {
        return mAssessment;
    }

    public RelatedOoi getFor() {
        return mFor;
    }

    public Set<Label> getLabels() {
        return mLabels;
    }

    public boolean hasLabel(Label label) {
        return mLabels != null && mLabels.contains(label);
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Comment> {

        private String mTeaserText;
        private double mAssessment;
        private RelatedOoi mFor;
        private Set<Label> mLabels;

        public Builder() {
            type(OoiType.COMMENT);
        }

        public Builder(Comment source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mAssessment = source.mAssessment;
            mFor = source.mFor;
            mLabels = CollectionUtils.safeCopy(source.mLabels);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Comment build() {
            return new Comment(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }

        @JsonProperty("assessment")
        public Builder assessment(double assessment) {
            mAssessment = assessment;
            return this;
        }

        @JsonProperty("for")
        public Builder forOoi(RelatedOoi forValue) {
            mFor = forValue;
            return this;
        }

        @JsonProperty("labels")
        public Builder labels(Set<Label> labels) {
            mLabels = labels;
            return this;
        }
    }
}
