package app.detail

import android.app.Application
import android.content.IntentFilter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * A LiveData that combines multiple sources and forwards start, stop and sync calls to those
 * sources that are [SyncLiveData]s.
 */
open class CompositeLiveData<T>(application: Application, filters: Array<out IntentFilter>? = null) : SyncLiveData<T>(application, filters) {

    /**
     * Kept alongside the mediator so start, stop, loadSources and refreshSources can reach the
     * sources. Only SyncLiveData entries react to them.
     */
    private val sources = ArrayList<LiveData<*>>()
    private var dispatchEnabled = true

    /**
     * Observers attach to the mediator, not to this object. When the mediator gains or loses
     * observers it calls onActive/onInactive here with dispatchEnabled off, so subclass overrides
     * run without being forwarded back into the mediator.
     */
    private val mediator = ActiveStateLiveData<T> { active ->
        dispatchEnabled = false
        if (active) onActive() else onInactive()
        dispatchEnabled = true
    }

    /**
     * The composite loads nothing itself. loadSources() asks each SyncLiveData source instead.
     */
    override fun requestSync() {}

    override fun getValue(): T? = mediator.value

    /**
     * Writes go to both this LiveData and the mediator, while reads and observers use only the
     * mediator.
     */
    override fun setValue(value: T?) {
        super.setValue(value)
        mediator.setValue(value)
    }

    override fun hasActiveObservers(): Boolean = mediator.hasActiveObservers()

    override fun hasObservers(): Boolean = mediator.hasObservers()

    override fun onActive() {
        if (dispatchEnabled) {
            mediator.callOnActive()
        }
    }

    override fun onInactive() {
        if (dispatchEnabled) {
            mediator.callOnInactive()
        }
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        mediator.observe(owner, observer)
    }

    override fun observeForever(observer: Observer<in T>) {
        mediator.observeForever(observer)
    }

    override fun removeObserver(observer: Observer<in T>) {
        mediator.removeObserver(observer)
    }

    override fun removeObservers(owner: LifecycleOwner) {
        mediator.removeObservers(owner)
    }

    override fun postValue(value: T?) {
        super.postValue(value)
        mediator.postValue(value)
    }

    override fun start() {
        for (liveData in sources) {
            (liveData as? SyncLiveData<*>)?.start()
        }
    }

    override fun stop() {
        for (liveData in sources) {
            (liveData as? SyncLiveData<*>)?.stop()
        }
    }

    //region Public interface redirection

    /**
     * Adds the specified [LiveData] as a source. [onChanged] will be called whenever the
     * data of the source passed changes.
     *
     * @param source    the [LiveData] to listen to
     * @param onChanged the callback to use for this source
     * @param S         the type of data held by `source`
     */
    fun <S> addSource(source: LiveData<S>, onChanged: (S)->Unit) {
        // The source list only drives start, stop, loadSources and refreshSources. Change
        // notifications come through the mediator.
        mediator.addSource(source, Observer(onChanged))
        sources.add(source)
    }

    /**
     * Removes a source. The source won't be able to trigger `onChanged` anymore.
     *
     * @param source The source to stop listening to.
     * @param S      The type of data held by `source`
     */
    fun <S> removeSource(source: LiveData<S>) {
        mediator.removeSource(source)
        sources.remove(source)
    }

    fun loadSources() {
        for (liveData in sources) {
            (liveData as? SyncLiveData<*>)?.requestSync()
        }
    }

    fun refreshSources() {
        for (liveData in sources) {
            (liveData as? SyncLiveData<*>)?.refresh()
        }
    }

    //endregion
}
