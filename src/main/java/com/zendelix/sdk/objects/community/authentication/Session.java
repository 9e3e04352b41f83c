/*
 * Turns an authentication reply into an immutable login session, or rebuilds one from stored
 * fields. `tryCreate` returns a session when the reply carries user data. Otherwise it throws an
 * exception chosen by the reply's code. `isActive` and `shouldValidate` read the stored ISO-8601
 * timestamps through `TimestampUtils` and compare them with the current clock.
 */
package com.zendelix.sdk.objects.community.authentication;

import com.zendelix.sdk.api.AccountNotActivatedException;
import com.zendelix.sdk.api.AccountNotCreatedException;
import com.zendelix.sdk.api.AuthenticateApiException;
import com.zendelix.sdk.api.InvalidTokenException;
import com.zendelix.sdk.api.WrongPasswordException;
import com.zendelix.sdk.api.WrongUsernameException;
import com.zendelix.sdk.utils.TimestampUtils;

import java.util.concurrent.TimeUnit;

/**
 * Class for keeping the user's session data when logged in.
 */
@SuppressWarnings("WeakerAccess")
public class Session {

    private final String mUsername;
    private final String mToken;
    private final String mUserId;
    private final String mAccountId;
    private final String mLogonOrgId;
    private final String mLastAuthenticationAt;
    private final String mTokenExpiresAt;

    /**
     * User data takes precedence over the code: a reply that has data and also the code "deny_201"
     * still yields a session.
     */
    public static Session tryCreate(AuthenticateResponse authenticateResponse, final String username) throws AuthenticateApiException {
        if (authenticateResponse == null) {
            // A missing reply is reported as the generic failure, with a null code and a null
            // message.
            throw new AuthenticateApiException(null, null);
        }
        if (authenticateResponse.getData() != null) {
            return new Session(username, authenticateResponse.getData());
        }

        if (authenticateResponse.getCode() != null) {
            // The String switch compares with `equals`, and any code not listed here drops through
            // to the generic exception below.
            switch (authenticateResponse.getCode()) {
            case "deny_201":
                throw new WrongPasswordException(authenticateResponse.getCode(), authenticateResponse.getI18nMsg());
            case "deny_213":
                throw new WrongUsernameException(authenticateResponse.getCode(), authenticateResponse.getI18nMsg());
            // These two distinct codes both map to the same not-activated exception.
            case "deny_207":
            case "deny_217":
                throw new AccountNotActivatedException(authenticateResponse.getCode(), authenticateResponse.getI18nMsg());
            case "deny_220":
                throw new InvalidTokenException(authenticateResponse.getCode(), authenticateResponse.getI18nMsg());
            case "deny_222":
                throw new AccountNotCreatedException(authenticateResponse.getCode(), authenticateResponse.getI18nMsg());
            }
            throw new AuthenticateApiException(authenticateResponse.getCode(), authenticateResponse.getI18nMsg());
        }

        // Reached only when both the data and the code are null, so the exception carries a null
        // code.
        throw new AuthenticateApiException(authenticateResponse.getCode(), authenticateResponse.getI18nMsg());
    }

    /**
     * Stamps the last authentication with the current time, so a new login restarts both the
     * 24-hour and 30-day windows. `userData` must be non-null, because its getters are called
     * without a check.
     */
    public Session(final String username, final UserData userData) {
        mUsername = username;
        mToken = userData.getToken();
        mUserId = userData.getUser();
        mAccountId = userData.getAccount();
        mLogonOrgId = userData.getLogonOrg();
        mLastAuthenticationAt = TimestampUtils.iso8601Timestamp();
        mTokenExpiresAt = userData.getTokenExpiresAt();
    }

    /**
     * Restores a saved session and keeps the given `lastAuthenticationAt` instead of taking a new
     * timestamp.
     */
    public Session(final String username,
                   final String userId,
                   final String accountId,
                   final String logonOrgId,
                   final String lastAuthenticationAt,
                   final String token,
                   final String tokenExpiresAt) {

        mUsername = username;
        mUserId = userId;
        mAccountId = accountId;
        mLogonOrgId = logonOrgId;
        mLastAuthenticationAt = lastAuthenticationAt;
        mToken = token;
        mTokenExpiresAt = tokenExpiresAt;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public String getLastAuthenticationAt() {
        return mLastAuthenticationAt;
    }

    public String getLogonOrgId() {
        return mLogonOrgId;
    }

    public String getToken() {
        return mToken;
    }

    public String getTokenExpiresAt() {
        return mTokenExpiresAt;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUsername() {
        return mUsername;
    }

    /**
     * Checks if the current session is still active.
     * <p>
     * If the token exists and is still valid, this is taken as criterion,
     * if not, a session is assumed to be valid if the last authentication is not
     * older than 30 days.
     *
     * @return if the session is active or not
     */
    public boolean isActive() {
        long thatTime = System.currentTimeMillis();

        if (mTokenExpiresAt != null) {
            long tokenExpiresAt = TimestampUtils.millisFromIso8601Timestamp(mTokenExpiresAt);
            // A parsed value of 0 is treated as no usable expiry. In that case, as with a past
            // expiry, the check falls through to the 30-day rule below.
            if (tokenExpiresAt != 0L && thatTime < tokenExpiresAt) {
                return true;
            }
        }

        // With no stored timestamp the value is 0, so the difference is the whole epoch time and
        // the session counts as inactive. Example: the token has expired and the last login was 10
        // days ago; 10 days is under 2,592,000,000 ms (30 days), so the method returns true.
        long lastAuthenticationAt = (mLastAuthenticationAt != null ? TimestampUtils.millisFromIso8601Timestamp(mLastAuthenticationAt) : 0L);
        return (thatTime - lastAuthenticationAt) < TimeUnit.DAYS.toMillis(30L);
    }

    /**
     * Checks if a session timestamp validation is needed:
     * If the last authentication is older than 24 hours, a validation needs to be done.
     *
     * @return if the session needs to be validated
     */
    public boolean shouldValidate() {
        long lastAuthenticationAt = (mLastAuthenticationAt != null ? TimestampUtils.millisFromIso8601Timestamp(mLastAuthenticationAt) : 0L);
        // The comparison is strict: elapsed time must exceed 86,400,000 ms. A missing timestamp
        // counts as 0, which always asks for validation.
        return (System.currentTimeMillis() - lastAuthenticationAt) > TimeUnit.DAYS.toMillis(1L);
    }
}
