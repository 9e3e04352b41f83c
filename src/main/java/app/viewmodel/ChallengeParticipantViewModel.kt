/*
 * Turns saved arguments into a participant pager for one challenge; the base view model asks
 * hasValidArguments and createDataSource, and both are keyed on the "ooi_id" string.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import app.detail.ChallengeParticipantsPager
import app.detail.PagerLiveData

class ChallengeParticipantViewModel(application: Application) :
    ChallengeViewModel2<ChallengeParticipant>(application) {

    override fun createDataSource(savedInstanceState: Bundle?): PagerLiveData<ChallengeParticipant>? {
        // Without an "ooi_id" no pager is built and null comes back. The "show_preview" flag
        // defaults to false when absent.
        val challengeId = savedInstanceState?.getString("ooi_id") ?: return null
        val withPreviews = savedInstanceState.getBoolean("show_preview", false)
        return ChallengeParticipantsPager(
            getApplication(), 30, challengeId, withPreviews
        )
    }

    override fun hasValidArguments(savedInstanceState: Bundle?): Boolean =
        savedInstanceState?.getString("ooi_id") != null

}
