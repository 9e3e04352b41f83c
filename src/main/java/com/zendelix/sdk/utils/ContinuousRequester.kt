package com.zendelix.sdk.utils

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.CanceledException

/**
 * Runs one request at a time for a stream of queries (e.g. the text typed so far): a new query
 * cancels the pending request, so only the answer of the latest query reaches the listener.
 */
abstract class ContinuousRequester<Q, T> {

    /** Receives the answer of the latest query, or its failure. */
    interface Listener<in T> {
        fun onUpdate(data: T?)

        fun onError()
    }

    private var lastQuery: Q? = null
    private var pending: BaseRequest<T>? = null

    protected abstract fun createRequest(query: Q): BaseRequest<T>

    /** False when the query asks for nothing, so no request was started. */
    protected open fun isRequestable(query: Q): Boolean = true

    fun query(query: Q, listener: Listener<in T>): Boolean = query(query, { true }, listener)

    /**
     * Starts a request for [query] if [isObsolete] says that the last query's answer no longer
     * serves (it receives the last query, null before the first); returns whether one started.
     */
    @Synchronized
    fun query(query: Q, isObsolete: (Q?) -> Boolean, listener: Listener<in T>): Boolean {
        if (!isRequestable(query) || !isObsolete(lastQuery)) return false
        cancel()
        lastQuery = query
        val request = createRequest(query)
        pending = request
        request.asyncResult { result ->
            synchronized(this) { if (pending !== request) return@asyncResult else pending = null }
            result.fold(listener::onUpdate) { if (it !is CanceledException) listener.onError() }
        }
        return true
    }

    @Synchronized
    fun cancel() {
        pending?.cancel()
        pending = null
    }
}
