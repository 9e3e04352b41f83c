/*
 * Supplies the challenges related to one OOI snippet as LiveData that is built once per ViewModel
 * and stopped when the ViewModel is cleared. loadChallenges creates an anonymous SyncLiveData
 * whose sync and refresh hooks both query the repository's challenges. The two differ only in
 * caching options, and each writes the result into the LiveData's value.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

class ChallengesViewModel(application: Application) : AndroidViewModel(application) {

    private var challenges: SyncLiveData<List<OoiDetailed>>? = null

    override fun onCleared() {
        super.onCleared()
        challenges?.stop()
    }

    fun loadChallenges(ooiSnippet: OoiSnippet): LiveData<List<OoiDetailed>> {
        // Later calls return the first LiveData unchanged, even if they pass a different snippet.
        if (challenges != null) {
            return challenges!!
        }

        challenges = object : SyncLiveData<List<OoiDetailed>>(getApplication(), null) {

            override fun requestSync() {
                findChallenges()
            }

            override fun refresh() {
                findChallenges(CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build())
            }

            private fun findChallenges(options: CachingOptions? = null) {
                RepositoryManager.instance(getApplication()).challenges.findRelatedChallenges(ooiSnippet, options).async {
                    value = it
                }
            }
        }
        challenges?.start()
        return challenges!!
    }
}
