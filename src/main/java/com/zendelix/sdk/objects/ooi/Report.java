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

    private final String mValidFrom;
    private final List<Danger> mDangers;

    private Report(Builder builder) {
        mValidFrom = builder.mValidFrom;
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

    public List<Danger> getDangers() {
        return mDangers;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mValidFrom;
        private List<Danger> mDangers;

        public Builder() {
        }

        public Builder(Report source) {
            mValidFrom = source.mValidFrom;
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

        @JsonProperty("dangers")
        public Builder dangers(List<Danger> dangers) {
            mDangers = dangers;
            return this;
        }
    }
}
