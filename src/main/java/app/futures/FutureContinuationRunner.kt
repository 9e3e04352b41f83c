/*
 * Blocks on the future and resumes the coroutine with its value. A cancelled future cancels the
 * coroutine, and any other failure resumes it with the throwable's cause, or with the throwable
 * itself when it has none.
 */
package app.futures

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class FutureContinuationRunner(
    private val continuation: kotlinx.coroutines.CancellableContinuation<Any?>,
    private val future: ListenableFuture<Any>,
) : Runnable {
    override fun run() {
        try {
            val result = future.get()
            continuation.resume(result)
        } catch (t: Throwable) {
            val cause = t.cause ?: t
            if (t is CancellationException) {
                continuation.cancel(cause)
            } else {
                continuation.resumeWithException(cause)
            }
        }
    }
}
