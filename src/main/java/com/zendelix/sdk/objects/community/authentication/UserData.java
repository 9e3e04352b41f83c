/*
 * Holds the five session strings returned by a sign-in as an immutable value. Jackson reads the
 * JSON through the nested Builder: it calls the @JsonProperty setter for each key it finds, then
 * build(). newBuilder() copies all five fields back into a Builder, so a changed copy can be made
 * while the original stays as it is.
 */
package com.zendelix.sdk.objects.community.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.Validatable;

/**
 * The session data of a successful sign-in.
 */
@JsonDeserialize(builder = UserData.Builder.class)
public class UserData implements Validatable {

    /**
     * Kept as received; nothing here checks or parses the token or its expiry string.
     */
    private final String mToken;
    private final String mUser;
    private final String mAccount;
    private final String mLogonOrg;
    private final String mTokenExpiresAt;

    /**
     * Copies the builder's current values, so later builder calls do not reach an instance already
     * built. A new field must be added here, in Builder(UserData) and as a setter.
     */
    private UserData(Builder builder) {
        mToken = builder.mToken;
        mUser = builder.mUser;
        mAccount = builder.mAccount;
        mLogonOrg = builder.mLogonOrg;
        mTokenExpiresAt = builder.mTokenExpiresAt;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String getToken() {
        return mToken;
    }

    public String getUser() {
        return mUser;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getLogonOrg() {
        return mLogonOrg;
    }

    public String getTokenExpiresAt() {
        return mTokenExpiresAt;
    }

    /**
     * Sets no condition on the fields, so an instance with every field null, as from
     * builder().build() with no setter calls, still returns true.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    public static final class Builder {

        private String mToken;
        private String mUser;
        private String mAccount;
        private String mLogonOrg;
        private String mTokenExpiresAt;

        public Builder() {
        }

        public Builder(UserData source) {
            mToken = source.mToken;
            mUser = source.mUser;
            mAccount = source.mAccount;
            mLogonOrg = source.mLogonOrg;
            mTokenExpiresAt = source.mTokenExpiresAt;
        }

        public UserData build() {
            return new UserData(this);
        }

        /**
         * A JSON key missing from the input leaves its field null, because Jackson then never
         * calls that setter.
         */
        @JsonProperty("token")
        public Builder token(String token) {
            mToken = token;
            return this;
        }

        @JsonProperty("user")
        public Builder user(String user) {
            mUser = user;
            return this;
        }

        @JsonProperty("account")
        public Builder account(String account) {
            mAccount = account;
            return this;
        }

        @JsonProperty("logonOrg")
        public Builder logonOrg(String logonOrg) {
            mLogonOrg = logonOrg;
            return this;
        }

        @JsonProperty("tokenExpiresAt")
        public Builder tokenExpiresAt(String tokenExpiresAt) {
            mTokenExpiresAt = tokenExpiresAt;
            return this;
        }
    }
}
