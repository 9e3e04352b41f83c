/*
 * Wraps a request that produces T and maps its result to V through the abstract toResult; cancel
 * and the sync, callback and suspend result paths all delegate to the wrapped request.
 */
package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.ResultListener
import java.io.IOException

@Suppress("DeprecatedCallableAddReplaceWith")
public abstract class TransformResultRequest<T, V>(
    private val request: @JvmSuppressWildcards BaseRequest<T>
) : BaseRequest<V> {

    abstract fun toResult(result: Result<T>): Result<V>

    override fun cancel() {
        request.cancel()
    }

    /**
     * ApiException and IOException thrown by toResult become a failed Result instead of escaping;
     * any other exception still propagates to the caller.
     */
    private fun toResultCatching(value: Result<T>): Result<V> {
        return try {
            toResult(value)
        } catch (apiException: ApiException) {
            Result.failure(apiException)
        } catch (ioException: IOException) {
            Result.failure(ioException)
        }
    }

    override fun syncResult(): Result<V> {
        return toResultCatching(request.syncResult())
    }

    override fun asyncResult(listener: ResultListener<Result<V>>?) {
        request.asyncResult { listener?.onResult(toResultCatching(it)) }
    }

    override suspend fun asyncResult(): Result<V> {
        return toResultCatching(request.asyncResult())
    }
}
