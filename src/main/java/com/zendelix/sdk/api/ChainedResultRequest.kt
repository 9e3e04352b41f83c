package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.ResultListener
import java.io.IOException

/**
 * A requests that takes the result of an earlier request and launches another request, producing the result of the later.
 *
 * @param V The resulting type
 * @param T The type of the earlier result
 * @property request The request to launch first.
 */
public abstract class ChainedResultRequest<T, V> internal constructor(
    public val request: BaseRequest<T>
) : BaseRequest<V> {
    /**
     * Set once the first request has finished, so cancel() can reach the follow-up. It stays null
     * until then.
     */
    private var chainedRequest: BaseRequest<V>? = null

    /**
     * Creates the follow-up request from the result of [request].
     */
    public abstract fun withResult(result: Result<T>): BaseRequest<V>

    /**
     * ApiException and IOException from withResult become a failed request instead of escaping.
     * Other exceptions propagate.
     */
    private fun withResultCatching(result: Result<T>): BaseRequest<V> {
        return try {
            withResult(result)
        } catch (apiEx: ApiException) {
            ResultRequest(apiEx)
        } catch (ioEx: IOException) {
            ResultRequest(ioEx)
        }
    }

    override suspend fun asyncResult(): Result<V> {
        val requestWithResult = withResultCatching(request.asyncResult())
        chainedRequest = requestWithResult
        return requestWithResult.asyncResult()
    }

    override fun syncResult(): Result<V> {
        val requestWithResult = withResultCatching(request.syncResult())
        chainedRequest = requestWithResult
        return requestWithResult.syncResult()
    }

    override fun asyncResult(listener: ResultListener<Result<V>>?) {
        // The follow-up is built and started inside the first request's callback, so the listener
        // fires once, after both have run.
        request.asyncResult { result ->
            val requestWithResult = withResultCatching(result)
            chainedRequest = requestWithResult
            requestWithResult.asyncResult(listener)
        }
    }

    /**
     * Before the first request completes, only it can be cancelled, because no follow-up exists
     * yet.
     */
    override fun cancel() {
        request.cancel()
        chainedRequest?.cancel()
    }
}
