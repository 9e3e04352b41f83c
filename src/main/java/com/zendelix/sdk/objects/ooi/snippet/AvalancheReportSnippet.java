/*
 * Models the short form of an avalanche report, adding a teaser text and a Report to the fields
 * held by Ooi. Fields and JSON setters live in the self-typed AvalancheReportBaseBuilder, whose
 * setters return self() so that a chain keeps the concrete builder type. The final Builder
 * supplies build() and self() and is what Jackson instantiates. newBuilder() feeds the current
 * values into a new Builder.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Report;

/**
 * The snippet (short form) of a content object of type AVALANCHE_REPORT.
 */
@JsonDeserialize(builder = AvalancheReportSnippet.Builder.class)
public class AvalancheReportSnippet extends Ooi {

    private final String mTeaserText;
    private final Report mReport;

    public AvalancheReportSnippet(AvalancheReportBaseBuilder<?, ? extends AvalancheReportSnippet> builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        // The Report is stored as the same reference the builder held, and the builder's copy
        // constructor passes that reference on in the same way.
        mReport = builder.mReport;
    }

    public static AvalancheReportBaseBuilder<?, ? extends AvalancheReportSnippet> builder() {
        return new Builder();
    }

    @Override
    public AvalancheReportBaseBuilder<?, ? extends AvalancheReportSnippet> newBuilder() {
        return new Builder(this);
    }

    /**
     * Double dispatch: the call reaches the handle overload for AvalancheReportSnippet.
     */
    @Override
    public void apply(OoiSnippetAction action) {
        action.handle(this);
    }

    public String getTeaserText() {
        return mTeaserText;
    }

    public Report getReport() {
        return mReport;
    }

    /**
     * Self-typed so that the builder of the detailed form can extend it.
     */
    public abstract static class AvalancheReportBaseBuilder<T extends AvalancheReportBaseBuilder<T, V>, V extends AvalancheReportSnippet> extends OoiBaseBuilder<T, V> {

        private String mTeaserText;
        private Report mReport;

        public AvalancheReportBaseBuilder() {
            // Presets the type to AVALANCHE_REPORT through the inherited type setter; the copy
            // constructor skips this call.
            type(OoiType.AVALANCHE_REPORT);
        }

        public AvalancheReportBaseBuilder(AvalancheReportSnippet copyFrom) {
            super(copyFrom);
            mTeaserText = copyFrom.mTeaserText;
            mReport = copyFrom.mReport;
        }

        @JsonProperty("teaserText")
        public T teaserText(String teaserText) {
            mTeaserText = teaserText;
            return self();
        }

        @JsonProperty("report")
        public T report(Report report) {
            mReport = report;
            return self();
        }
    }

    public static final class Builder extends AvalancheReportBaseBuilder<Builder, AvalancheReportSnippet> {

        public Builder() {
        }

        public Builder(AvalancheReportSnippet copyFrom) {
            super(copyFrom);
        }

        @Override
        public AvalancheReportSnippet build() {
            return new AvalancheReportSnippet(this);
        }

        @Override
        public Builder self() {
            // Returning this as Builder lets teaserText(...) and report(...), which the base
            // builder declares to return T, hand back the concrete Builder.
            return this;
        }
    }
}
