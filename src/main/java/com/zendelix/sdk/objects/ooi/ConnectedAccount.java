package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * An outside account linked to the user.
 */
@JsonDeserialize(builder = ConnectedAccount.Builder.class)
public class ConnectedAccount extends IdObject {

    private ConnectedAccount(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, ConnectedAccount> {

        public Builder() {
        }

        public Builder(ConnectedAccount source) {
            super(source);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public ConnectedAccount build() {
            return new ConnectedAccount(this);
        }
    }
}
