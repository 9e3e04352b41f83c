package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * The detailed form of a content object of type CONDITION.
 */
@JsonDeserialize(builder = Condition.Builder.class)
public class Condition extends OoiDetailed {

    private final String mValidFrom;
    private final String mValidUntil;

    private Condition(Builder builder) {
        super(builder);
        mValidFrom = builder.mValidFrom;
        mValidUntil = builder.mValidUntil;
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

    public String getValidFrom() {
        return mValidFrom;
    }

    public String getValidUntil() {
        return mValidUntil;
    }

    /**
     * True when today lies between the validity dates (yyyy-MM-dd or ISO 8601; a missing end is open).
     */
    @JsonIgnore
    public boolean isValidToday() {
        String today = java.time.LocalDate.now().toString();
        return (mValidFrom == null || mValidFrom.substring(0, Math.min(10, mValidFrom.length())).compareTo(today) <= 0)
                && (mValidUntil == null || mValidUntil.substring(0, Math.min(10, mValidUntil.length())).compareTo(today) >= 0);
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Condition> {

        private String mValidFrom;
        private String mValidUntil;

        public Builder() {
            type(OoiType.CONDITION);
        }

        public Builder(Condition source) {
            super(source);
            mValidFrom = source.mValidFrom;
            mValidUntil = source.mValidUntil;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Condition build() {
            return new Condition(this);
        }

        @JsonProperty("validFrom")
        public Builder validFrom(String validFrom) {
            mValidFrom = validFrom;
            return this;
        }

        @JsonProperty("validUntil")
        public Builder validUntil(String validUntil) {
            mValidUntil = validUntil;
            return this;
        }
    }
}
