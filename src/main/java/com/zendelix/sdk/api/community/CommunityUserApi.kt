/*
 * Manages sign-in state for a community account: password and single sign-on logins, logout, token
 * validation and portal URLs. Each login path runs through a request for the stored session first,
 * then the network call, then finishLogin, which writes the session fields and clears the shared
 * cache. restoreSession rebuilds a Session from the key-value store, and the password is kept
 * apart in the encrypted store. When another user is active, that user is logged out before the
 * new login result is stored, so the cleared values do not wipe the new session.
 */
package com.zendelix.sdk.api.community

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.AccountNotActivatedException
import com.zendelix.sdk.api.AuthenticateApiException
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.InvalidSessionException
import com.zendelix.sdk.api.MissingCredentialsException
import com.zendelix.sdk.api.NoActiveSessionException
import com.zendelix.sdk.api.NoResultException
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.modules.community.CommunityUserModule
import com.zendelix.sdk.objects.community.authentication.AuthenticateResponse
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.sdk.utils.TimestampUtils
import com.zendelix.sdk.utils.UriBuilder
import com.zendelix.sdk.chain
import com.zendelix.sdk.chainOptional
import com.zendelix.sdk.chainResult
import com.zendelix.sdk.transform
import com.zendelix.sdk.transformOptional
import java.math.BigInteger
import java.net.URLEncoder
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import okhttp3.Request

/**
 * Stateless apart from the shared companion flags; every session field lives in the value stores
 * reached through BaseApi, so separate instances see the same login.
 */
class CommunityUserApi(
    oa: OABase,
    configuration: Configuration
) : BaseApi(oa, configuration), CommunityUserModule {

    // MARK: - CommunityUserModule

    override val activeSession: Session?
        get() = getActiveSession()

    /**
     * Reads the stored user name even when no session is active, so it can be set by prepareLogin
     * before any login.
     */
    override val userName: String?
        get() = getValue(KEY_USER_NAME)

    /**
     * Uses the stored session without asking the server first; a stale token is renewed in the
     * background.
     */
    override fun autoLogin(): BaseRequest<Session> = autoLogin(false)

    /**
     * Order of fallbacks: an active stored session, then stored credentials replayed through
     * login, else a MissingCredentialsException result.
     */
    override fun autoLogin(shouldValidateToken: Boolean): BaseRequest<Session> {
        return sessionLogin().chainOptional { session ->
            if (session != null) {
                if (shouldValidateToken) {
                    // A rejected token can still end in a fresh session through the stored
                    // credentials (see validateActiveSession).
                    validateActiveSession(session) // One possible exit, either a valid session or an error
                } else {
                    // Fire-and-forget; the cached session is returned at once, and a renewed
                    // session is only stored when the background call finishes.
                    renewTokenInBackground(session)

                    RequestFactory.createResultRequest(session) // Final exit
                }
            } else {
                // Reached when no active session is stored; loadUsernameAndPassword yields null
                // when credentials are missing, blank or older than 180 days.
                loadUsernameAndPassword()
                    .chainOptional { usernameAndPassword ->
                        if (usernameAndPassword != null) {
                            login(usernameAndPassword.first, usernameAndPassword.second)
                        } else {
                            RequestFactory.createResultRequest(MissingCredentialsException())
                        }
                    }
            }
        }
    }

    /**
     * Only checks local state and makes no network call, so true does not promise the server will
     * accept the token or password.
     */
    override fun canAutoLogin(): BaseRequest<Boolean> {
        return sessionLogin().chainOptional { session ->
            if (session != null) {
                RequestFactory.createResultRequest(true)
            } else {
                loadUsernameAndPassword()
                    .transformOptional {
                        // Credentials count only if they pass the checks in
                        // loadUsernameAndPassword, including the 180-day window.
                        it != null
                    }
            }
        }
    }

    /**
     * Only a stored session for this same username short-circuits the network call; a session for
     * another user falls through to a fresh login.
     */
    override fun login(username: String, password: String): BaseRequest<Session> {
        // Passing username makes restoreSession reject a stored session that belongs to a
        // different user.
        return sessionLogin(username).chainOptional { session ->
            if (session != null) {
                RequestFactory.createResultRequest(session)
            } else {
                // finishLogin receives the password so it can be stored on success, or kept for an
                // account that is not yet activated.
                webLogin(username, password)
                    .chainResult { result ->
                        finishLogin(result, username, password)
                    }
                    .let { request ->
                        sessionLogin().chainOptional { existing ->
                            if (existing != null) {
                                // Another session is active: log it out before the new login
                                logout()
                                    .chain { request }
                            } else {
                                // With no session active there is nothing to clear, so the login
                                // request runs directly.
                                request
                            }
                        }
                    }
            }
        }
    }

    /**
     * The result is true only when the server answers with code ok_101; without a stored token it
     * is true after the local clear alone.
     */
    override fun logout(): BaseRequest<Boolean> {
        return sessionLogin().chainOptional { optionalSession ->
            val token = optionalSession?.token

            if (token != null) {
                // Built while the token is still in hand, because clearSessionAndCaches removes
                // the stored token.
                val webLogoutRequest = webLogout(token)
                // Local session data is cleared before the logout call
                clearSessionAndCaches()
                    .chainOptional {
                        webLogoutRequest
                    }
            } else {
                // With no token there is no server session to end, but leftover values and the
                // password are still removed.
                clearSessionAndCaches()
                    .transformOptional { true }
            }
        }
    }

    /**
     * Only sets the name; any stored password stays, so a later autoLogin can still pair it with
     * this name.
     */
    override fun prepareLogin(username: String) {
        setValue(KEY_USER_NAME, username)
    }

    override fun prepareLogin(username: String, password: String) {
        setValue(KEY_USER_NAME, username)
        // Together with the name this lets autoLogin replay the login; there is no stored
        // timestamp yet, so the 180-day check is skipped.
        storePassword(password)
    }

    /**
     * Adopts a session obtained elsewhere; the stored password is left unchanged because
     * finishLogin gets null for it.
     */
    override fun prepareLogin(session: Session?, withAutoLogin: Boolean): BaseRequest<Session> {
        // A null session fails fast with InvalidSessionException, and an inactive one with
        // NoActiveSessionException, before anything is written.
        session ?: return RequestFactory.createResultRequest(InvalidSessionException("Session parameter is null"))

        if (!session.isActive) return RequestFactory.createResultRequest(NoActiveSessionException("Session is expired"))

        // A success Result sends finishLogin down its storing path, so the session is persisted
        // and the shared cache is cleared.
        val request = finishLogin(Result.success(session), session.username, null)

        return if (withAutoLogin) {
            request.chain {
                // Runs only after the session is stored, and passes true so the adopted token is
                // checked against the server.
                autoLogin(true)
            }
        } else {
            request
        }
    }

    override fun singleSignOnLogin(singleSignOnProvider: SingleSignOnProvider, idToken: String): BaseRequest<Session> {
        // Defaults autoCreateAccount to true, so an unknown provider account is created rather
        // than rejected.
        return singleSignOnLogin(singleSignOnProvider, idToken, true)
    }

    override fun singleSignOnLogin(
        singleSignOnProvider: SingleSignOnProvider,
        idToken: String,
        autoCreateAccount: Boolean
    ): BaseRequest<Session> {
        // On failure the username passed on is null, so finishLogin has no offline fallback and
        // the error surfaces.
        return singleSignOnWebLogin(singleSignOnProvider, idToken, autoCreateAccount)
            .chainResult { result ->
                finishLogin(result, result.getOrNull()?.username, null)
            }.let { request ->
                sessionLogin().chainOptional { session ->
                    if (session != null) {
                        // The previous user is logged out before the single sign-on result is
                        // stored, so the clear cannot erase it.
                        logout().chain { request }
                    } else {
                        request
                    }
                }
            }
    }

    /**
     * No session or token is needed; the call only posts the username.
     */
    override fun resendActivationEmail(username: String): BaseRequest<Boolean> {
        return RequestFactory.createSingleResultRequest(
            createBaseRequest(
                createResendActivationEmailRequest(username),
                object : TypeReference<AuthenticateResponse>() {},
                defaultCachingOptions
            )
        ).transform {
            // Any other response code maps to false rather than to an error result.
            it.code == "ok_100"
        }
    }

    /**
     * Opens the web registration page with SSO switched on and the chosen provider submitted.
     */
    override fun getDirectSingleSignOnUrl(
        navigation: Boolean,
        singleSignOnProvider: SingleSignOnProvider,
        withOnboarding: Boolean
    ): String {
        // enableSso is always true here, unlike getRegistrationUrl, where the caller decides.
        return getBasePortalUriBuilder().appendPath("community").appendPath("register.html")
            .appendQueryParameter("navigation", navigation.toString())
            .appendQueryParameter("enableSso", true.toString())
            .appendQueryParameter("signOnSubmit", singleSignOnProvider.mRawValue)
            .apply {
                // The next parameter is added only to skip onboarding; when onboarding is wanted
                // it is left out.
                if (!withOnboarding) {
                    appendQueryParameter("next", "skipOnboarding")
                }
                // The country parameter appears only when the configuration has one.
                configuration.country?.let { country ->
                    appendQueryParameter("country", country)
                }
            }
            .build().toString()
    }

    /**
     * Passes the provider token in the query, so the resulting URL carries a credential.
     */
    override fun getNativeSingleSignOnUrl(
        navigation: Boolean,
        singleSignOnProvider: SingleSignOnProvider,
        idToken: String,
        withOnboarding: Boolean
    ): String {
        // lang is taken from the configured locale, which the other URL builders here do not send.
        return getBasePortalUriBuilder().appendPath("community.sso.tokenLogin.ctrl")
            .appendQueryParameter("navigation", navigation.toString())
            .appendQueryParameter("ssoProvider", singleSignOnProvider.mRawValue)
            .appendQueryParameter("idToken", idToken)
            .appendQueryParameter("lang", getLanguageFromLocale(configuration.locale))
            .apply {
                // Same onboarding rule as the other builders.
                if (!withOnboarding) {
                    appendQueryParameter("next", "skipOnboarding")
                }
                // Optional, as in the other builders.
                configuration.country?.let { country ->
                    appendQueryParameter("country", country)
                }
            }
            .build().toString()
    }

    /**
     * The SSO parameters are tied to the provider set: a null or empty set drops enableSso too,
     * whatever its value.
     */
    override fun getRegistrationUrl(
        navigation: Boolean,
        enableSso: Boolean,
        singleSignOnProviders: Set<SingleSignOnProvider>?,
        withOnboarding: Boolean
    ): String {
        // Shares its path with the direct SSO and email registration URLs; only the query
        // parameters differ.
        return getBasePortalUriBuilder().appendPath("community").appendPath("register.html")
            .appendQueryParameter("navigation", navigation.toString())
            .apply {
                // Example: a set holding only APPLE gives signOnNative with just Apple's raw
                // value, while signOnSort still lists all three providers.
                if (!singleSignOnProviders.isNullOrEmpty()) {
                    // signOnSort is a fixed order (Google, Facebook, Apple) and does not depend on
                    // the set passed in.
                    appendQueryParameter("enableSso", enableSso.toString())
                        .appendQueryParameter("signOnNative",
                            singleSignOnProviders.joinToString(",") { it.mRawValue })
                        .appendQueryParameter("signOnSort", listOf(
                            SingleSignOnProvider.GOOGLE.mRawValue,
                            SingleSignOnProvider.FACEBOOK.mRawValue,
                            SingleSignOnProvider.APPLE.mRawValue,
                        ).joinToString(","))
                }
            }
            .apply {
                // Applied after the SSO block, so the parameter order in the URL follows these two
                // apply steps.
                if (!withOnboarding) {
                    appendQueryParameter("next", "skipOnboarding")
                }
                configuration.country?.let { country ->
                    appendQueryParameter("country", country)
                }
            }
            .build().toString()
    }

    /**
     * forceEmail=true steers the page to email registration.
     */
    override fun getDirectEmailRegistrationUrl(navigation: Boolean, withOnboarding: Boolean): String {
        return getBasePortalUriBuilder().appendPath("community").appendPath("register.html")
            .appendQueryParameter("navigation", navigation.toString())
            .appendQueryParameter("forceEmail", "true")
            .apply {
                // Same onboarding rule as the other builders.
                if (!withOnboarding) {
                    appendQueryParameter("next", "skipOnboarding")
                }
                // Optional, as in the other builders.
                configuration.country?.let { country ->
                    appendQueryParameter("country", country)
                }
            }
            .build().toString()
    }

    /**
     * isWebview is hard-coded to true, and no country or onboarding parameters are added.
     */
    override fun getResetPasswordUrl(navigation: Boolean, token: String): String {
        return getBasePortalUriBuilder().appendPath("community.forgottenPasswordAction.ctrl")
            .appendQueryParameter("navigation", navigation.toString())
            .appendQueryParameter("token", token)
            .appendQueryParameter("isWebview", "true")
            .build().toString()
    }

    /**
     * Needs no token or session; only the navigation flag is sent.
     */
    override fun getLostPasswordUrl(navigation: Boolean): String {
        return getBasePortalUriBuilder().appendPath("community").appendPath("lostpassword.html")
            .appendQueryParameter("navigation", navigation.toString())
            .build().toString()
    }

    /**
     * The email is encoded by hand and then added as an already encoded parameter, so it is not
     * encoded twice.
     */
    override fun getLoginUrl(email: String): String {
        val emailEncoded = URLEncoder.encode(email, "utf-8").replace("+", "%20")

        // Country is added before the email, so it comes first in the query string.
        return getBasePortalUriBuilder().appendPath("community").appendPath("sign-in.html")
            .apply {
                configuration.country?.let { country ->
                    appendQueryParameter("country", country)
                }
            }
            .build().newBuilder().addEncodedQueryParameter("email", emailEncoded).build().toString()
    }

    /**
     * The token goes into the query string and is not read from a stored session.
     */
    override fun getOnboardingUrl(navigation: Boolean, userToken: String): String {
        return getBasePortalUriBuilder().appendPath("mypage").appendPath("onboarding.html")
            .appendQueryParameter("navigation", navigation.toString())
            .appendQueryParameter("token", userToken)
            .build().toString()
    }

    /**
     * Needs a session, which the factory supplies; the URL puts username and userId in the path
     * and the token in the query.
     */
    override fun getProfileDeletionUrl(): BaseRequest<String> {
        return RequestFactory.createSessionBasedRequest(oa) { session ->
            val request = getBasePortalUriBuilder().appendPath(session.username).appendPath(session.userId).appendPath("profile-edit.html")
                .appendQueryParameter("token", session.token)
                .appendQueryParameter("isWebview", "true")
                .build().toString()

            // Wraps an already built string; the only request-level work is getting hold of the
            // session.
            RequestFactory.createResultRequest(request)
        }
    }

    // MARK: - Internal functions

    override fun validateToken(username: String, token: String): BaseRequest<Session> {
        // A successful validation is stored through handleSessionUpdate, so the stored token is
        // refreshed, while the password is left alone.
        return handleSessionUpdate(
            username,
            RequestFactory.createSingleResultRequest(
                createBaseRequest(
                    createValidateTokenRequest(token),
                    object : TypeReference<AuthenticateResponse>() {},
                    defaultCachingOptions
                )
            )
        )
    }

    /**
     * A new options object is built on each read; DONT_CACHE keeps authentication answers from
     * being served from the cache.
     */
    override val defaultCachingOptions: CachingOptions get() {
        return CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()
    }

    // MARK: - Private functions

    private val loginUriBuilder: UriBuilder
        get() = getBaseUriBuilder()
            .appendPath("community")
            .appendPath("login")

    /**
     * Computed on every access, so each request starts from a new base builder.
     */
    private val logoutUriBuilder: UriBuilder
        get() = getBaseUriBuilder()
            .appendPath("community")
            .appendPath("logout")

    /**
     * The body carries the shared community secret next to the credentials.
     */
    private fun createLoginRequest(username: String, password: String): Request {
        val loginData = ObjectMappers.getSharedMapper()
            .createObjectNode()
            .put("username", username)
            .put("password", password)
            .put("secret", generateCommunitySecret())

        // Posted to community/login via loginUriBuilder.
        return createHttpPost(loginUriBuilder, loginData)
    }

    /**
     * Only the token is sent; the server decides what ok_101 means for webLogout.
     */
    private fun createLogoutRequest(token: String): Request {
        val tokenData = ObjectMappers.getSharedMapper()
            .createObjectNode()
            .put("token", token)

        // Posted to community/logout via logoutUriBuilder.
        return createHttpPost(logoutUriBuilder, tokenData)
    }

    /**
     * Unlike the other calls this is a GET, and the token goes in the headers instead of a JSON
     * body.
     */
    private fun createValidateTokenRequest(token: String): Request {
        val uriBuilder = getBaseUriBuilder(false)
            .appendPath("token")
            .appendPath("validation")

        // The headers come from RequestFactory.createHeaders with the token to be checked.
        return createHttpGet(uriBuilder, RequestFactory.createHeaders(token))
    }

    /**
     * Sends only the username; no password or secret.
     */
    private fun createResendActivationEmailRequest(username: String): Request {
        val data = ObjectMappers.getSharedMapper()
            .createObjectNode()
            .put("username", username)

        // Built fresh each time, like the login and logout builders.
        val uriBuilder = getBaseUriBuilder()
            .appendPath("community")
            .appendPath("resendactivationemail")

        // The answer is read as an AuthenticateResponse by resendActivationEmail.
        return createHttpPost(uriBuilder, data)
    }

    /**
     * Provider values other than the three named ones send no token field, only the secret.
     */
    private fun createSingleSignOnLoginRequest(
        singleSignOnProvider: SingleSignOnProvider,
        idToken: String,
        autoCreateAccount: Boolean
    ): Request {
        // The body field depends on the provider, so the node starts empty.
        val loginData = ObjectMappers.getSharedMapper().createObjectNode()

        // Apple and Google tokens go under idToken, and Facebook's under accessToken.
        when (singleSignOnProvider) {
            SingleSignOnProvider.APPLE,
            SingleSignOnProvider.GOOGLE -> loginData.put("idToken", idToken)
            // Facebook's value arrives in the idToken parameter but is posted as accessToken.
            SingleSignOnProvider.FACEBOOK -> loginData.put("accessToken", idToken)
            else -> { /* ignored */ }
        }

        // Added for every provider, including those given no token field.
        loginData.put("secret", generateCommunitySecret())

        // The provider's raw value becomes a path segment, e.g. community/<raw
        // value>/login?autoCreateAccount=true.
        val uriBuilder = getBaseUriBuilder()
            .appendPath("community")
            .appendPath(singleSignOnProvider.mRawValue)
            .appendPath("login")
            .appendQueryParameter("autoCreateAccount", autoCreateAccount.toString())

        // Posted like the password login.
        return createHttpPost(uriBuilder, loginData)
    }

    /**
     * Sends the provider token to the server and turns the reply into a Session.
     */
    private fun singleSignOnWebLogin(
        singleSignOnProvider: SingleSignOnProvider,
        idToken: String,
        autoCreateAccount: Boolean
    ): BaseRequest<Session> {
        // No username is known in advance for single sign-on; it is taken from the reply.
        return RequestFactory.createSingleResultRequest(
            createBaseRequest(
                createSingleSignOnLoginRequest(singleSignOnProvider, idToken, autoCreateAccount),
                object : TypeReference<AuthenticateResponse>() {},
                defaultCachingOptions
            )
        ).transformOptional { parsed ->
            Session.tryCreate(parsed, parsed?.data?.user ?: "-")
        }
    }

    /**
     * Sends the password login and turns the reply into a Session.
     */
    private fun webLogin(username: String, password: String): BaseRequest<Session> {
        // Session.tryCreate may yield null, and that null goes on into finishLogin.
        return RequestFactory.createSingleResultRequest(
            createBaseRequest(
                createLoginRequest(username, password),
                object : TypeReference<AuthenticateResponse>() {},
                defaultCachingOptions
            )
        ).transformOptional { parsed ->
            Session.tryCreate(parsed, username)
        }
    }

    /**
     * Tells the server to end the token's session.
     */
    private fun webLogout(token: String): BaseRequest<Boolean> {
        // Sends the token through createLogoutRequest.
        return RequestFactory.createSingleResultRequest(
            createBaseRequest(
                createLogoutRequest(token),
                object : TypeReference<AuthenticateResponse>() {},
                defaultCachingOptions
            )
        ).transform { parsed ->
            parsed.code == "ok_101"
        }
    }

    /**
     * Turns an absent or inactive stored session into a NoActiveSessionException, which the
     * callers here handle as the no-session case; a null username accepts any stored user.
     */
    private fun sessionLogin(username: String? = null) : BaseRequest<Session> {
        // Runs as a block request so the lookup fits into request chains.
        return createBlockRequest {
            // Only an active stored session counts; an expired one is treated as no session.
            getActiveSession(username) ?: throw NoActiveSessionException("No active session")
        }
    }

    /**
     * Gives null rather than an error whenever the credentials cannot be used.
     */
    internal fun loadUsernameAndPassword(): BaseRequest<Pair<String, String>?> {
        // Each failed check below ends the block with null.
        return createBlockRequest {
            // A missing or blank name stops the chain before the password is read.
            getValue(KEY_USER_NAME)
                .takeIf { it != null && it.isNotBlank() }
                ?.let { username ->
                    val password = loadPassword() ?: return@createBlockRequest null
                    // A blank password counts as no password.
                    if (password.isBlank()) return@createBlockRequest null

                    // Falls back to the legacy last_login key when the newer timestamp has never
                    // been written.
                    val lastAuthenticationAt = getValue(KEY_LAST_AUTHENTICATION_AT) ?: getValue(KEY_LAST_LOGIN)

                    // A missing timestamp is accepted, e.g. right after prepareLogin; a stored one
                    // must be under 180 days old.
                    if (lastAuthenticationAt == null || isValidLoginInterval(lastAuthenticationAt)) {
                        username to password
                    } else null
                }
        }
    }

    /**
     * Clears the stored values and the encrypted password in one step; the null result only marks
     * completion.
     */
    private fun clearSessionAndCaches(): BaseRequest<Void?> {
        // Runs as a block request so logout can chain it.
        return createBlockRequest {
            // clearValues runs before clearPassword, so the values are gone before the password is
            // removed.
            clearValues()
            // Removes the password from the encrypted store.
            clearPassword()
            // Gives the completion marker.
            null
        }
    }

    /**
     * Stores whatever session the response yields, passing null for the password so the stored one
     * is kept.
     */
    fun handleSessionUpdate(
        username: String?,
        authenticateResponseRequest: BaseRequest<AuthenticateResponse>
    ): BaseRequest<Session> {
        // A failed response is rethrown by getOrThrow inside the block, so nothing is stored for
        // it.
        return authenticateResponseRequest.chainResult { result ->
            createBlockRequest {
                // tryCreate may return null, and then nothing is written.
                val session = Session.tryCreate(result.getOrThrow(), username)

                // Only a non-null session is written.
                if (session != null) {
                    // Null password: the stored password stays.
                    storeSession(session, null)
                }

                // Returned even when null.
                session
            }
        }
    }

    /**
     * Stores a successful login, or picks a result for a failed one.
     */
    internal fun finishLogin(
        result: Result<Session?>,
        username: String?,
        password: String?
    ): BaseRequest<Session> {
        // Runs the outcome as a block request so login chains can continue after it.
        return createBlockRequest {
            // Assigned on every path; each branch either sets it or throws.
            val newSession: Session?

            if (result.isSuccess) {
                // May be null when tryCreate failed; storeSession then returns early, but the
                // cache is still cleared.
                newSession = result.getOrThrow()
                // Writes the session fields and, when given, the password.
                storeSession(newSession, password)
                // Cleared after a successful login.
                oa.clearCache()
            } else {
                // Auth errors from the server are rethrown, while any other failure may fall back
                // to the stored session.
                when (val exception = result.exceptionOrNull()) {
                    is AuthenticateApiException -> {
                        // A non-activated account is singled out.
                        when (exception) {
                            is AccountNotActivatedException -> {
                                // Keeps the name and password so a later autoLogin can retry once
                                // the account is activated; the error is still rethrown.
                                if (username != null && password != null) {
                                    // Stores the username and password.
                                    prepareLogin(username, password)
                                    // getOrThrow rethrows the AccountNotActivatedException.
                                    newSession = result.getOrThrow()
                                } else {
                                    // Without both credentials nothing is kept and the error is
                                    // rethrown.
                                    newSession = result.getOrThrow()
                                }
                            }

                            else -> {
                                // Other auth errors are rethrown with nothing stored.
                                newSession = result.getOrThrow()
                            }
                        }
                    }

                    else -> {
                        // For a non-auth failure, a stored session for the same user is reused if
                        // it was authenticated under 180 days ago; a null username rules this out.
                        val storedSession = username?.let { restoreSession(it) }

                        // Example: a session authenticated 200 days ago fails the 180-day check,
                        // so the original exception is thrown.
                        if (storedSession != null && isValidLoginInterval(storedSession.lastAuthenticationAt)) {
                            // Reuses the stored session.
                            newSession = storedSession
                        } else {
                            // NoResultException is used only when the failed Result carries no
                            // exception.
                            throw exception ?: NoResultException()
                        }
                    }
                }
            }

            // Becomes the result of the login request.
            newSession
        }
    }

    // Tries to restore a session, optional with a specific username.
    private fun restoreSession(username: String?): Session? {
        // Nothing is restored without a stored name, and a username that differs from it also
        // yields null.
        return getValue(KEY_USER_NAME)?.let { storedUsername ->
            if (username == null || username == storedUsername) {
                // Reads the stored id fields for the same user.
                val userId = getValue(KEY_USER_ID)
                // Reads the account id.
                val accountId = getValue(KEY_ACCOUNT_ID)
                // Reads the logon org id.
                val logonOrgId = getValue(KEY_LOGON_ORG_ID)
                // Uses the same legacy fallback as loadUsernameAndPassword.
                val lastAuthenticationAt = getValue(KEY_LAST_AUTHENTICATION_AT) ?: getValue(KEY_LAST_LOGIN)
                // Reads the stored token.
                val token = getValue(KEY_TOKEN)
                // May be null; the token expiry is not one of the required fields.
                val tokenExpiresAt = getValue(KEY_TOKEN_EXPIRES_AT)

                // A session needs all of its ids and a token
                if (!userId.isNullOrBlank() && !accountId.isNullOrBlank() && !logonOrgId.isNullOrBlank() && !token.isNullOrBlank()) {
                    // Built straight from storage, so whether it is active is decided afterwards
                    // by getActiveSession.
                    Session(
                        storedUsername,
                        userId,
                        accountId,
                        logonOrgId,
                        lastAuthenticationAt,
                        token,
                        tokenExpiresAt
                    )
                } else {
                    // A missing id or token means no session.
                    null
                }
            } else {
                // Null for a user other than the stored one.
                null
            }
        }
    }

    /**
     * Ignores a null session.
     */
    private fun storeSession(session: Session?, password: String?) {
        // A null session writes nothing.
        session ?: return

        // All fields are written together, so nullable fields such as tokenExpiresAt are written
        // as they are.
        setValues(
            mapOf(
                KEY_USER_NAME to session.username,
                KEY_USER_ID to session.userId,
                KEY_ACCOUNT_ID to session.accountId,
                KEY_LOGON_ORG_ID to session.logonOrgId,
                KEY_LAST_AUTHENTICATION_AT to session.lastAuthenticationAt,
                KEY_TOKEN_EXPIRES_AT to session.tokenExpiresAt,
                KEY_TOKEN to session.token,
            )
        )

        // Clear the fallback value
        setValue(KEY_LAST_LOGIN, null)

        // Only a non-null password is stored, so a null one leaves the existing password in place.
        password?.let { storePassword(it) }
    }

    /**
     * A null password clears the stored one instead.
     */
    private fun storePassword(password: String?) {
        // null clears instead of writing.
        password ?: run {
            // Clears the stored password.
            clearPassword()
            // Ends after the clear.
            return
        }

        // Scoped by this class's name; when no encrypted store exists nothing is written, and
        // loadPassword later returns null.
        getEncryptedDataStore()?.setValue(CommunityUserApi::class.java.name, KEY_PASSWORD, password)
    }

    /**
     * Writes null to the same encrypted key.
     */
    private fun clearPassword() {
        // Same namespace and key as storePassword.
        getEncryptedDataStore()?.setValue(CommunityUserApi::class.java.name, KEY_PASSWORD, null)
    }

    /**
     * Reads the password back from the encrypted store.
     */
    private fun loadPassword(): String? {
        // Null when there is no encrypted store or no stored password.
        return getEncryptedDataStore()?.getValue(CommunityUserApi::class.java.name, KEY_PASSWORD)
    }

    /**
     * A null timestamp counts as 0 ms, so it always fails; a login 10 days ago is about
     * 864,000,000 ms, well under the 15,552,000,000 ms limit.
     */
    private fun isValidLoginInterval(lastLogin: String?): Boolean {
        // Parsed from an ISO 8601 timestamp.
        val lastLoginMillis = lastLogin?.let { TimestampUtils.millisFromIso8601Timestamp(it) } ?: 0L

        // Strict less-than, compared with 180 days.
        return (System.currentTimeMillis() - lastLoginMillis) < TimeUnit.DAYS.toMillis(180)
    }

    /**
     * Applies the active check to a restored session.
     */
    private fun getActiveSession(username: String? = null): Session? {
        // A session that restores but is inactive becomes null.
        return restoreSession(username).takeIf { it?.isActive == true }
    }

    /**
     * Checks the token with the server; a rejected token can fall back to a full relogin.
     */
    internal fun validateActiveSession(session: Session): BaseRequest<Session> {
        // On success the validated session has already been stored by handleSessionUpdate.
        return validateToken(session.username, session.token)
            .chainResult { result ->
                val authenticateApiException = result.exceptionOrNull()

                // No exception means the validated session is passed on.
                if (authenticateApiException == null) {
                    // Passes on the validated session.
                    RequestFactory.createResultRequest(result.getOrThrow())
                } else {
                    // Only AuthenticateApiException starts the fallback; any other exception is
                    // returned as it stands.
                    when (authenticateApiException) {
                        is AuthenticateApiException -> {
                            // The stored expiry sorts the logged error into one of three cases.
                            val tokenExpiresAtMillis = TimestampUtils.millisFromIso8601Timestamp(session.tokenExpiresAt)

                            // Example: for code c with an expiry an hour from now, the log reads
                            // c_token_not_expired.
                            val error = when {
                                // A parsed value of 0 is taken as no expiry being stored.
                                tokenExpiresAtMillis == 0L -> "${authenticateApiException.code}_missing_tokenExpiresAt"
                                // The expiry is still in the future.
                                System.currentTimeMillis() < tokenExpiresAtMillis -> "${authenticateApiException.code}_token_not_expired"
                                else -> "${authenticateApiException.code}_token_expired"
                            }

                            // The category is logged before any retry, whatever the retry does.
                            configuration.logger.e("oasdk_token_validation_failed", error)

                            // Relogs in only if the stored credentials belong to the same user as
                            // the session.
                            return@chainResult loadUsernameAndPassword().chainOptional { usernameAndPassword ->
                                if (usernameAndPassword != null && session.username == usernameAndPassword.first) {
                                    // Clears the old session and password, then login stores them
                                    // again.
                                    logout()
                                        .chainOptional {
                                            // Uses the stored credentials.
                                            login(usernameAndPassword.first, usernameAndPassword.second)
                                        }
                                } else {
                                    // Ends with this error when the fallback is not possible.
                                    RequestFactory.createResultRequest(MissingCredentialsException("Session validation failed and fallback login not possible due to missing credentials"))
                                }
                            }
                        }

                        else -> {}
                    }

                    // Reached only for exceptions that are not AuthenticateApiException.
                    RequestFactory.createResultRequest(authenticateApiException)
                }
            }
    }

    /**
     * At most once per process, since the flag lives in the companion object and this code never
     * resets it.
     */
    internal fun renewTokenInBackground(session: Session) {
        // Skipped once the flag is set, or when shouldValidate is false.
        if (!didRenewToken && session.shouldValidate()) {
            // Set before the call starts, so a failure does not cause a retry.
            didRenewToken = true

            // The value is a day count despite its name: 3 days ago is 259,200,000 ms, which gives
            // 3.
            val millis =
                TimeUnit.MILLISECONDS.toDays(abs(System.currentTimeMillis() - TimestampUtils.millisFromIso8601Timestamp(session.lastAuthenticationAt)))
            // Logs how many days the token has gone since the last authentication.
            configuration.logger.d(CommunityUserModule::class.java.name, "Renewing the token after $millis days (background)")

            // A successful validation stores the renewed session; a failure is only logged.
            validateToken(session.username, session.token).asyncResult { result ->
                if (result.isSuccess) {
                    // Logs success.
                    configuration.logger.d(CommunityUserModule::class.java.name, "Renewing the token succeeded")
                } else {
                    // Logs the error message.
                    configuration.logger.d(CommunityUserModule::class.java.name, "Renewing the token failed, error: ${result.exceptionOrNull()?.message}")
                }
            }
        }
    }

    /**
     * Holds the storage keys and the state shared by all instances.
     */
    companion object {
        /**
         * Stored user name.
         */
        private const val KEY_USER_NAME = "user_name"
        /**
         * Stored user id.
         */
        private const val KEY_USER_ID = "user_id"
        /**
         * Stored account id.
         */
        private const val KEY_ACCOUNT_ID = "account_id"
        /**
         * Stored logon org id.
         */
        private const val KEY_LOGON_ORG_ID = "logon_org_id"
        /**
         * Key in the encrypted store, not the plain values.
         */
        private const val KEY_PASSWORD = "user_password"
        /**
         * Stored session token.
         */
        private const val KEY_TOKEN = "user_token"
        /**
         * Stored token expiry.
         */
        private const val KEY_TOKEN_EXPIRES_AT = "token_expires_at"
        /**
         * Legacy timestamp, read only as a fallback and cleared by storeSession.
         */
        private const val KEY_LAST_LOGIN = "last_login"
        /**
         * Newer authentication timestamp.
         */
        private const val KEY_LAST_AUTHENTICATION_AT = "last_authentication_at"

        /**
         * Shared by every instance; it allows only one background renewal.
         */
        private var didRenewToken: Boolean = false

        /**
         * Cached so every login body sends the same secret.
         */
        private var secret: String? = null

        // Random 8-character secret, generated once and then reused
        private fun generateCommunitySecret(): String {
            // Reuses the cached secret.
            secret?.let { return it }
            // The suffix makes the string at least 8 characters long even when the random number's
            // base-32 form is short, so substring cannot fail.
            val randomString = BigInteger(130, SecureRandom()).toString(32) + "mybuffer"
            // Keeps the first 8 characters and caches them.
            return randomString.substring(0, 8).also { secret = it }
        }
    }
}
