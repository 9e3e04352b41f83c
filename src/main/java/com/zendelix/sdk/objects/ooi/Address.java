/*
 * Holds a postal address as seven optional strings that cannot change once the object is built.
 * Jackson fills it through the nested Builder. It creates a Builder with the no-argument
 * constructor, calls each @JsonProperty setter whose key appears in the JSON, then calls build,
 * which hands the Builder to the private constructor. newBuilder and Builder(Address) work the
 * other way: they seed a Builder from an existing instance, so a caller can replace some fields
 * and build a new Address.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * A postal address.
 */
@JsonDeserialize(builder = Address.Builder.class)
public class Address implements Validatable {

    private final String mTitle;
    private final String mStreetAddress;
    private final String mZipcode;
    private final String mTown;
    private final String mDistrict;
    private final String mRegion;
    private final String mCountry;

    /**
     * Only Builder.build reaches this constructor. Any field never set on the builder, or any key
     * missing from the JSON, arrives here as null.
     */
    private Address(Builder builder) {
        mTitle = builder.mTitle;
        mStreetAddress = builder.mStreetAddress;
        mZipcode = builder.mZipcode;
        mTown = builder.mTown;
        mDistrict = builder.mDistrict;
        mRegion = builder.mRegion;
        mCountry = builder.mCountry;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns a Builder already holding all seven values. For example,
     * address.newBuilder().town("X").build() yields a new Address that differs only in town and
     * leaves the original untouched.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getStreetAddress() {
        return mStreetAddress;
    }

    public String getZipcode() {
        return mZipcode;
    }

    public String getTown() {
        return mTown;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getRegion() {
        return mRegion;
    }

    public String getCountry() {
        return mCountry;
    }

    /**
     * Returns true whatever the fields hold, even when all seven are null.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mTitle;
        private String mStreetAddress;
        private String mZipcode;
        private String mTown;
        private String mDistrict;
        private String mRegion;
        private String mCountry;

        public Builder() {
        }

        /**
         * Reads the source's private fields directly, which a nested class is allowed to do.
         */
        public Builder(Address source) {
            mTitle = source.mTitle;
            mStreetAddress = source.mStreetAddress;
            mZipcode = source.mZipcode;
            mTown = source.mTown;
            mDistrict = source.mDistrict;
            mRegion = source.mRegion;
            mCountry = source.mCountry;
        }

        public Address build() {
            return new Address(this);
        }

        @JsonProperty("title")
        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        @JsonProperty("streetAddress")
        public Builder streetAddress(String streetAddress) {
            mStreetAddress = streetAddress;
            return this;
        }

        @JsonProperty("zipcode")
        public Builder zipcode(String zipcode) {
            mZipcode = zipcode;
            return this;
        }

        @JsonProperty("town")
        public Builder town(String town) {
            mTown = town;
            return this;
        }

        @JsonProperty("district")
        public Builder district(String district) {
            mDistrict = district;
            return this;
        }

        @JsonProperty("region")
        public Builder region(String region) {
            mRegion = region;
            return this;
        }

        @JsonProperty("country")
        public Builder country(String country) {
            mCountry = country;
            return this;
        }
    }
}
