package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.HutInfo;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;
import java.util.Set;

/**
 * The detailed form of a content object of type HUT.
 */
@JsonDeserialize(builder = Hut.Builder.class)
public class Hut extends OoiDetailed {

    private final List<String> mProperties;
    private final Set<HutInfo> mHutInfo;

    private Hut(Builder builder) {
        super(builder);
        mProperties = CollectionUtils.safeCopy(builder.mProperties);
        mHutInfo = CollectionUtils.safeCopy(builder.mHutInfo);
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

    public Set<HutInfo> getHutInfo() {
        return mHutInfo;
    }

    public boolean hasHutInfo(HutInfo info) {
        return mHutInfo != null && mHutInfo.contains(info);
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Hut> {

        private List<String> mProperties;
        private Set<HutInfo> mHutInfo;

        public Builder() {
            type(OoiType.HUT);
        }

        public Builder(Hut source) {
            super(source);
            mProperties = CollectionUtils.safeCopy(source.mProperties);
            mHutInfo = CollectionUtils.safeCopy(source.mHutInfo);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Hut build() {
            return new Hut(this);
        }

        @JsonProperty("properties")
        public Builder properties(List<String> properties) {
            mProperties = properties;
            return this;
        }

        @JsonProperty("hutInfo")
        public Builder hutInfo(Set<HutInfo> hutInfo) {
            mHutInfo = hutInfo;
            return this;
        }
    }
}
