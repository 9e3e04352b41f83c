/*
 * Wraps a UserLiveData for the current user: getUserLiveData fetches and starts it once, and
 * before that call the edit methods do nothing or return false. Each edit runs in a callback
 * handed to observeForeverOnce on that live data. On clear, unsaved changes are saved before the
 * live data stops.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.UserLiveData
import app.extensions.observeForeverOnce
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * Gives access to the current user's [UserLiveData] and edits the user's images.
 */
class UserImageViewModel(application: Application) : AndroidViewModel(application) {

    private var userRepository: UserLiveData? = null

    override fun onCleared() {
        super.onCleared()
        // The save runs only when hasUnsavedChanges reports pending edits, and before stop.
        userRepository?.takeIf { it.hasUnsavedChanges() }?.saveNow()
        userRepository?.stop()
    }

    fun getUserLiveData(): LiveData<User> {
        if (userRepository != null) {
            return userRepository!!
        }

        userRepository = UserLiveData.getInstance(getApplication())
        userRepository!!.start()
        return userRepository!!
    }

    fun reset() {
        userRepository?.load()
    }

    fun removeImage(image: Image): Boolean {
        return userRepository?.removeImage(image) ?: false
    }

    fun addImage(image: Image): Boolean {
        return userRepository?.addImage2(image) ?: false
    }

    /**
     * block gets a builder from the current user as receiver and that user as argument; the built
     * user goes to update. A null user skips the edit.
     */
    fun updateUser(block: User.Builder.(User) -> Unit) {
        userRepository?.run {
            observeForeverOnce { user ->
                if (user == null) return@observeForeverOnce

                user.newBuilder()
                    .run {
                        block(user)
                        build()
                    }
                    .also {
                        userRepository?.update(it)
                    }
            }
        }
    }

    /**
     * The observed user is unused; the callback only delays applyImage until observeForeverOnce
     * calls it.
     */
    fun addUserImage(image: Image) {
        userRepository?.run {
            observeForeverOnce { user ->
                userRepository?.applyImage(image)
            }
        }
    }

    /**
     * callback never runs if getUserLiveData has not been called yet.
     */
    fun loadImageForUri(uri: String, callback: (Image?) -> Unit) {
        userRepository?.run {
            observeForeverOnce { user ->
                callback.invoke(userRepository?.createImage(uri))
            }
        }
    }
}
