/*
 * Immutable avalanche report with a validity window kept as raw strings and a list of Danger
 * entries. Jackson builds it through the nested Builder. newBuilder() returns a Builder seeded
 * from an existing report, so a changed copy can be built while the original stays as it is.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * One avalanche report.
 */
@JsonDeserialize(builder = Report.Builder.class)
public class Report implements Validatable {

    /**
     * Stored exactly as received. Nothing here parses or compares the two validity strings, so
     * their format and their order are unchecked.
     */
    private final String mValidFrom;
    private final String mValidTo;
    private final List<Danger> mDangers;

    private Report(Builder builder) {
        mValidFrom = builder.mValidFrom;
        mValidTo = builder.mValidTo;
        mDangers = CollectionUtils.safeCopy(builder.mDangers);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getValidFrom() {
        return mValidFrom;
    }

    /** The end of the report's validity; null when the report does not name one. */
    public String getValidTo() {
        return mValidTo;
    }

    public List<Danger> getDangers() {
        return mDangers;
    }

    @Override
    public boolean isValid() {
        // No field is required, so a report without dates or dangers is still valid.
        return true;
    }

    public static final class Builder {

        private String mValidFrom;
        private String mValidTo;
        private List<Danger> mDangers;

        public Builder() {
        }

        /**
         * Both strings are shared as is, since Java strings are immutable; the list goes through
         * CollectionUtils.safeCopy.
         */
        public Builder(Report source) {
            mValidFrom = source.mValidFrom;
            mValidTo = source.mValidTo;
            mDangers = CollectionUtils.safeCopy(source.mDangers);
        }

        public Report build() {
            return new Report(this);
        }

        @JsonProperty("validFrom")
        public Builder validFrom(String validFrom) {
            mValidFrom = validFrom;
            return this;
        }

        @JsonProperty("validTo")
        public Builder validTo(String validTo) {
            mValidTo = validTo;
            return this;
        }

        @JsonProperty("dangers")
        public Builder dangers(List<Danger> dangers) {
            mDangers = dangers;
            return this;
        }
    }
}
