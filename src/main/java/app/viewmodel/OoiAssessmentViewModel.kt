/*
 * Exposes a live label-and-rating assessment for one OOI, read from the comments repository. It is
 * refreshed whenever comments are created, updated or deleted, or the sync manager resets.
 * loadAssessment keeps at most one running query, keyed by OOI id, in pendingQuery. onCleared
 * stops that query when the view model goes away.
 */
package app.viewmodel

import com.zendelix.sdk.api.sync.getAssessmentFor
import com.zendelix.sdk.api.Block
import android.app.Application
import android.content.IntentFilter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager

class OoiAssessmentViewModel(application: Application) : AndroidViewModel(application) {

    class Assessment(
        val label: String?,
        val rating: Double?,
    )

    private var pendingQuery: Pair<String, SyncLiveData<Assessment>>? = null

    override fun onCleared() {
        super.onCleared()

        pendingQuery?.second?.stop()
    }

    fun loadAssessment(ooiId: String): LiveData<Assessment> {
        // Asking again for the same id returns the running live data; a different id stops the old
        // one before a new one replaces it.
        pendingQuery?.let {
            if (it.first == ooiId) {
                return it.second
            }

            it.second.stop()
        }

        val application = getApplication<Application>()

        // The "*" argument subscribes to comment changes on every object, not only this OOI, so
        // any comment change triggers a refresh.
        val filters = arrayOf(
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
            Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.COMMENTS, "*"),
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.COMMENTS, "*"),
            Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.COMMENTS, "*")
        )

        val liveData = object : SyncLiveData<Assessment>(application, filters) {
            // The lookup is wrapped in a Block and its result arrives in the async callback; a
            // null pair yields an Assessment whose label and rating are both null.
            override fun requestSync() {
                api
                    .util()
                    .block(Block {
                        RepositoryManager
                            .instance(this@OoiAssessmentViewModel.getApplication())
                            .comments
                            .getAssessmentFor(ooiId)
                    })
                    .async { pair ->
                        value = Assessment(pair?.first, pair?.second)
                    }
            }
        }
        // Started before it is cached, so a later call for the same id gets an already active
        // query.
        liveData.start()

        pendingQuery = Pair(ooiId, liveData)
        return liveData
    }
}
