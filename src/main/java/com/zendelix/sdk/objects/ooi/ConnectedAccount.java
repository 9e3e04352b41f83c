/*
 * Represents an external account linked to the user, adding a title to what IdObject holds. Its
 * Builder extends IdObject.BaseBuilder. The constructor first passes the builder to IdObject's
 * constructor and then takes the title. In the same way, Builder(ConnectedAccount) lets the base
 * builder read the source before copying the title.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;

/**
 * An outside account linked to the user: the service's key (id) and its name (title).
 */
@JsonDeserialize(builder = ConnectedAccount.Builder.class)
public class ConnectedAccount extends IdObject {

    private final String mTitle;

    private ConnectedAccount(Builder builder) {
        super(builder);
        mTitle = builder.mTitle;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Overrides IdObject's newBuilder to return this class's Builder, seeded from this account.
     */
    @Override
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getTitle() {
        return mTitle;
    }

    public static final class Builder extends IdObject.BaseBuilder<Builder, ConnectedAccount> {

        private String mTitle;

        public Builder() {
        }

        public Builder(ConnectedAccount source) {
            super(source);
            mTitle = source.mTitle;
        }

        /**
         * Returns this as the concrete Builder named in the BaseBuilder type arguments.
         */
        @Override
        public Builder self() {
            return this;
        }

        @Override
        public ConnectedAccount build() {
            return new ConnectedAccount(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }
    }
}
