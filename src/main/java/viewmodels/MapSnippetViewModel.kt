package viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * The data behind the map's snippet sheet: the selected snippet, the details of a snippet whose
 * geometry the map draws, and the latest message of a buddy's beacon.
 */
class MapSnippetViewModel(application: Application) : AndroidViewModel(application) {

    private val oax = OAX(application)

    private val selected = MutableLiveData<OoiSnippet?>()

    /** The snippet the sheet shows, null while none is selected. */
    val selectedSnippet: LiveData<OoiSnippet?> get() = selected

    /** Records the selection that the owner's sheet shows (null: none). */
    fun observeSelectedSnippet(owner: LifecycleOwner, snippet: OoiSnippet?) {
        selected.value = snippet
    }

    /** Loads the details of the content; null when they cannot be loaded. */
    fun getSnippetDetails(id: String, type: OoiType?): LiveData<OoiDetailed?> {
        val data = MutableLiveData<OoiDetailed?>()
        oax.contents().loadOoi(id, type).async { data.postValue(it) }
        return data
    }

    /** The latest position message of the buddy in the beacon; null when there is none. */
    fun getBuddyMessages(eventId: String, buddyUserId: String): LiveData<BuddyBeaconMessage?> {
        val data = MutableLiveData<BuddyBeaconMessage?>()
        oax.buddyBeacon().fetchLastLocations(listOf(buddyUserId)).async { result ->
            data.postValue(result?.data?.firstOrNull { it.buddy?.id == buddyUserId })
        }
        return data
    }
}
