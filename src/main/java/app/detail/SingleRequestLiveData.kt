package app.detail

import android.app.Application
import android.content.IntentFilter

/** A [BroadcastLiveData] that loads with one request and, by default, listens for no broadcast. */
abstract class SingleRequestLiveData<T>(application: Application, intentFilters: Array<out IntentFilter>? = null) :
    BroadcastLiveData<T>(application, intentFilters)
