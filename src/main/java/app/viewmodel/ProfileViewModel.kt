/*
 * Keeps lazily created sources for the signed-in user, profile banners, a recommendations answer
 * and one detailed object. Each getter starts its source once and returns the cached one
 * afterwards, but getOoi swaps its source whenever the id changes. Banners are rewritten so their
 * button urls carry the active session token.
 */
package app.viewmodel

import android.app.Application
import android.content.IntentFilter
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.OfflineMapsLiveData
import app.detail.OoiDetailSource
import app.detail.SyncLiveData
import app.detail.UserLiveData
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.community.incentives.ProfileBanner
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * An [AndroidViewModel] holding the signed in [User],
 * their profile banners and recommendations.
 */
class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    private var userSource: UserLiveData? = null
    private var sessionSource: OfflineMapsLiveData? = null
    private var bannersSource: SyncLiveData<List<ProfileBanner>>? = null

    private var ooiSource: OoiDetailSource? = null
    private var forYouSource: SyncLiveData<ForYouAnswer>? = null

    /**
     * ooiSource is stopped here too, as well as by getOoi with a new id or clearOoi.
     */
    override fun onCleared() {
        super.onCleared()
        ooiSource?.stop()
        userSource?.stop()
        sessionSource?.stop()
        bannersSource?.stop()
        forYouSource?.stop()
    }

    fun getUser(): LiveData<User> {
        userSource?.let { return it }
        return UserLiveData.getInstance(getApplication()).also { it.start() }.also { userSource = it }
    }

    fun getBanners(): LiveData<List<ProfileBanner>> {
        bannersSource?.let {
            return it
        }

        return BannersLoader(getApplication()).also {
            it.start()
        }.also {
            bannersSource = it
        }
    }

    fun refreshBanners() {
        bannersSource?.requestSync()
    }

    fun getOoi(id: String): LiveData<OoiDetailed> {
        // With no current source, the safe call yields null, which never equals the non-null id,
        // so a new source is built.
        if (ooiSource?.ooiId == id) {
            // Same ooi
            return ooiSource!!
        }

        // Remove the old instance, if any
        ooiSource?.stop()

        // apply starts the new source, stores it and returns it. For example, getOoi("a") followed
        // by getOoi("b") stops the source for "a" and leaves only the one for "b".
        return OoiDetailSource(getApplication(), id).apply {
            start()
            ooiSource = this
        }
    }

    fun clearOoi() {
        ooiSource?.stop()
        ooiSource = null
    }

    fun getForYou(): LiveData<ForYouAnswer> {
        forYouSource?.let {
            return it
        }

        // The loader receives filters for user-profile update broadcasts matching any id ("*") and
        // for two sync-manager reset actions.
        val intentFilters = arrayOf(
            Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.USER_PROFILE, "*"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
            IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"))

        return ForYouLoader(getApplication(), intentFilters).also {
            forYouSource = it
        }.also {
            it.start()
        }
    }

    private class ForYouLoader(
        application: Application,
        intentFilters: Array<IntentFilter>
    ) : SyncLiveData<ForYouAnswer>(application, intentFilters) {

        override fun requestSync() {
            api
                .community()
                .recommendations()
                .loadRecommendedForYou()
                .async {
                    postAnswer(it)
                }
        }

        private fun postAnswer(answer: ForYouAnswer?) {
            this.value = answer
        }
    }

    private class BannersLoader(application: Application) : SyncLiveData<List<ProfileBanner>>(application) {

        override fun requestSync() {
            api
                .communityX()
                .incentives()
                .profileBanners("3.13.11")
                .async {
                    postBanners(it)
                }
        }

        private fun postBanners(profileBanners: List<ProfileBanner>?) {
            // A null banner list becomes an empty list, so observers of banners never receive null
            // from this path.
            var banners = profileBanners ?: emptyList()
            // Runs only when a session token exists. A button url with query a=1 becomes
            // a=1&token=<session token>, while null urls and urls that already have a token are
            // left as they are.
            api.communityX().user().activeSession?.token?.let {
                // Append the session token to button urls that lack one
                banners = banners.map { banner ->
                    val buttonUri = banner.buttonUrl?.let { url -> Uri.parse(url) }?.takeIf { uri ->
                        uri.getQueryParameter("token") == null
                    }
                    if (buttonUri != null) {
                        banner.newBuilder().buttonUrl(buttonUri
                            .buildUpon()
                            .appendQueryParameter("token", it)
                            .build()
                            .toString()).build()
                    } else {
                        banner
                    }
                }
            }

            this.value = banners
        }
    }
}
