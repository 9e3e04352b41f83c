package com.zendelix.sdk.objects.community.authentication;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The data of a successful authentication: the token with its expiry and the user's ids.
 */
@SuppressWarnings("WeakerAccess")
public class UserData {

    private final String mToken;
    private final String mUser;
    private final String mAccount;
    private final String mLogonOrg;
    private final String mTokenExpiresAt;

    @JsonCreator
    public UserData(
            @JsonProperty("token") String token,
            @JsonProperty("user") String user,
            @JsonProperty("account") String account,
            @JsonProperty("logonOrg") String logonOrg,
            @JsonProperty("tokenExpiresAt") String tokenExpiresAt) {
        mToken = token;
        mUser = user;
        mAccount = account;
        mLogonOrg = logonOrg;
        mTokenExpiresAt = tokenExpiresAt;
    }

    @JsonProperty("token")
    public String getToken() {
        return mToken;
    }

    @JsonProperty("user")
    public String getUser() {
        return mUser;
    }

    @JsonProperty("account")
    public String getAccount() {
        return mAccount;
    }

    @JsonProperty("logonOrg")
    public String getLogonOrg() {
        return mLogonOrg;
    }

    @JsonProperty("tokenExpiresAt")
    public String getTokenExpiresAt() {
        return mTokenExpiresAt;
    }
}
