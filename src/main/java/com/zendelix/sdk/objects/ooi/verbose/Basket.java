package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The detailed form of a content object of type BASKET.
 */
@JsonDeserialize(builder = Basket.Builder.class)
public class Basket extends OoiDetailed {

    private final List<IdObject> mItems;

    private Basket(Builder builder) {
        super(builder);
        mItems = CollectionUtils.safeCopy(builder.mItems);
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

    public List<IdObject> getItems() {
        return mItems;
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Basket> {

        private List<IdObject> mItems;

        public Builder() {
            type(OoiType.BASKET);
        }

        public Builder(Basket source) {
            super(source);
            mItems = CollectionUtils.safeCopy(source.mItems);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Basket build() {
            return new Basket(this);
        }

        @JsonProperty("items")
        public Builder items(List<IdObject> items) {
            mItems = items;
            return this;
        }
    }
}
