package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The protection rules of a region (area in square meters).
 */
@JsonDeserialize(builder = ProtectedAreaInfo.Builder.class)
public class ProtectedAreaInfo implements Validatable {

    private final Double mArea;
    private final List<String> mRestrictions;
    private final List<String> mRules;

    private ProtectedAreaInfo(Builder builder) {
        mArea = builder.mArea;
        mRestrictions = CollectionUtils.safeCopy(builder.mRestrictions);
        mRules = CollectionUtils.safeCopy(builder.mRules);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public Double getArea() {
        return mArea;
    }

    public List<String> getRestrictions() {
        return mRestrictions;
    }

    public List<String> getRules() {
        return mRules;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private Double mArea;
        private List<String> mRestrictions;
        private List<String> mRules;

        public Builder() {
        }

        public Builder(ProtectedAreaInfo source) {
            mArea = source.mArea;
            mRestrictions = CollectionUtils.safeCopy(source.mRestrictions);
            mRules = CollectionUtils.safeCopy(source.mRules);
        }

        public ProtectedAreaInfo build() {
            return new ProtectedAreaInfo(this);
        }

        @JsonProperty("area")
        public Builder area(Double area) {
            mArea = area;
            return this;
        }

        @JsonProperty("restrictions")
        public Builder restrictions(List<String> restrictions) {
            mRestrictions = restrictions;
            return this;
        }

        @JsonProperty("rules")
        public Builder rules(List<String> rules) {
            mRules = rules;
            return this;
        }
    }
}
