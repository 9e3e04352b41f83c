package app.detail

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * The signed-in user, app-wide (one per application): the profile in the USER_PROFILE repository
 * while the community user module has a session, else null. It loads again when the profile
 * changes locally, when a sync brings the profile (after a sign-in) and when the repositories are
 * emptied (a sign-out).
 */
class UserLiveData private constructor(application: Application) : BroadcastLiveData<User>(
    application,
    arrayOf(
        IntentFilter(ACTION_SYNC_MANAGER_RESET),
        Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.USER_PROFILE, "*"),
        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.USER_PROFILE, "*"),
    ),
) {

    private val manager = RepositoryManager.instance(application)

    private val syncListener = RepositoryManager.SyncStatusListener { _, status ->
        if (!status.isRunning && Repository.Type.USER_PROFILE in status.doneRepositories) load()
    }

    override fun load() {
        oa().community().user().canAutoLogin().async { signedIn ->
            if (signedIn != true) value = null else manager.userProfile.loadProfile().async { value = it }
        }
    }

    private var unsaved = false

    fun hasUnsavedChanges(): Boolean = unsaved

    /** Shows the edited user; [saveNow] stores it. */
    fun update(user: User) {
        value = user
        unsaved = true
    }

    fun saveNow() {
        if (unsaved) save(value)
    }

    /** Stores the user as the profile and syncs it. */
    override fun save(value: User?) {
        unsaved = false
        super.save(value)
        value?.let { manager.userProfile.update(it).async { manager.requestSync(Repository.Type.USER_PROFILE) } }
    }

    /** The user's images edited like [update]: without the image; false without a user. */
    fun removeImage(image: Image): Boolean {
        val user = value ?: return false
        update(user.newBuilder().removeImage(image).build())
        return true
    }

    /** Adds the image to the user's images; false without a user. */
    fun addImage2(image: Image): Boolean {
        val user = value ?: return false
        update(user.newBuilder().addImage(image, false).build())
        return true
    }

    /** Puts the image in place of the same one (or adds it); false without a user. */
    fun applyImage(image: Image): Boolean {
        val user = value ?: return false
        update(user.newBuilder().addImage(image, true).build())
        return true
    }

    /** A new image of the file at the URI for the signed-in user; null without one. */
    fun createImage(uri: String): Image? {
        value?.id ?: return null
        return manager.images.newItem(Bundle().apply { putString("image_uri", uri) })
    }

    override fun start() {
        if (!isStarted) manager.registerSyncStatusListener(syncListener)
        super.start()
    }

    override fun stop() {
        super.stop()
        if (!isStarted) manager.unregisterSyncStatusListener(syncListener)
    }

    companion object {
        private var instance: UserLiveData? = null

        @JvmStatic
        @Synchronized
        fun getInstance(application: Application): UserLiveData =
            instance?.takeIf { it.application === application } ?: UserLiveData(application).also { instance = it }
    }
}
