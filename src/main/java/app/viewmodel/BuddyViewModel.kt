/*
 * Keeps a buddy beacon share link and follower list, loading both from the OAX api when the view
 * model is created and exposing them as read-only LiveData. Revoke, request, add and remove calls
 * each start an async api request, and its callback writes the result back into the matching
 * MutableLiveData. A successful removal starts a second follower fetch with the UPDATE caching
 * policy, while an addition uses its returned list directly. The api instance belongs to this view
 * model, and api.cancel() is called in onCleared.
 */
package app.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.CommunityResultCompat
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.buddybeacon.Buddy

class BuddyViewModel(application: Application) : AndroidViewModel(application) {

    private val api = OAX(application)

    private var shareLink = MutableLiveData<String>(null)

    private var followers = MutableLiveData<List<Buddy>>(null)

    /**
     * Both fetches start at construction and finish independently, so either LiveData may be
     * filled first.
     */
    init {
        api.buddyBeacon().fetchShareLink().async(::onShareLinkFetched)
        api.buddyBeacon().fetchFollowersList().async(::onFollowersFetched)
    }

    fun getShareLink(): LiveData<String> {
        return shareLink
    }

    fun revokeShareLink() {
        api.buddyBeacon().revokeShareLink().async(::onShareLinkRevoked)
    }

    fun requestShareLink() {
        api.buddyBeacon().requestShareLink().async(::onShareLinkRequested)
    }

    fun getFollowers(): LiveData<List<Buddy>> {
        return followers
    }

    /**
     * An empty list returns before any request and leaves followers unchanged; addFollowers does
     * the same.
     */
    fun removeFollowers(userIds: List<String>) {
        if (userIds.isEmpty()) {
            return
        }

        api.buddyBeacon().removeFollowers(userIds).async(::onFollowersRemoved)
    }

    fun addFollowers(userIds: List<String>) {
        if (userIds.isEmpty()) {
            return
        }

        api.buddyBeacon().addFollowers(userIds).async(::onFollowersAdded)
    }

    override fun onCleared() {
        super.onCleared()
        api.cancel()
    }

    private fun onShareLinkFetched(result: CommunityResultCompat<String>?) {
        shareLink.value = result?.data
    }

    private fun onShareLinkRevoked(result: CommunityResultCompat<Boolean>?) {
        // Counts as revoked only when result and data are non-null and data is true. Otherwise the
        // link is kept and the toast text comes from result?.error.toString(), which reads "null"
        // when result is null.
        val isRevoked = result != null && result.data != null && result.data!!
        if (isRevoked) {
            shareLink.value = null
        } else {
            Toast.makeText(getApplication(), result?.error.toString(), Toast.LENGTH_LONG).show()
        }
    }

    private fun onShareLinkRequested(result: CommunityResultCompat<String>?) {
        shareLink.value = result?.data
    }

    private fun onFollowersFetched(result: CommunityResultCompat<List<Buddy>>?) {
        followers.value = result?.data
    }

    private fun onFollowersRemoved(result: CommunityResultCompat<Boolean>?) {
        // A removal only reports true or false, so the list is fetched again rather than edited
        // locally; on false or null nothing changes.
        val isRemoved = result != null && result.data != null && result.data!!
        if (isRemoved) {
            val forceRefreshOptions = CachingOptions.builder()
                    .policy(CachingOptions.Policy.UPDATE)
                    .build()
            api.buddyBeacon().fetchFollowersList(forceRefreshOptions).async(::onFollowersReloaded)
        }
    }

    private fun onFollowersAdded(result: CommunityResultCompat<List<Buddy>>?) {
        followers.value = result?.data
    }

    private fun onFollowersReloaded(result: CommunityResultCompat<List<Buddy>>?) {
        followers.value = result?.data
    }

}
