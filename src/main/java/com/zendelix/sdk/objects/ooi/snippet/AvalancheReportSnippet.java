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

    private AvalancheReportSnippet(Builder builder) {
        super(builder);
        mTeaserText = builder.mTeaserText;
        mReport = builder.mReport;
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

    public Report getReport() {
        return mReport;
    }

    public static final class Builder extends OoiBaseBuilder<Builder, AvalancheReportSnippet> {

        private String mTeaserText;
        private Report mReport;

        public Builder() {
            type(OoiType.AVALANCHE_REPORT);
        }

        public Builder(AvalancheReportSnippet source) {
            super(source);
            mTeaserText = source.mTeaserText;
            mReport = source.mReport;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public AvalancheReportSnippet build() {
            return new AvalancheReportSnippet(this);
        }

        @JsonProperty("teaserText")
        public Builder teaserText(String teaserText) {
            mTeaserText = teaserText;
            return this;
        }

        @JsonProperty("report")
        public Builder report(Report report) {
            mReport = report;
            return this;
        }
    }
}
