/*
 * Exposes a coroutine Job as a ListenableFuture backed by a settable future, with setResult
 * supplying the value. When the job fails, the future gets the failure's cause; when the job is
 * cancelled, the future is cancelled. Normal completion requires setResult to have already run.
 */
package app.futures

import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

class JobListenableFuture<R>(
    private val job: Job,
    private val underlying: SettableFuture<R> = SettableFuture.create(),
) : ListenableFuture<R> by underlying {
    init {
        job.invokeOnCompletion { e ->
            if (e == null) {
                require(underlying.isDone)
            } else if (e is CancellationException) {
                underlying.cancel(true)
            } else {
                underlying.setException(e.cause ?: e)
            }
        }
    }

    fun setResult(result: R) {
        underlying.set(result)
    }
}
