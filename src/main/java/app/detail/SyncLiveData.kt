package app.detail

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.sdk.OAX

/**
 *  Base class that handles [Repository] access with the help of [LiveData].
 *
 */
abstract class SyncLiveData<T>(val application: Application,
        private val intentFilters: Array<out IntentFilter>? = null) : MutableLiveData<T>() {

    val api: OAX = OAX(application)
    private val broadcastManager = LocalBroadcastManager.getInstance(application)

    private var valueSet = false
    private var nonNullSeen = false

    override fun setValue(value: T?) {
        // Any call counts, including setValue(null), so isValueSet can be true while
        // hasNonNullValue() is false.
        valueSet = true
        // This flag is sticky and never cleared: after values A then null, hasNonNullValue() stays
        // true.
        nonNullSeen = nonNullSeen || value != null

        super.setValue(value)
    }

    abstract fun requestSync()

    open fun refresh() {
        requestSync()
    }

    protected var receiver: LiveDataReceiver? = null

    /**
     *  Handle a broadcast. By default this will simply call [requestSync],
     *  override to apply further logic.
     */
    open fun onBroadcast(intent: Intent) {
        requestSync()
    }

    protected var started: Boolean = false
        private set

    val isValueSet: Boolean
        get() = valueSet

    fun hasNonNullValue(): Boolean = nonNullSeen

    val isStarted: Boolean
        get() = started

    /**
     *  Start listening for broadcasts on the current thread (usually the main thread) and
     *  initiate a sync request.
     *
     *  This method should not be called from a background thread.
     */
    open fun start() {
        // A repeated start() returns here, so it neither adds the filters again nor requests
        // another sync.
        if (started) {
            return
        } else {
            started = true
        }

        // A receiver is only needed when there is something to listen for
        if (intentFilters != null && intentFilters.isNotEmpty()) {
            // With a null or empty filter array, receiver stays null and stop() has nothing to
            // pass to the broadcast manager.
            receiver = LiveDataReceiver(this)
            intentFilters.forEach {
                receiver?.also { safeReceiver -> broadcastManager.registerReceiver(safeReceiver, it) }
            }
        }

        // A sync is requested on every first start, even when no filters were given.
        requestSync()
    }

    /**
     *  Stop listening for broadcasts.
     *
     *  This method should not be called from a background thread.
     */
    open fun stop() {
        // While observers remain, stop() does nothing and started stays true, so a later start()
        // also does nothing.
        if (started && !hasObservers()) {
            started = false

            receiver?.also { broadcastManager.unregisterReceiver(it) }

            // This cancel runs only when stop() actually leaves the started state.
            api.cancel()
        }
    }


}
