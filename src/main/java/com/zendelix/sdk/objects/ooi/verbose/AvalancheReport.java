package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Report;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The detailed form of a content object of type AVALANCHE_REPORT.
 */
@JsonDeserialize(builder = AvalancheReport.Builder.class)
public class AvalancheReport extends OoiDetailed {

    private final Report mReport;
    private final List<Report> mHistory;

    private AvalancheReport(Builder builder) {
        super(builder);
        mReport = builder.mReport;
        mHistory = CollectionUtils.safeCopy(builder.mHistory);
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

    public Report getReport() {
        return mReport;
    }

    public List<Report> getHistory() {
        return mHistory;
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, AvalancheReport> {

        private Report mReport;
        private List<Report> mHistory;

        public Builder() {
            type(OoiType.AVALANCHE_REPORT);
        }

        public Builder(AvalancheReport source) {
            super(source);
            mReport = source.mReport;
            mHistory = CollectionUtils.safeCopy(source.mHistory);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public AvalancheReport build() {
            return new AvalancheReport(this);
        }

        @JsonProperty("report")
        public Builder report(Report report) {
            mReport = report;
            return this;
        }

        @JsonProperty("history")
        public Builder history(List<Report> history) {
            mHistory = history;
            return this;
        }
    }
}
