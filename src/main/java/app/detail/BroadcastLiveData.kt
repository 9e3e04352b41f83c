package app.detail

import android.content.Intent
import android.app.Application
import android.content.IntentFilter
import com.zendelix.sdk.OAX

/**
 * A [SyncLiveData] whose subclasses [load] their value; a matching broadcast calls
 * [onIntentReceived], which loads again by default. It keeps the value before the current one.
 */
abstract class BroadcastLiveData<T>(application: Application, intentFilters: Array<out IntentFilter>?) :
    SyncLiveData<T>(application, intentFilters) {

    private var previous: T? = null

    abstract fun load()

    override fun requestSync() = load()

    override fun onBroadcast(intent: Intent) = onIntentReceived(intent)

    open fun onIntentReceived(intent: Intent) = load()

    fun oa(): OAX = api

    fun hasValue(): Boolean = isValueSet

    /** Started and listening for its broadcasts. */
    val isReady: Boolean
        get() = isStarted

    fun previousValue(): T? = previous

    override fun setValue(value: T?) {
        previous = getValue()
        super.setValue(value)
    }

    /** Sets the value on the main thread and, unlike [postValue], at once. */
    open fun save(value: T?) = setValue(value)

    fun replaceValue(value: T?) = setValue(value)

    open fun isReadOnly(): Boolean = false

    /** Called when a request this LiveData made has finished. */
    open fun onCleared() {}
}
