package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * The detailed form of a content object of type WEBCAM.
 */
@JsonDeserialize(builder = Webcam.Builder.class)
public class Webcam extends OoiDetailed {

    private final String mEmbedUrl;
    private final List<String> mProperties;

    private Webcam(Builder builder) {
        super(builder);
        mEmbedUrl = builder.mEmbedUrl;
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

    public String getEmbedUrl() {
        return mEmbedUrl;
    }

    public List<String> getProperties() {
        return mProperties;
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Webcam> {

        private String mEmbedUrl;
        private List<String> mProperties;

        public Builder() {
            type(OoiType.WEBCAM);
        }

        public Builder(Webcam source) {
            super(source);
            mEmbedUrl = source.mEmbedUrl;
            mProperties = CollectionUtils.safeCopy(source.mProperties);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Webcam build() {
            return new Webcam(this);
        }

        @JsonProperty("embedUrl")
        public Builder embedUrl(String embedUrl) {
            mEmbedUrl = embedUrl;
            return this;
        }

        @JsonProperty("properties")
        public Builder properties(List<String> properties) {
            mProperties = properties;
            return this;
        }
    }
}
