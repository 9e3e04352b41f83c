package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import app.detail.SyncLiveData

class ChallengeViewModel(application: Application) : AndroidViewModel(application) {

    private var challengeData: SyncLiveData<Challenge>? = null

    override fun onCleared() {
        super.onCleared()
        challengeData?.stop()
    }

    /**
     * Creates and starts a new [SyncLiveData] using a id-based syncer and returns it. The
     * data is then available via [LiveData.observe].
     *
     * @param id the id
     * @return the live data
     */
    fun loadChallenge(id: String): LiveData<Challenge> {
        // No caching here: each call builds a fresh source, and challengeData keeps only the
        // latest one, which onCleared stops.
        val result = object : SyncLiveData<Challenge>(getApplication(), null) {
            override fun requestSync() {
                // Every sync re-fetches the same id; a null response is posted as-is.
                api.contents().loadChallenge(id).async {
                    value = it
                }
            }
        }

        challengeData?.stop()
        challengeData = result
        result.start()

        return result
    }
}
