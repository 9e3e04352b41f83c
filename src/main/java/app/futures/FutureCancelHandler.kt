/*
 * Cancels the wrapped future without interrupting it, ignoring the given cause.
 */
package app.futures

import com.google.common.util.concurrent.ListenableFuture

class FutureCancelHandler(private val future: ListenableFuture<*>) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        future.cancel(false)
    }
}
