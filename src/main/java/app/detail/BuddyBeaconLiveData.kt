package app.detail

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.CommunityResultCompat
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage

/**
 *  Handles registration to synchronization broadcasts and initiates the creation
 *  of a running sync job by calling [RepositoryManager.requestSync].
 *
 * @param beaconId The id of the beacon whose broadcasts are observed.
 */
class BuddyBeaconLiveData(
    application: Application,
    val beaconId: String,
    val buddyId: String,
) : SyncLiveData<BuddyBeaconMessage>(application, buildFilters(beaconId)) {

    private var pendingRequest: BaseRequest<CommunityResultCompat<List<BuddyBeaconMessage>>>? = null

    override fun onBroadcast(intent: Intent) {
        // The previous fetch is cancelled before its field is replaced, so it is not left running
        // beside the new one.
        pendingRequest?.cancel()
        pendingRequest = api.buddyBeacon()
            .fetchLocationHistory(listOf(buddyId))
        pendingRequest?.async {
            // The value is null when the result or its data is null. setValue(null) then marks
            // isValueSet but not hasNonNullValue().
            val value = it?.data?.let { data ->
                data.firstOrNull()
            }
            setValue(value)
        }
    }

    companion object {
        /**
         *  Add intent filters for sync manager resets and for updates and deletion
         *  of the given [beaconId].
         */
        private fun buildFilters(beaconId: String): Array<IntentFilter> {
            // The filters are keyed by beaconId, while buddyId is used only for the history fetch.
            return arrayOf(
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.BUDDY_BEACON, beaconId),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.BUDDY_BEACON, beaconId)
            )
        }
    }

    /**
     * This requests a sync of the whole BUDDY_BEACON type, not just this beacon. Its outcome
     * reaches onBroadcast only through the filters above.
     */
    override fun requestSync() {
        RepositoryManager.instance(application).requestSync(Repository.Type.BUDDY_BEACON)
    }

}
