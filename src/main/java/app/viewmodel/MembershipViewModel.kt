/*
 * Holds one lazily created live data for the membership answer; it is started on the first
 * getMembershipAnswer call, reused afterwards and stopped in onCleared.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.objects.community.MembershipAnswer

class MembershipViewModel(application: Application) : AndroidViewModel(application) {

    private var membershipAnswer: SyncLiveData<MembershipAnswer?>? = null

    /**
     * Passes no intent filters to SyncLiveData.
     */
    class MembershipLiveData(application: Application) :
        SyncLiveData<MembershipAnswer?>(application, null) {

        /**
         * Loads the membership answer into the live data object.
         */
        override fun requestSync() {
            api.community().membership().membership()
                .async { answer -> value = answer }
        }
    }

    /**
     * Later calls return the same started instance.
     */
    fun getMembershipAnswer(): LiveData<MembershipAnswer?> {
       membershipAnswer?.let { return it }
        val liveData = MembershipLiveData(getApplication())
        membershipAnswer = liveData
        liveData.start()
        return liveData
    }



    override fun onCleared() {
        super.onCleared()

        membershipAnswer?.stop()
    }
}
