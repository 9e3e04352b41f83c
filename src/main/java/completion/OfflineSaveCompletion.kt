package completion

import android.app.Activity
import app.detail.OfflineMapsLiveData

/** What follows a finished offline save: the lists of offline maps read the saved maps again. */
object OfflineSaveCompletion {

    @JvmStatic
    fun onSaveSucceeded(activity: Activity?) {
        activity ?: return
        OfflineMapsLiveData.getInstanceFromContext(activity)?.reloadOfflineMaps()
    }
}
