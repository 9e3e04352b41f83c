package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Metrics;
import com.zendelix.sdk.objects.ooi.OpenState;
import com.zendelix.sdk.objects.ooi.StageTourInfo;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;
import java.util.Set;

/**
 * The snippet (short form) of a content object of type TOUR.
 */
@JsonDeserialize(builder = TourSnippet.Builder.class)
public class TourSnippet extends Ooi {

    private final String mTeaserText;
    private final Metrics mMetrics;
    private final OpenState mOpenState;
    private final List<StageTourInfo> mStageTourInfo;
    private final boolean mIsStagesTour;
    private final Set<Label> mLabels;

    private TourSnippet(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mMetrics = builder.mMetrics;
        mOpenState = builder.mOpenState;
        mStageTourInfo = CollectionUtils.safeCopy(builder.mStageTourInfo);
        mIsStagesTour = builder.mIsStagesTour;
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

    public Metrics getMetrics() {
        return mMetrics;
    }

    public OpenState getOpenState() {
        return mOpenState;
    }

    public List<StageTourInfo> getStageTourInfo() {
        return mStageTourInfo;
    }

    @JsonProperty("isStagesTour")
    public boolean isStagesTour() {
        return mIsStagesTour;
    }

    public Set<Label> getLabels() {
        return mLabels;
    }

    public boolean hasLabel(Label label) {
        return mLabels != null && mLabels.contains(label);
    }

    public static final class Builder extends OoiBaseBuilder<Builder, TourSnippet> {

        private String mTeaserText;
        private Metrics mMetrics;
        private OpenState mOpenState;
        private List<StageTourInfo> mStageTourInfo;
        private boolean mIsStagesTour;
        private Set<Label> mLabels;

        public Builder() {
            type(OoiType.TOUR);
        }

        public Builder(TourSnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mMetrics = source.mMetrics;
            mOpenState = source.mOpenState;
            mStageTourInfo = CollectionUtils.safeCopy(source.mStageTourInfo);
            mIsStagesTour = source.mIsStagesTour;
            mLabels = CollectionUtils.safeCopy(source.mLabels);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public TourSnippet build() {
            return new TourSnippet(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }

        @JsonProperty("metrics")
        public Builder metrics(Metrics metrics) {
            mMetrics = metrics;
            return this;
        }

        @JsonProperty("openState")
        public Builder openState(OpenState openState) {
            mOpenState = openState;
            return this;
        }

        @JsonProperty("stageTourInfo")
        public Builder stageTourInfo(List<StageTourInfo> stageTourInfo) {
            mStageTourInfo = stageTourInfo;
            return this;
        }

        @JsonProperty("isStagesTour")
        public Builder isStagesTour(boolean isStagesTour) {
            mIsStagesTour = isStagesTour;
            return this;
        }

        @JsonProperty("labels")
        public Builder labels(Set<Label> labels) {
            mLabels = labels;
            return this;
        }
    }
}
