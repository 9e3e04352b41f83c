package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The detailed form of a content object of type POI.
 */
@JsonDeserialize(builder = Poi.Builder.class)
public class Poi extends OoiDetailed {

    private final List<String> mProperties;

    private Poi(Builder builder) {
        super(builder);
        mProperties = CollectionUtils.safeCopy(builder.mProperties);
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

    public static final class Builder extends OoiDetailedBuilder<Builder, Poi> {

        private List<String> mProperties;

        public Builder() {
            type(OoiType.POI);
        }

        public Builder(Poi source) {
            super(source);
            mProperties = CollectionUtils.safeCopy(source.mProperties);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Poi build() {
            return new Poi(this);
        }

        @JsonProperty("properties")
        public Builder properties(List<String> properties) {
            mProperties = properties;
            return this;
        }
    }
}
