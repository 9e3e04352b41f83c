/*
 * Holds the JSON reply to an authentication call: a code, a plain message, a localized message and
 * the user data. As an `ApiResponse`, it always reports itself as the single result and never as
 * an error. Deciding success or failure is left to callers such as `Session.tryCreate`, which
 * reads the data and the code.
 */
package com.zendelix.sdk.objects.community.authentication;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.api.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Response after authentication. If all went well, the given authentication
 * {@link UserData} should be present.
 */
@SuppressWarnings("WeakerAccess")
public class AuthenticateResponse implements ApiResponse<AuthenticateResponse> {

    private final String mCode;
    private final String mMsg;
    private final String mI18nMsg;
    private final UserData mData;

    /**
     * Jackson builds the object through this constructor, matching each JSON property by name; any
     * property absent from the JSON arrives as null.
     */
    @JsonCreator
    public AuthenticateResponse(
        @JsonProperty("code") String code,
        @JsonProperty("msg") String msg,
        @JsonProperty("i18nMsg") String i18nMsg,
        @JsonProperty("data") UserData data) {

        mCode = code;
        mMsg = msg;
        mI18nMsg = i18nMsg;
        mData = data;
    }

    @Override
    public List<AuthenticateResponse> getOrNull() {
        // A new mutable list is built on every call, so a caller that changes the returned list
        // does not affect later calls.
        List<AuthenticateResponse> list = new ArrayList<>();
        list.add(this);
        return list;
    }

    @Override
    public Throwable exceptionOrNull() {
        // Returns null even when the data is missing or a deny code is set, so callers must check
        // `getData` and `getCode` themselves.
        return null;
    }

    public String getCode() {
        return mCode;
    }

    public UserData getData() {
        return mData;
    }

    public String getI18nMsg() {
        return mI18nMsg;
    }

    public String getMsg() {
        return mMsg;
    }
}
