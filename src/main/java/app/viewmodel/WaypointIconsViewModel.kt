/*
 * Fetches the waypoint icons through a loader that is created and started on the first getIcons
 * call and reused afterwards. refresh re-syncs only once the loader exists.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.objects.ooi.WaypointIcon

/**
 * An [AndroidViewModel] for fetching the waypoint icons.
 */
class WaypointIconsViewModel(application: Application) : AndroidViewModel(application) {

    private var iconsSource: SyncLiveData<List<WaypointIcon>>? = null

    override fun onCleared() {
        super.onCleared()
        iconsSource?.stop()
    }

    fun getIcons(): LiveData<List<WaypointIcon>> {
        iconsSource?.let { return it }
        return WaypointIconsLoader(getApplication()).also { iconsSource = it }.also { it.start() }
    }

    fun refresh() {
        iconsSource?.requestSync()
    }

    private class WaypointIconsLoader(application: Application) : SyncLiveData<List<WaypointIcon>>(application, null) {
        /**
         * Loads the icons from the platform data API and stores the list as received, so a null
         * result reaches observers as null.
         */
        override fun requestSync() {
            api
                .platformData()
                .loadWaypointIcons()
                .async { icons ->
                    postIcons(icons)
                }
        }

        private fun postIcons(icons: List<WaypointIcon>?) {
            this.value = icons
        }
    }
}
