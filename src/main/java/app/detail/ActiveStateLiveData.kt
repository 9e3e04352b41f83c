/*
 * MediatorLiveData that tells its callback true on activation and false on deactivation, while
 * callOnActive and callOnInactive run the base hooks without the callback.
 */
package app.detail

import androidx.lifecycle.MediatorLiveData

class ActiveStateLiveData<T>(
        val onActiveChangedCallback: (Boolean) -> Unit
) : MediatorLiveData<T>() {

    override fun onActive() {
        super.onActive()
        onActiveChangedCallback(true)
    }

    override fun onInactive() {
        super.onInactive()
        onActiveChangedCallback(false)
    }

    fun callOnActive() {
        super.onActive()
    }

    fun callOnInactive() {
        super.onInactive()
    }

}
