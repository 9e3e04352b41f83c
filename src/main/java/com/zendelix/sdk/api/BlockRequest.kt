/*
 * Runs a Block in a coroutine on baseApi.oa's work dispatcher and returns its value as a Result,
 * by suspending, by blocking the caller, or through a listener. The blocking and listener forms
 * both call the suspend asyncResult and also turn cancellation and interruption into failures.
 * Every coroutine started here runs under one private job, so cancel stops all of them.
 */
package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.ResultListener
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * A request that launches in another coroutine when used with the async methods or within runBlocking
 * when used with the sync methods.
 *
 * @property baseApi The base API, containing sdk and configuration.
 * @property block The function to launch.
 */
@Suppress("BlockingMethodInNonBlockingContext")
internal class BlockRequest<T> internal constructor(
    private val baseApi: BaseApi,
    private val block: Block<T>,
) : BaseRequest<T> {

    /**
     * Child of baseApi.oa.job, so cancelling that parent also cancels this request.
     */
    private val job = SupervisorJob(baseApi.oa.job)

    override suspend fun asyncResult(): Result<T> {
        return try {
            val deferred = baseApi.oa.async(
                job + baseApi.oa.workDispatcher,
                start = CoroutineStart.LAZY
            ) {
                // A null from the block is reported as NoResultException, never as a successful
                // null.
                block.get() ?: throw NoResultException("Block returned null")
            }
            // With LAZY start, the block only begins when await is called here.
            Result.success(deferred.await())
        } catch (apiEx: ApiException) {
            Result.failure(apiEx)
        } catch (ioEx: IOException) {
            Result.failure(ioEx)
        }
    }

    override fun syncResult(): Result<T> {
        @Suppress("EXPERIMENTAL_API_USAGE_ERROR")
        return try {
            runBlocking(job + baseApi.oa.workDispatcher) { asyncResult() }
        } catch (cancellationEx: CancellationException) {
            Result.failure(cancellationEx)
        } catch (interruptedEx: InterruptedException) {
            Result.failure(interruptedEx)
        }
    }

    override fun asyncResult(listener: ResultListener<Result<T>>?) {
        // The listener is invoked on responseDispatcher; with a null listener the block still
        // runs.
        baseApi.oa.launch(job + baseApi.oa.responseDispatcher) {
            try {
                listener?.onResult(asyncResult())
            } catch (cancellationEx: CancellationException) {
                listener?.onResult(Result.failure(cancellationEx))
            } catch (interruptedEx: InterruptedException) {
                listener?.onResult(Result.failure(interruptedEx))
            }
        }
    }

    override fun cancel() {
        job.cancel()
    }
}
