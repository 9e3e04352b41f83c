/*
 * Holds the short form of a TOUR content object: the Ooi data plus a teaser text, metrics, a list
 * of stage-tour entries, a stages-tour flag and a set of labels. A TourBaseBuilder collects these,
 * and the constructor reads them once, passing the list and the set through
 * CollectionUtils.safeCopy. newBuilder() sends them through safeCopy again on the way back into a
 * builder. Jackson reads JSON with Builder, whose no-arg constructor presets TOUR, then applies
 * the @JsonProperty setters and calls build(). hasLabel() looks up the label set and tolerates a
 * missing one.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Metrics;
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
    private final List<StageTourInfo> mStageTourInfo;
    /**
     * A primitive, so JSON without "isStagesTour", or a builder never given it, yields false.
     */
    private final boolean mIsStagesTour;
    private final Set<Label> mLabels;

    public TourSnippet(TourBaseBuilder<?, ? extends TourSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mMetrics = builder.mMetrics;
        mStageTourInfo = CollectionUtils.safeCopy(builder.mStageTourInfo);
        mIsStagesTour = builder.mIsStagesTour;
        mLabels = CollectionUtils.safeCopy(builder.mLabels);
    }

    public static TourBaseBuilder<?, ? extends TourSnippet> builder() {
        return new Builder();
    }

    @Override
    public TourBaseBuilder<?, ? extends TourSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for TourSnippet.
     */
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

    public List<StageTourInfo> getStageTourInfo() {
        return mStageTourInfo;
    }

    /**
     * Without this annotation Jackson would derive the property name "stagesTour" from the
     * is-prefixed getter; the annotation keeps the written key equal to the builder's
     * "isStagesTour".
     */
    @JsonProperty("isStagesTour")
    public boolean isStagesTour() {
        return mIsStagesTour;
    }

    public Set<Label> getLabels() {
        return mLabels;
    }

    public boolean hasLabel(Label label) {
        // The null check makes a snippet without labels answer false: with mLabels null,
        // hasLabel(x) returns false rather than throwing.
        return mLabels != null && mLabels.contains(label);
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class TourBaseBuilder<T extends TourBaseBuilder<T, V>, V extends TourSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;
        private Metrics mMetrics;
        private List<StageTourInfo> mStageTourInfo;
        private boolean mIsStagesTour;
        /**
         * Starts null; labels(...) stores the caller's set as is until build() passes it through
         * safeCopy.
         */
        private Set<Label> mLabels;

        public TourBaseBuilder() {
            type(OoiType.TOUR);
        }

        public TourBaseBuilder(TourSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
            mMetrics = copyFrom.mMetrics;
            // Both collections pass through CollectionUtils.safeCopy here, mirroring the
            // constructor, while the other fields are assigned by reference.
            mStageTourInfo = CollectionUtils.safeCopy(copyFrom.mStageTourInfo);
            mIsStagesTour = copyFrom.mIsStagesTour;
            mLabels = CollectionUtils.safeCopy(copyFrom.mLabels);
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }

        @JsonProperty("metrics")
        public T metrics(Metrics metrics) {
            mMetrics = metrics;
            return self();
        }

        @JsonProperty("stageTourInfo")
        public T stageTourInfo(List<StageTourInfo> stageTourInfo) {
            mStageTourInfo = stageTourInfo;
            return self();
        }

        @JsonProperty("isStagesTour")
        public T isStagesTour(boolean isStagesTour) {
            mIsStagesTour = isStagesTour;
            return self();
        }

        @JsonProperty("labels")
        public T labels(Set<Label> labels) {
            mLabels = labels;
            return self();
        }
    }

    public static final class Builder extends TourBaseBuilder<Builder, TourSnippet> {

        public Builder() {
        }

        public Builder(TourSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public TourSnippet build() {
            return new TourSnippet(this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }
}
