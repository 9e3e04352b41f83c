/*
 * Edits a Track by loading it through TrackLiveData and saving builder changes back through the
 * same repository. User data comes from a UserLiveData instance that is started on first access
 * and can be reloaded or updated. On clear, the user data is saved immediately if it holds a
 * value. applyPathMetrics rebuilds the path from its original and writes path, point, bbox and
 * metrics in one form edit.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.detail.OoiDetailViewModel
import app.detail.TrackLiveData
import app.detail.UserLiveData
import app.extensions.calculatePathMetrics
import app.extensions.observeForeverOnce
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.objects.ooi.verbose.User

class TrackEditViewModel(application: Application) : EditOoiViewModel<Track, Track.Builder>(application) {

    val user: LiveData<User>
        get() {
            return userRepo ?: run {
                val liveData = UserLiveData.getInstance(getApplication())
                userRepo = liveData.apply { start() }
                liveData
            }
        }

    override fun createRepository(application: Application, id: String?, savedState: Bundle?, extras: Bundle?): OoiDetailViewModel<Track> {
        return TrackLiveData(application, id, extras)
    }

    override fun bindForm(block: (Track.Builder, Track) -> Unit) {
        // Acts on a track delivered through observeForeverOnce and skips a null one. Otherwise
        // block edits a builder made from the track, and the built result is saved.
        repositoryLiveData.observeForeverOnce(Observer { ooi ->
            ooi?.let { track ->
                with(track.newBuilder()) {
                    block(this, track)
                    repositoryLiveData.save(this.build())
                }
            }
        })
    }

    override fun prepareDetailed(current: Track): Track? {
        // A track without a path gets one with path defaults; null is returned when it already has
        // a path.
        return if (!current.hasPath()) {
            current.newBuilder().withPathDefaults(true).build()
        } else {
            null
        }
    }

    fun applyPathMetrics(): Boolean {
        repositoryLiveData.value?.run {
            path.original?.let { original ->
                val path = path
                    .newBuilder()
                    .meta(original.meta)
                    .segments(original.segments)
                    .original(original)
                    .build()

                // Inside run, the name metrics in this chain still refers to the current track's
                // metrics, so their speed is carried into the new metrics.
                val metrics = path
                    .calculatePathMetrics()
                    ?.newBuilder()
                    ?.speed(metrics.speed)
                    ?.build()

                if (metrics != null) {
                    bindForm { builder, _ ->
                        builder.point(path.point)
                        builder.path(path)
                        builder.bbox(path.bbox)
                        builder.metrics(metrics)
                    }
                    return true
                }
            }
        }
        return false
    }

    fun reloadUser() {
        userRepo?.load()
    }

    fun saveUser(updatedData: User) {
        userRepo?.update(updatedData)
    }

    private var userRepo: UserLiveData? = null

    override fun onCleared() {
        super.onCleared()
        if (userRepo?.hasValue() == true) {
            userRepo?.saveNow()
        }
        userRepo?.stop()
    }
}
