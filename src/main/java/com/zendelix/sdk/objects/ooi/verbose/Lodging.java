package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.PriceInfo;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The detailed form of a content object of type LODGING.
 */
@JsonDeserialize(builder = Lodging.Builder.class)
public class Lodging extends OoiDetailed {

    private final List<String> mProperties;
    private final PriceInfo mPriceInfo;
    private final boolean mIsBookable;

    private Lodging(Builder builder) {
        super(builder);
        mProperties = CollectionUtils.safeCopy(builder.mProperties);
        mPriceInfo = builder.mPriceInfo;
        mIsBookable = builder.mIsBookable;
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

    public List<String> getProperties() {
        return mProperties;
    }

    public PriceInfo getPriceInfo() {
        return mPriceInfo;
    }

    @JsonProperty("isBookable")
    public boolean isBookable() {
        return mIsBookable;
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Lodging> {

        private List<String> mProperties;
        private PriceInfo mPriceInfo;
        private boolean mIsBookable;

        public Builder() {
            type(OoiType.LODGING);
        }

        public Builder(Lodging source) {
            super(source);
            mProperties = CollectionUtils.safeCopy(source.mProperties);
            mPriceInfo = source.mPriceInfo;
            mIsBookable = source.mIsBookable;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Lodging build() {
            return new Lodging(this);
        }

        @JsonProperty("properties")
        public Builder properties(List<String> properties) {
            mProperties = properties;
            return this;
        }

        @JsonProperty("priceInfo")
        public Builder priceInfo(PriceInfo priceInfo) {
            mPriceInfo = priceInfo;
            return this;
        }

        @JsonProperty("isBookable")
        public Builder isBookable(boolean isBookable) {
            mIsBookable = isBookable;
            return this;
        }
    }
}
