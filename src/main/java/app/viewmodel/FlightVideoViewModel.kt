/*
 * Backs a flight video screen. It loads one ooi and the list of available audio tracks, and keeps
 * a chosen music name and id that setMusic also writes through ListUtils. It can publish a loaded
 * track or tour and request flight video creation. Loads start on first call and are cached in
 * fields, so repeated load calls return the same live data. Publishing updates the repository,
 * runs a user-triggered sync and reports the outcome through the status live data, which
 * clearStatus resets. onCleared stops the sources and cancels the client.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncTrigger
import com.zendelix.sdk.objects.ooi.MediaValue
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.objects.project.FlightVideoCreationResponse
import com.zendelix.showcase.modules.ListUtils
import app.detail.OoiDetailSource
import app.detail.SyncLiveData
import app.extensions.requestSync
import app.extensions.MetaBuilderHelper

class FlightVideoViewModel(application: Application) : AndroidViewModel(application) {

    private val client = OAX(application)

    private var ooiLiveData: OoiDetailSource? = null
    private var audioLiveData: SyncLiveData<List<MediaValue>>? = null

    /**
     * Seeded from the name and id that ListUtils returns; the id may be null.
     */
    private val musicLiveData = MutableLiveData<Pair<String, String?>>(
        ListUtils.getMusicName(application) to ListUtils.getMusicId(application)
    )

    private val flightVideosLiveData = MutableLiveData<List<FlightVideoCreationResponse>?>(null)

    /**
     * Null means no publish outcome to show. The publish callbacks set ERROR or SUCCESS, and
     * clearStatus sets it back to null.
     */
    private val statusLiveData = MutableLiveData<SyncStatus?>(null)

    enum class SyncStatus {
        ERROR, SUCCESS
    }

    /**
     * Stops and forgets the current ooi source, so the next loadOoi call builds a fresh one
     * instead of returning the cached one.
     */
    fun clearOoiSource() {
        ooiLiveData?.stop()
        ooiLiveData = null
    }

    /**
     * Updates the observed pair and writes both name and id through a new ListUtils instance; a
     * null id is stored as given.
     */
    fun setMusic(musicDisplayName: String, id: String?) {
        musicLiveData.value = musicDisplayName to id
        ListUtils(getApplication()).also {
            it.setMusicName(musicDisplayName)
            it.setMusicId(id)
        }
    }

    /**
     * Asks each source that has already been created to sync again; sources not yet loaded are
     * skipped.
     */
    fun refresh() {
        audioLiveData?.requestSync()
        ooiLiveData?.requestSync()
    }

    override fun onCleared() {
        super.onCleared()
        audioLiveData?.stop()
        ooiLiveData?.stop()
        client.cancel()
    }

    /**
     * Returns the cached source when one exists and ignores the given id and type. A different ooi
     * therefore loads only after clearOoiSource.
     */
    fun loadOoi(id: String, type: OoiType?): LiveData<OoiDetailed> {
        ooiLiveData?.let {
            return it
        }

        val local = OoiDetailSource(getApplication(), id, type)
        local.start()

        ooiLiveData = local
        return local
    }

    fun loadAudios(): LiveData<List<MediaValue>> {
        audioLiveData?.let { return it }

        val result = object : SyncLiveData<List<MediaValue>>(getApplication(), null) {
            override fun requestSync() {
                api.platformData().loadFlightVideoAudios(
                    CachingOptions.builder().maxStale(24 * 60 * 60).build()
                ).async { value = it }
            }
        }

        audioLiveData = result
        result.start()

        return result
    }

    /**
     * Works on whatever the ooi source currently holds. A Track is checked first, then a Tour;
     * each gets a copy of its meta with workflow set to PUBLISHED. No loaded value, or any other
     * type, does nothing.
     */
    fun publishOoi() {
        val repo = RepositoryManager.instance(getApplication())

        (ooiLiveData?.value as? Track)?.let { track ->
            val publishedTrack = track.newBuilder()
                .meta(MetaBuilderHelper.builderFrom(track.meta).workflow(Meta.WorkflowState.PUBLISHED).build())
                .build()

            // When tryUpdate gives null, no callback is registered and the status stays as it was.
            repo.tracks.tryUpdate(publishedTrack)?.async { result ->
                onTrackUpdated(repo, result)
            }

            return
        }

        (ooiLiveData?.value as? Tour)?.let { tour ->
            val publishedTour = tour.newBuilder()
                .meta(MetaBuilderHelper.builderFrom(tour.meta).workflow(Meta.WorkflowState.PUBLISHED).build())
                .build()

            repo.tours.tryUpdate(publishedTour)?.async { result ->
                onTourUpdated(repo, result)
            }

            return
        }
    }

    /**
     * A null update result marks ERROR without syncing. Otherwise only the tours repository is
     * synced, and its error decides between ERROR and SUCCESS.
     */
    private fun onTourUpdated(manager: RepositoryManager, result: Tour?) {
        if (result == null) {
            statusLiveData.value = SyncStatus.ERROR
            return
        }

        requestSync(
            repositoryManager = manager,
            syncTrigger = SyncTrigger.USER,
            repositoriesToSync = Repository.Type.TOURS
        ) { error ->
            statusLiveData.value =
                if (error != null) {
                    SyncStatus.ERROR
                } else {
                    SyncStatus.SUCCESS
                }
        }
    }

    /**
     * Same flow as onTourUpdated, but it syncs the tracks repository.
     */
    private fun onTrackUpdated(manager: RepositoryManager, result: Track?) {
        if (result == null) {
            statusLiveData.value = SyncStatus.ERROR
            return
        }

        requestSync(
            repositoryManager = manager,
            syncTrigger = SyncTrigger.USER,
            repositoriesToSync = Repository.Type.TRACKS
        ) { error ->
            statusLiveData.value =
                if (error != null) {
                    SyncStatus.ERROR
                } else {
                    SyncStatus.SUCCESS
                }
        }
    }

    fun getStatus(): LiveData<SyncStatus?> = statusLiveData

    fun clearStatus() {
        statusLiveData.value = null
    }

    fun getMusic(): LiveData<Pair<String, String?>> = musicLiveData

    /**
     * Only persists the flag through ListUtils; no live data here changes.
     */
    fun setVideoMuted(isChecked: Boolean) {
        val instance = ListUtils(getApplication())
        instance.setVideoMuted(isChecked)
    }

    fun setAudioMuted(isChecked: Boolean) {
        ListUtils(getApplication()).also {
            it.setAudioMuted(isChecked)
        }
    }

    /**
     * When the call completes, the returned list, or null, replaces the flight videos value. No
     * separate error status is set.
     */
    fun requestFlightVideo(
        ooiId: String,
        ooiType: String,
        musicId: String?,
        useAudio: Boolean,
        useMusic: Boolean,
        useVideo: Boolean
    ) {
        client.projectX().requestFlightVideoCreation(
            ooiId, ooiType, musicId, useAudio, useMusic, useVideo
        ).async {
            setFlightVideos(it)
        }
    }

    private fun setFlightVideos(list: List<FlightVideoCreationResponse>?) {
        flightVideosLiveData.value = list
    }

    fun getFlightVideos(): LiveData<List<FlightVideoCreationResponse>?> = flightVideosLiveData

    fun clearFlightVideos() {
        flightVideosLiveData.value = null
    }
}
