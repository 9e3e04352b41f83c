/*
 * Gathers the ways to reach someone: a nested Address plus phone, cell phone, fax, email and
 * homepage strings. When the JSON has an address object, Jackson builds the inner Address through
 * that class's own Builder and passes it to Builder.address. It then sets the remaining strings by
 * key and calls build. newBuilder seeds a Builder from an instance so that single fields can be
 * replaced.
 */
package com.zendelix.sdk.objects.ooi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * How to reach a person, a place or an organization.
 */
@JsonDeserialize(builder = Contact.Builder.class)
public class Contact implements Validatable {

    /**
     * Held by reference. Address has only final String fields, so sharing one instance between a
     * Contact and the copies made through newBuilder never changes any copy's address.
     */
    private final Address mAddress;
    private final String mPhone;
    private final String mCellPhone;
    private final String mFax;
    private final String mEmail;
    private final String mHomepage;

    private Contact(Builder builder) {
        mAddress = builder.mAddress;
        mPhone = builder.mPhone;
        mCellPhone = builder.mCellPhone;
        mFax = builder.mFax;
        mEmail = builder.mEmail;
        mHomepage = builder.mHomepage;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public Address getAddress() {
        return mAddress;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getCellPhone() {
        return mCellPhone;
    }

    public String getFax() {
        return mFax;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getHomepage() {
        return mHomepage;
    }

    /**
     * Returns true without calling isValid on the nested Address, and even when every contact
     * channel is null.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private Address mAddress;
        private String mPhone;
        private String mCellPhone;
        private String mFax;
        private String mEmail;
        private String mHomepage;

        public Builder() {
        }

        public Builder(Contact source) {
            mAddress = source.mAddress;
            mPhone = source.mPhone;
            mCellPhone = source.mCellPhone;
            mFax = source.mFax;
            mEmail = source.mEmail;
            mHomepage = source.mHomepage;
        }

        public Contact build() {
            return new Contact(this);
        }

        /**
         * Passing null here, or a JSON object without an address key, makes getAddress return
         * null. Callers must check for null before reading address fields.
         */
        @JsonProperty("address")
        public Builder address(Address address) {
            mAddress = address;
            return this;
        }

        @JsonProperty("phone")
        public Builder phone(String phone) {
            mPhone = phone;
            return this;
        }

        @JsonProperty("cellPhone")
        public Builder cellPhone(String cellPhone) {
            mCellPhone = cellPhone;
            return this;
        }

        @JsonProperty("fax")
        public Builder fax(String fax) {
            mFax = fax;
            return this;
        }

        @JsonProperty("email")
        public Builder email(String email) {
            mEmail = email;
            return this;
        }

        @JsonProperty("homepage")
        public Builder homepage(String homepage) {
            mHomepage = homepage;
            return this;
        }
    }
}
