package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.CommunityResultCompat
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.contents.DisplayOption
import com.zendelix.sdk.chain
import com.zendelix.sdk.chainOptional
import com.zendelix.sdk.chainResult
import com.zendelix.sdk.modules.community.CommunityUserModule
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.paging.IdDataProvider
import com.zendelix.sdk.paging.IndexLessIdDataProvider
import com.zendelix.sdk.paging.Pager
import java.util.Locale

/**
 * A factory for creating common [BaseRequest]s.
 */
public object RequestFactory {

    /**
     * Creates a [PageableRequest] for requests which consume Ids and returns a list of objects
     * which implement [Identifiable] interface. The class uses [ChainedRequest] internally
     * to chain [idRequest] with [pagerDataProvider].
     *
     * @param idRequest The request which produces a list of Ids.
     * @param pagerDataProvider The [Pager.DataProvider] instance
     * which fetches objects for the produced Ids.
     *
     * @return A [PageableRequest] instance.
     */
    @JvmStatic
    public fun <T : Identifiable> createChainedPagerRequest(
        idRequest: BaseRequest<List<String>>,
        pagerDataProvider: Pager.DataProvider<T>
    ): PageableRequest<T> {
        // Every Id from idRequest goes to the data provider in one request, not in blocks.
        val request = object : ChainedRequest<List<String>, List<T>>(idRequest) {
            override fun with(result: List<String>): BaseRequest<List<T>> {
                return pagerDataProvider.provideRequest(result)
            }
        }

        // maxCount and both block sizes keep their defaults. The Ids used by pager() come from
        // Pager.createIdProvider(idRequest).
        return PagerRequest(
            request = request,
            dataProvider = pagerDataProvider,
            idProvider = Pager.createIdProvider(idRequest)
        )
    }

    /**
     * Creates a [PageableRequest] for requests with the specified [maxCount] which consume Ids
     * and returns a list of objects which implement [Identifiable] interface.
     * The class uses [ChainedRequest] internally to chain [pagerIdProvider]'s
     * [request][Pager.IdProvider.provideRequest] with [pagerDataProvider].
     *
     * @param maxCount The max count of items.
     * @param pagerDataProvider The [Pager.DataProvider] instance
     * which fetches objects for the produced Ids.
     * @param pagerIdProvider The [Pager.IdProvider] instance which provides request for the Ids.
     *
     * @return A [PageableRequest] instance.
     */
    @JvmStatic
    public fun <T : Identifiable, V : IdListResponse> createChainedPagerRequest(
        maxCount: Int,
        pagerDataProvider: Pager.DataProvider<T>,
        pagerIdProvider: Pager.IdProvider<V>,
    ): PageableRequest<T> {
        // A max count of -1 falls back to requesting up to 35000 Ids
        val idRequest = pagerIdProvider.provideRequest(maxCount = if (maxCount != -1) maxCount else Constants.ID_REQUEST_MAX_SIZE, position = 0)

        // Only the ids of the id response reach the data provider. Any other fields of V are
        // dropped here.
        val chainedRequest = object : ChainedRequest<V, List<T>>(idRequest) {
            override fun with(result: V): BaseRequest<List<T>> =
                pagerDataProvider.provideRequest(result.ids)
        }

        // The raw maxCount is passed on, so a -1 still reaches the pager as -1. Only the first id
        // request uses 35000.
        return PagerRequest(
            request = chainedRequest,
            maxCount = maxCount,
            dataProvider = pagerDataProvider,
            idProvider = pagerIdProvider,
        )
    }

    /**
     * Creates request headers which carry the provided [accessToken] as bearer authorization.
     *
     * @param accessToken The access token, or null for no authorization header.
     * @return A map of header names to values.
     */
    @JvmStatic
    public fun createHeaders(accessToken: String?): Map<String, String> = mutableMapOf<String, String>().apply {
        // A null token leaves the map empty. A fixed locale keeps the header text independent of
        // the device's default locale.
        accessToken?.let { this["Authorization"] = String.format(Locale.ENGLISH, "Bearer %s", accessToken) }
    }

    /**
     * Returns a [BaseRequest] which emits the value produced by [lazyResult]
     * at the time the request's result is created.
     *
     * @param lazyResult A [Block] which produces the request's result.
     * @param T The final resulting type.
     * @return A [BaseRequest] instance.
     */
    @JvmStatic
    public fun <T : Any?> createLazyResultRequest(lazyResult: Block<T>): BaseRequest<T> =
        ResultRequest(lazyResult)

    /**
     * Creates a [PageableRequest] for requests which consume Ids and returns a list of objects
     * which implement [Identifiable] interface.
     *
     * @param ids List of Ids.
     * @param request The request which supposed to load data for the [ids].
     * @param pagerDataProvider The [Pager.DataProvider] instance
     * which provides the instance of [PageableRequest]
     *
     * @return A [PageableRequest] instance.
     */
    @JvmStatic
    public fun <T : Identifiable> createPagerRequest(
        ids: List<String>,
        request: BaseRequest<List<T>>,
        pagerDataProvider: Pager.DataProvider<T>
    ): PageableRequest<T> {
        // The results come from request as given. ids is used only by pager() to page through the
        // data.
        return PagerRequest(
            request = request,
            dataProvider = pagerDataProvider,
            idProvider = Pager.createIdProvider(ids)
        )
    }

    /**
     * Creates a [PageableRequest] for requests which consume Ids and returns a list of objects
     * which implement [Identifiable] interface.
     *
     * @param idRequestBlockSize Max count used to request the Ids.
     * @param pagerIdDataProvider The [IdDataProvider] instance provides the [BaseRequest]s
     * to request Ids and to request data for the Ids.
     *
     * @return A [PageableRequest] instance.
     */
    @JvmStatic
    public fun <T : Identifiable> createPagerRequest(
        idRequestBlockSize: Int,
        pagerIdDataProvider: IdDataProvider<T>,
    ): PageableRequest<T> {
        // A max count of -1 falls back to requesting up to 35000 Ids
        val request = pagerIdDataProvider.provideRequest(
            maxCount = if (idRequestBlockSize != -1) idRequestBlockSize else Constants.ID_REQUEST_MAX_SIZE,
            position = 0
        )
        // The first id request uses idRequestBlockSize, or 35000 for -1. Its ids then feed the
        // data request.
        val chainedRequest = object : ChainedRequest<IdListResponse, List<T>>(request) {
            override fun with(result: IdListResponse): BaseRequest<List<T>> =
                pagerIdDataProvider.provideRequest(result.ids)
        }

        // maxCount keeps the caller's value, -1 included. Paging always uses the snippet block
        // size for both ids and data, not idRequestBlockSize.
        return PagerRequest(
            request = chainedRequest,
            maxCount = idRequestBlockSize,
            idRequestBlockSize = Constants.ooiRequestBlockSize(DisplayOption.SNIPPET),
            dataRequestBlockSize = Constants.ooiRequestBlockSize(DisplayOption.SNIPPET),
            dataProvider = pagerIdDataProvider,
            idProvider = pagerIdDataProvider,
        )
    }

    /**
     * Creates a [PageableRequest] for requests which consume Ids and returns a list of objects
     * which implement [Identifiable] interface.
     *
     * @param idRequestBlockSize Max count used to request the Ids.
     * @param pagerIdDataProvider The [IndexLessIdDataProvider] instance which provides the [BaseRequest]s
     * for the list of Ids and for the data.
     *
     * @return A [PageableRequest] instance.
     */
    @JvmStatic
    public fun <T : Identifiable> createPagerRequest(
        idRequestBlockSize: Int,
        pagerIdDataProvider: IndexLessIdDataProvider<T>,
    ): PageableRequest<T> {
        // A max count of -1 falls back to requesting up to 35000 Ids
        val request = pagerIdDataProvider.provideRequest(
            maxCount = if (idRequestBlockSize != -1) idRequestBlockSize else Constants.ID_REQUEST_MAX_SIZE,
            position = 0
        )

        // Same chain as the IdDataProvider overload, with an IndexLessIdDataProvider supplying
        // both requests.
        val chainedRequest = object : ChainedRequest<IdListResponse, List<T>>(request) {
            override fun with(result: IdListResponse): BaseRequest<List<T>> =
                pagerIdDataProvider.provideRequest(result.ids)
        }

        // maxCount keeps the caller's value, -1 included. Paging always uses the snippet block
        // size for both ids and data.
        return PagerRequest(
            request = chainedRequest,
            maxCount = idRequestBlockSize,
            idRequestBlockSize = Constants.ooiRequestBlockSize(DisplayOption.SNIPPET),
            dataRequestBlockSize = Constants.ooiRequestBlockSize(DisplayOption.SNIPPET),
            dataProvider = pagerIdDataProvider,
            idProvider = pagerIdDataProvider,
        )
    }

    /**
     * Returns a [BaseRequest] instance which wraps the provided result wrapped in [Result] class.
     *
     * @param result The object which will be emitted as a result of the request.
     * @return A [BaseRequest] instance.
     */
    @JvmStatic
    public fun <T : Any?> createResultRequest(result: T): BaseRequest<T> = ResultRequest(result)

    /**
     * Returns a [BaseRequest] instance which wraps the provided result wrapped in [Result] class.
     *
     * @param throwable The throwable instance which will be emitted as a result of the request.
     * @return A [BaseRequest] instance.
     */
    @JvmStatic
    public fun <T> createResultRequest(throwable: Throwable): BaseRequest<T> = ResultRequest(throwable)

    /**
     * Returns a [BaseRequest] instance which produces a Result
     * with a [compat version][CommunityResultCompat] of the provided result.
     *
     * @param oa The [OABase] whose community user module provides the session.
     * @param requestCreator A function which uses the session to create a request.
     * @return A [BaseRequest] instance.
     */
    @JvmStatic
    public fun <T : Any> createSessionBasedRequestCompat(
        oa: OABase,
        requestCreator: (Session) -> BaseRequest<T>
    ): BaseRequest<CommunityResultCompat<T>> =
        createSessionBasedRequest(oa.community().user(), requestCreator)
            .chainResult { result ->
                CommunityResultCompat
                    .fromResult(result)
                    ?.let { createResultRequest(CommunityResultCompat<T>(it.data, it.error)) }
                    ?: createResultRequest(NoResultException())
            }

    /**
     * Returns a [BaseRequest] which creates a new request based on the current active session.
     *
     * @param oa The [OABase] whose community user module provides the session.
     * @param requestCreator A function which uses the session to create a request.
     * @return A [BaseRequest] instance.
     */
    @JvmStatic
    public fun <T : Any?> createSessionBasedRequest(
        oa: OABase,
        requestCreator: (Session) -> BaseRequest<T>
    ): BaseRequest<T> =
        createSessionBasedRequest(oa.community().user(), requestCreator)

    /**
     * Returns a [BaseRequest] which creates a new request based on the current session, if there is one.
     *
     * @param oa The [OABase] whose community user module provides the optional session.
     * @param requestCreator A function which uses the optional session to create a request.
     * @return A [BaseRequest] instance.
     */
    @JvmStatic
    public fun <T : Any?> createOptionalSessionBasedRequest(
        oa: OABase,
        requestCreator: (Session?) -> BaseRequest<T>
    ): BaseRequest<T> =
        createOptionalSessionBasedRequest(oa.community().user(), requestCreator)

    /**
     * The session comes from autoLogin(). requestCreator is applied to its result through chain.
     */
    private fun <T> createSessionBasedRequest(
        module: CommunityUserModule,
        requestCreator: (Session) -> BaseRequest<T>
    ): BaseRequest<T> =
        module.autoLogin().chain { session -> requestCreator(session) }

    /**
     * chainOptional hands requestCreator a session that may be null, so the request can run
     * without a login.
     */
    private fun <T> createOptionalSessionBasedRequest(
        module: CommunityUserModule,
        requestCreator: (Session?) -> BaseRequest<T>
    ): BaseRequest<T> =
        module.autoLogin().chainOptional { session -> requestCreator(session) }

    /**
     * Returns the first item of the provided [request] or null if [request] produced an empty list.
     * Can be useful if you expect a list with either an empty result or single result.
     *
     * @param request The request to transform.
     * @param T The item type.
     * @return A [BaseRequest] instance.
     */
    @JvmStatic
    public fun <T : Any?> createSingleResultRequest(request: BaseRequest<List<T>>): BaseRequest<T> {
        // All items after the first are dropped. For an empty list, null goes to TransformRequest,
        // which turns it into a NoResultException failure, not a null success. A failed request
        // gives "Nothing to transform".
        return object : TransformRequest<List<T>, T>(request) {
            override fun to(result: List<T>): T? {
                return if (result.isNotEmpty()) result[0] else null
            }
        }
    }

    /**
     * Results delegate to request. pager() builds paging from the providers alone and never
     * touches request.
     */
    public class PagerRequest<T : Identifiable>(
        private val request: BaseRequest<List<T>>,
        private val maxCount: Int = -1,
        private val idRequestBlockSize: Int = Constants.ooiRequestBlockSize(DisplayOption.SNIPPET),
        private val dataRequestBlockSize: Int = Constants.ooiRequestBlockSize(DisplayOption.SNIPPET),
        private val dataProvider: Pager.DataProvider<T>,
        private val idProvider: Pager.IdProvider<*>,
    ) : PageableRequest<T> {

        /**
         * Each call returns a new Pager starting at startOffset. No state is shared between
         * pagers.
         */
        override fun pager(startOffset: Int) = Pager(
            offset = startOffset,
            maxCount = maxCount,
            idRequestBlockSize = idRequestBlockSize,
            dataRequestBlockSize = dataRequestBlockSize,
            dataProvider = dataProvider,
            idProvider = idProvider
        )

        override fun asyncResult(listener: ResultListener<Result<List<T>>>?) {
            request.asyncResult(listener)
        }

        override suspend fun asyncResult(): Result<List<T>> = request.asyncResult()

        /**
         * Cancels only the wrapped request. Pagers already returned by pager() are not affected.
         */
        override fun cancel() {
            request.cancel()
        }

        override fun syncResult(): Result<List<T>> = request.syncResult()

    }

}
