package com.zendelix.sdk.objects.platformdata;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * An entry of the platform's reference data (e.g. an image licence).
 */
@JsonDeserialize(builder = PlatformDataObject.Builder.class)
public class PlatformDataObject extends IdObject {

    private PlatformDataObject(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, PlatformDataObject> {

        public Builder() {
        }

        public Builder(PlatformDataObject source) {
            super(source);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public PlatformDataObject build() {
            return new PlatformDataObject(this);
        }
    }
}
