package app.detail

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * A LiveData for one-off events, such as a navigation: each value set is handed to the observers
 * once, and an observer that attaches later (for example after a rotation) does not get it again.
 */
class EventLiveData<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)
    private val version = AtomicInteger(0)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val seen = AtomicInteger(if (pending.get()) version.get() - 1 else version.get())
        super.observe(owner) { value ->
            val v = version.get()
            if (seen.getAndSet(v) != v) {
                pending.set(false)
                observer.onChanged(value)
            }
        }
    }

    override fun setValue(value: T?) {
        pending.set(true)
        version.incrementAndGet()
        super.setValue(value)
    }
}
