/*
 * Holds one announced sign string for a crossing. Jackson sets it through the
 * @JsonProperty("sign") setter on the nested Builder and then calls build.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The turn sign announced for a crossing.
 */
@JsonDeserialize(builder = Announcement.Builder.class)
public class Announcement implements Validatable {

    private final String mSign;

    private Announcement(Builder builder) {
        mSign = builder.mSign;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getSign() {
        return mSign;
    }

    /**
     * Always true, so an Announcement with a null sign still counts as valid.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mSign;

        public Builder() {
        }

        /**
         * Seeds the builder with the source's sign, so newBuilder can produce a copy with a
         * different sign.
         */
        public Builder(Announcement source) {
            mSign = source.mSign;
        }

        public Announcement build() {
            return new Announcement(this);
        }

        @JsonProperty("sign")
        public Builder sign(String sign) {
            mSign = sign;
            return this;
        }
    }
}
