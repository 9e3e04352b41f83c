@file:JvmName("LiveDataKt")

package app.extensions

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Batches [LiveData] updates: after an update arrives, waits [delayMillis] and then delivers
 * the latest value.
 *
 * [Observer.onChanged] is triggered only if [lifecycleOwner] is still at least in the lifecycle
 * state it had when the update arrived.
 */
fun <T> LiveData<T>.observeBatched(lifecycleOwner: LifecycleOwner, delayMillis: Long, observer: Observer<T>) {
  val liveData = this
  observe(lifecycleOwner, object : Observer<T> {
    val handler = Handler(Looper.getMainLooper())

    // Updates arriving while a delivery is pending are dropped, so only the first one starts a
    // timer.
    var isPending = false

    override fun onChanged(value: T) {
      if (!isPending) {
        isPending = true

        // Just grab the current value - doesn't matter if it changes during the delay
        val triggerExecuted = { isPending = false; @Suppress("UNCHECKED_CAST") observer.onChanged(liveData.value as T) }

        // The state is captured when the update arrives. If the owner drops below it before the
        // delay ends, delivery is skipped but isPending is still cleared so later updates can
        // schedule again.
        val currentState = lifecycleOwner.lifecycle.currentState

        handler.postDelayed({
          // Only trigger the observer if the owner is still at least in the captured state
          if (lifecycleOwner.lifecycle.currentState.isAtLeast(currentState)) triggerExecuted()
          else isPending = false
        }, delayMillis)
      }
    }
  })
}

/**
 * Observes this [LiveData] and triggers the specified [observer] once only.
 */
fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
  val liveData = this
  observe(lifecycleOwner, object : Observer<T> {
    override fun onChanged(value: T) {
      observer.onChanged(value)
      // Removed after the callback returns, so the observer sees exactly one value unless it
      // throws.
      liveData.removeObserver(this)
    }
  })
}

/**
 * Observes this [LiveData] forever and triggers the specified [observer] once only.
 */
fun <T> LiveData<T>.observeForeverOnce(observer: Observer<T>) {
  val liveData = this
  observeForever(object : Observer<T> {
    override fun onChanged(value: T) {
      observer.onChanged(value)
      // Removed after the first value; until then this observer keeps the LiveData referenced
      // regardless of any lifecycle.
      liveData.removeObserver(this)
    }
  })
}

/**
 * Observes this [LiveData] and passes only non-null values to [observer].
 */
fun <T> LiveData<T>.observeNonNull(lifecycleOwner: LifecycleOwner, observer: (T & Any) -> Unit) {
  observe(lifecycleOwner) { value -> if (value != null) observer(value) }
}
