package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.PriceInfo;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Set;

/**
 * The detailed form of a content object of type LITERATURE.
 */
@JsonDeserialize(builder = Literature.Builder.class)
public class Literature extends OoiDetailed {

    private final String mIsbn;
    private final String mShopUrl;
    private final PriceInfo mPriceInfo;
    private final Set<Label> mLabels;

    private Literature(Builder builder) {
        super(builder);
        mIsbn = builder.mIsbn;
        mShopUrl = builder.mShopUrl;
        mPriceInfo = builder.mPriceInfo;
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
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public String getIsbn() {
        return mIsbn;
    }

    public String getShopUrl() {
        return mShopUrl;
    }

    public PriceInfo getPriceInfo() {
        return mPriceInfo;
    }

    public Set<Label> getLabels() {
        return mLabels;
    }

    public boolean hasLabel(Label label) {
        return mLabels != null && mLabels.contains(label);
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Literature> {

        private String mIsbn;
        private String mShopUrl;
        private PriceInfo mPriceInfo;
        private Set<Label> mLabels;

        public Builder() {
            type(OoiType.LITERATURE);
        }

        public Builder(Literature source) {
            super(source);
            mIsbn = source.mIsbn;
            mShopUrl = source.mShopUrl;
            mPriceInfo = source.mPriceInfo;
            mLabels = CollectionUtils.safeCopy(source.mLabels);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Literature build() {
            return new Literature(this);
        }

        @JsonProperty("isbn")
        public Builder isbn(String isbn) {
            mIsbn = isbn;
            return this;
        }

        @JsonProperty("shopUrl")
        public Builder shopUrl(String shopUrl) {
            mShopUrl = shopUrl;
            return this;
        }

        @JsonProperty("priceInfo")
        public Builder priceInfo(PriceInfo priceInfo) {
            mPriceInfo = priceInfo;
            return this;
        }

        @JsonProperty("labels")
        public Builder labels(Set<Label> labels) {
            mLabels = labels;
            return this;
        }
    }
}
