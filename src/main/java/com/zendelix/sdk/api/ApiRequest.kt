package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.coroutine.ObjectParser
import com.zendelix.sdk.api.coroutine.RequestDelegate
import com.zendelix.sdk.api.coroutine.RequestOperation
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Runs a list of requests in parallel and combines their results into one list.
 */

internal class ApiRequest<T : Any, out V : ApiResponse<T>>(
    private val baseApi: BaseApi,
    private val httpClient: OkHttpClient,
    private val requests: List<Request>,
    private val requestDelegate: RequestDelegate?,
    private val cachingOptions: CachingOptions,
    private val objectParser: ObjectParser<V>
) : BaseRequest<List<T>> {

    /**
     * A child of oa.job, so cancelling oa also cancels this request. cancel() stops only this job,
     * not the parent. A supervisor, so a failed part leaves the failure to asyncResult rather than
     * cancelling the whole request.
     */
    private val job: CompletableJob = SupervisorJob(parent = baseApi.oa.job)

    /**
     * Runs all requests in parallel and returns their flattened results, or the first API or IO failure.
     */
    override suspend fun asyncResult(): Result<List<T>> {
        // An empty request list succeeds at once without starting any coroutine.
        if (requests.isEmpty()) return Result.success(emptyList())
        return try {
            val r = requests.map { singleRequest ->
                baseApi.oa.async(job + baseApi.oa.workDispatcher, start = CoroutineStart.LAZY) {
                    RequestOperation(
                        httpClient = httpClient,
                        requestDelegate = requestDelegate,
                        request = singleRequest,
                        cachingOptions = cachingOptions,
                        objectParser = objectParser
                    ).execute().getOrThrow()
                }
            }.awaitAll().flatten()
            Result.success(r)
        } catch (e: ApiException) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(e)
        }
    }

    /**
     * Blocks the calling thread until the result is available. This method performs network requests
     * and should not be called on the main thread.
     */
    override fun syncResult(): Result<List<T>> = try {
        // Runs inside job, so cancel() from another thread ends the wait with a
        // CancellationException.
        runBlocking(job + baseApi.oa.workDispatcher) { asyncResult() }
    } catch (e: CancellationException) {
        Result.failure(e)
    } catch (e: InterruptedException) {
        Result.failure(e)
    }

    override fun asyncResult(listener: ResultListener<Result<List<T>>>?) {
        baseApi.oa.launch(job + baseApi.oa.responseDispatcher) {
            try {
                // With a null listener, asyncResult() is never evaluated, so no request is sent.
                listener?.onResult(asyncResult()) ?: return@launch
            } catch (cancellationException: CancellationException) {
                listener?.onResult(Result.failure(cancellationException))
            } catch (interruptedException: InterruptedException) {
                listener?.onResult(Result.failure(interruptedException))
            }
        }
    }

    override fun cancel() {
        job.cancel()
    }
}
