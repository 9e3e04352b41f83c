package login

import android.content.Context
import android.os.Looper
import com.zendelix.sdk.api.sync.RepositoryManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Readies the account data before the sign-in shows: the repositories that a sign-in syncs into are open. */
object LoginSupport {

    private const val TIMEOUT_SECONDS = 10L

    /** Opens the repositories and, off the main thread, waits (at most ten seconds) until they are open. */
    @JvmStatic
    fun initialize(context: Context) {
        val opened = CountDownLatch(1)
        RepositoryManager.instance(context).waitFullyInitialized { opened.countDown() }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            opened.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        }
    }
}
