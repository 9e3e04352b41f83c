package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * The detailed form of a content object of type DOCUMENT.
 */
@JsonDeserialize(builder = Document.Builder.class)
public class Document extends OoiDetailed {

    private final String mUrl;

    private Document(Builder builder) {
        super(builder);
        mUrl = builder.mUrl;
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

    public String getUrl() {
        return mUrl;
    }

    public static final class Builder extends OoiDetailedBuilder<Builder, Document> {

        private String mUrl;

        public Builder() {
            type(OoiType.DOCUMENT);
        }

        public Builder(Document source) {
            super(source);
            mUrl = source.mUrl;
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Document build() {
            return new Document(this);
        }

        @JsonProperty("url")
        public Builder url(String url) {
            mUrl = url;
            return this;
        }
    }
}
