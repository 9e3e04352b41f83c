/*
 * Gathers the data shown for a tour: the tour itself, a related tour, the team activity durations
 * and the user's chosen duration. Each loader is created lazily, started and kept so that
 * onCleared can stop it. Loading a different id stops the previous loader before replacing it.
 * refresh re-syncs only the durations and the related tour. The selection fields hold only what
 * the selection setters put in.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.detail.OoiDetailSource
import app.detail.SyncLiveData
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.TeamActivityDuration
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Tour

class TourDetailViewModel(
    application: Application
) : AndroidViewModel(application) {

    private var teamActivityDurations: TeamActivityDurationsLiveData? = null

    private var tourLoader: TourLiveData? = null

    private var relatedTourLoader: OoiDetailSource? = null

    /**
     * Holds a pair of display name and name for the chosen duration. It starts empty.
     */
    private val selectedDuration: MutableLiveData<Pair<String, String>?> = MutableLiveData()
    /**
     * Holds the chosen duration id. Setting null clears it.
     */
    private val selectedDurationId: MutableLiveData<Long?> = MutableLiveData()

    override fun onCleared() {
        super.onCleared()

        teamActivityDurations?.stop()
        tourLoader?.stop()
        relatedTourLoader?.stop()
    }

    fun getTeamActivityDurations(): LiveData<List<TeamActivityDuration>> {
        return teamActivityDurations ?: TeamActivityDurationsLiveData(getApplication()).also {
            teamActivityDurations = it
            it.start()
        }
    }

    /**
     * When the kept source has another id, let returns null, so the elvis builds and starts a new
     * source.
     */
    fun loadRelatedTour(relatedTourId: String): LiveData<OoiDetailed> {
        return relatedTourLoader?.let {
            if (it.ooiId == relatedTourId) {
                it
            } else {
                it.stop()
                null
            }
        } ?: OoiDetailSource(getApplication(), relatedTourId).also {
            it.start()
            relatedTourLoader = it
        }
    }

    fun loadTour(tourId: String): SyncLiveData<Tour> {
        return tourLoader?.let {
            // This matches against the loaded tour's id, so until the first tour arrives the value
            // is null and any call builds a fresh loader. Example: calling loadTour("a") twice
            // before loading finishes gives two loaders, and the first one is stopped.
            if (it.value?.id == tourId) {
                it
            } else {
                it.stop()
                null
            }
        } ?: TourLiveData(tourId, getApplication()).also {
            tourLoader = it
            it.start()
        }
    }

    fun refresh() {
        teamActivityDurations?.requestSync()
        relatedTourLoader?.requestSync()
    }

    fun getSelectedDuration(): LiveData<Pair<String, String>?> = selectedDuration
    fun getSelectedDurationId(): LiveData<Long?> = selectedDurationId

    fun selectDuration(durationDisplayName: String, durationName: String) {
        // Stored with the display name first, then the name.
        selectedDuration.value = durationDisplayName to durationName
    }

    fun setSelectedDurationId(id: Long?) {
        selectedDurationId.value = id
    }

    private class TourLiveData(
        private val tourId: String,
        application: Application
    ) : SyncLiveData<Tour>(application) {

        override fun requestSync() {
            api.contents()
                .loadTour(tourId)
                .async { onTourLoaded(it) }
        }

        /**
         * Forces a cache update. requestSync above passes no caching options.
         */
        override fun refresh() {
            api.contents()
                .loadTour(
                    tourId,
                    CachingOptions.builder()
                        .policy(CachingOptions.Policy.UPDATE)
                        .maxStale(-1)
                        .build()
                )
                .async { onTourRefreshed(it) }
        }

        private fun onTourLoaded(tour: Tour?) {
            value = tour
        }

        private fun onTourRefreshed(tour: Tour?) {
            value = tour
        }

    }

    private class TeamActivityDurationsLiveData(
        application: Application
    ) : SyncLiveData<List<TeamActivityDuration>>(application, null) {

        override fun requestSync() {
            // Loads the durations with only maxStale set on the caching options.
            api.platformData()
                .loadTeamActivityDurations(
                    CachingOptions.builder()
                        .maxStale(86400)
                        .build()
                )
                .async { onDurationsLoaded(it) }
        }

        private fun onDurationsLoaded(durations: List<TeamActivityDuration>?) {
            value = durations
        }

    }

}
