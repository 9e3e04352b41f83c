package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider

/**
 * api.community.user
 * <P>
 * Use this to manage the authorisation and user state.
 */
interface CommunityUserModule : BaseModule {
    /**
     * Check for a valid active session. It can be invalid if the stored token has expired.
     *
     * @return a request for the valid [Session].
     */
    fun validateToken(token: String, secret: String): BaseRequest<Session>

    /**
     * Returns the last active session if present.
     * <P>
     * To check if a user is logged i.e. has an active and valid session [validateToken]
     * is highly recommended
     *
     * @return the active [Session] if present.
     */
    val activeSession: Session?

    /**
     * Whether auto login is possible.
     *
     * @return result of a valid session probe.
     */
    fun canAutoLogin(): BaseRequest<Boolean>

    /**
     * Returns a url which can be used to purge the current user's account.
     */
    fun getProfileDeletionUrl(): BaseRequest<String>

    /**
     * Creates a request to auto login from the persistence store.
     *
     * @return result of a successful or failed login.
     */
    fun autoLogin(): BaseRequest<Session>

    /**
     * Creates a request to auto login from the persistence store.
     *
     * @return result of a successful or failed login.
     */
    fun autoLogin(rememberMe: Boolean): BaseRequest<Session>

    /**
     * Creates an async request to login with given username and password.
     *
     * @param username the user's name.
     * @param password the password
     * @return result whether the user is logged in or an error if not.
     */
    fun login(username: String, password: String): BaseRequest<Session>

    /**
     * Logs out a user.
     *
     * @return true if success otherwise false
     */
    fun logout(): BaseRequest<Boolean>

    /**
     * Prepare for login.
     *
     * @param token the user's credential.
     */
    fun prepareLogin(token: String)

    /**
     * Prepare for login.
     *
     * @param token the user's credential.
     * @param secret the user's credential.
     */
    fun prepareLogin(token: String, secret: String)

    /**
     * Prepare for login.
     *
     * @param session a user [Session] object.
     * @param rememberMe move login credentials to secure storage
     * @return result whether the [session] is valid.
     */
    fun prepareLogin(session: Session?, rememberMe: Boolean): BaseRequest<Session>

    /**
     * Login a user with a Third party credentials, if the user encounters a conflict due to an existing user with the same email, he needs to provide
     * his account credentials to merge both accounts.
     *
     * @param provider the [SingleSignOnProvider].
     * @param token the token of the Third party login.
     * @return result whether the user is logged in or an error.
     */
    fun singleSignOnLogin(provider: SingleSignOnProvider, token: String): BaseRequest<Session>

    /**
     * Login a user with a Third party credentials, if the user encounters a conflict due to an existing user with the same email, he needs to provide
     * his account credentials to merge both accounts.
     *
     * @param provider the [SingleSignOnProvider].
     * @param token the token of the Third party login.
     * @param rememberMe move login credentials to secure storage
     * @return result whether the user is logged in or an error.
     */
    fun singleSignOnLogin(
        provider: SingleSignOnProvider,
        token: String,
        rememberMe: Boolean,
    ): BaseRequest<Session>

    /**
     * Get the username if present.
     *
     * @return the user's name.
     */
    val userName: String?

    /**
     * Sends an activation email.
     *
     * @return true if success otherwise false
     */
    fun resendActivationEmail(email: String): BaseRequest<Boolean>

    /**
     * Get a url for a direct single sign-on registration or login.
     *
     * @param inApp whether the url is opened inside the app.
     * @param provider the provider for SSO.
     * @param isEmailOnly whether to display only an email field.
     *
     * @return url for a registration or login.
     */
    fun getDirectSingleSignOnUrl(
        inApp: Boolean,
        provider: SingleSignOnProvider,
        isEmailOnly: Boolean,
    ): String

    /**
     * Get a url for a single sign-on with a token of a native login.
     *
     * @param inApp whether the url is opened inside the app.
     * @param provider the provider for SSO.
     * @param token the token of the native login.
     * @param isEmailOnly whether to display only an email field.
     *
     * @return url for a registration or login.
     */
    fun getNativeSingleSignOnUrl(
        inApp: Boolean,
        provider: SingleSignOnProvider,
        token: String,
        isEmailOnly: Boolean,
    ): String

    /**
     * Get a url to register a new user directly by email.
     *
     * @param inApp whether the url is opened inside the app.
     * @param isEmailOnly whether to display only an email field.
     *
     * @return url for a registration.
     */
    fun getDirectEmailRegistrationUrl(
        inApp: Boolean,
        isEmailOnly: Boolean,
    ): String

    /**
     * Get a url for the lost password.
     *
     * @param inApp whether the url is opened inside the app.
     *
     * @return the lost password url
     */
    fun getLostPasswordUrl(inApp: Boolean): String

    /**
     * Get a url to reset a password.
     *
     * @param inApp whether the url is opened inside the app.
     * @param returnUrl the caller's Url to return to afterwards.
     *
     * @return url to reset the password
     */
    fun getResetPasswordUrl(
        inApp: Boolean,
        returnUrl: String,
    ): String

    /**
     * Get a url for onboarding for a new user.
     *
     * @param inApp whether the url is opened inside the app.
     * @param onboarding which page to onboard.
     *
     * @return url for the onboarding url
     */
    fun getOnboardingUrl(inApp: Boolean, onboarding: String): String

    /**
     * Return an url for registering a new user. Use this url to open a Web view to register.
     *
     * @param inApp whether the url is opened inside the app.
     * @param isDirect whether to use direct login
     * @param providers the [SingleSignOnProvider]s to get.
     * @param isEmailOnly whether to display only an email field
     */
    fun getRegistrationUrl(
        inApp: Boolean,
        isDirect: Boolean,
        providers: Set<SingleSignOnProvider>?,
        isEmailOnly: Boolean,
    ): String

    /**
     * Return an url to the login page.
     *
     * @param returnUrl the url the redirection should return to
     * @return the login url
     */
    fun getLoginUrl(returnUrl: String): String

    /**
     * Use this tag when logging a failed [validateToken] so those entries can be filtered by one
     * fixed string.
     */
    companion object {
        /**
         * Log tag which should be used when a token validation fails
         */
        const val LOG_TAG_TOKEN_VALIDATION_FAILED = "oasdk_token_validation_failed"
    }
}
