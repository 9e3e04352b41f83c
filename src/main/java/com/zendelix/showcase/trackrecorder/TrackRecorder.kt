package com.zendelix.showcase.trackrecorder

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import app.extensions.calculatePathMetrics
import app.extensions.toApiLocation
import app.location.LocationProvider
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.edit.InputType
import com.zendelix.sdk.objects.geojson.edit.PathMeta
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.geojson.edit.TourPath
import com.zendelix.sdk.objects.ooi.verbose.Track
import tracking.TrackingState.TrackingStatus
import util.SingletonHolder
import java.util.concurrent.Executors

/**
 * The track recorder's state, kept in its own preferences so that it outlives the app: whether a
 * recording runs (status), how (mode: plain recording, navigating a tour, or recording along a
 * tour as template, with that tour's name) and the id of the track being recorded. Listeners hear
 * every change.
 * While a recording runs, each new position of the device (the app's [LocationProvider]) is added
 * to that track, which is kept among the user's tracks.
 */
class TrackRecorder(context: Context) {

    enum class Mode {
        RECORDING,
        NAVIGATION,
        TEMPLATE,
    }

    private val application = context.applicationContext as Application
    private val preferences = preferences(context)

    val status: TrackingStatus
        get() = preferences.getString(KEY_STATUS, null)
            ?.let { name -> TrackingStatus.entries.firstOrNull { it.name == name } } ?: TrackingStatus.STOPPED

    val mode: Mode
        get() = preferences.getString(KEY_MODE, null)?.let { name -> Mode.entries.firstOrNull { it.name == name } } ?: Mode.RECORDING

    /** The track being recorded; null while stopped. */
    val recordingTrackId: String?
        get() = if (status == TrackingStatus.STOPPED) null else preferences.getString(KEY_TRACK_ID, null)

    /** The name of the tour that is navigated or recorded along; null while stopped or without a tour. */
    val tourName: String?
        get() = preferences.getString(KEY_TOUR_NAME, null)

    /** Names the tour that the running recording navigates or records along. */
    fun nameTour(name: String?) {
        if (status != TrackingStatus.STOPPED) preferences.edit().putString(KEY_TOUR_NAME, name).apply()
    }

    fun start(mode: Mode, trackId: String) {
        preferences.edit().putString(KEY_STATUS, TrackingStatus.STARTED.name).putString(KEY_MODE, mode.name)
            .putString(KEY_TRACK_ID, trackId).apply()
        follow()
    }

    /** Follows the device's position into the recorded track (again after the app was restarted). */
    fun follow() = LocationProvider.getInstance(application).observeForever(Positions.getInstance(application))

    fun pause() {
        if (status == TrackingStatus.STARTED) preferences.edit().putString(KEY_STATUS, TrackingStatus.PAUSED.name).apply()
        LocationProvider.getInstance(application).removeObserver(Positions.getInstance(application))
    }

    /**
     * Ends the recording; [onStored] then gets the id of the recorded track once all its positions
     * are stored (not called when no position was recorded).
     */
    @JvmOverloads
    fun stop(onStored: ((String) -> Unit)? = null) {
        val trackId = recordingTrackId
        preferences.edit().putString(KEY_STATUS, TrackingStatus.STOPPED.name).remove(KEY_MODE).remove(KEY_TRACK_ID).remove(KEY_TOUR_NAME).apply()
        LocationProvider.getInstance(application).removeObserver(Positions.getInstance(application))
        if (trackId == null || onStored == null) return
        writer.execute {
            if (RepositoryManager.instance(application).tracks.hasId(trackId)) Handler(Looper.getMainLooper()).post { onStored(trackId) }
        }
    }

    /** Adds each new position to the track being recorded, one after the other on [writer]. */
    private class Positions private constructor(private val application: Application) : Observer<Location?> {

        override fun onChanged(value: Location?) {
            val trackId = TrackRecorder(application).takeIf { it.status == TrackingStatus.STARTED }?.recordingTrackId
            if (value != null && trackId != null) writer.execute { add(trackId, value) }
        }

        private fun add(trackId: String, location: Location) {
            val tracks = RepositoryManager.instance(application).tracks
            val track = tracks.load(trackId)?.sync()
            val line = track?.geoJson
            val point = location.toApiLocation()
            // A position the track already ends at (heard again, or from the other provider) is not added twice.
            if (line?.joinedCoordinates()?.lastOrNull() == point) return
            val recorded = GeoJson.builder().type("LineString")
                .coordinates(line?.joinedCoordinates().orEmpty() + point)
                .timestamps(line?.joinedTimestamps().orEmpty() + location.time).build()
            val path = TourPath.builder().point(recorded.point).segments(listOf(Segment.builder().main(recorded).build()))
                .meta(PathMeta.builder().inputType(InputType.RECORDED).build()).build()
            // a new track is untitled with an empty title, as a new place is (its page names it)
            val updated = (track?.newBuilder() ?: Track.builder().id(trackId).title(""))
                .point(recorded.point).geoJson(recorded).path(path).metrics(path.calculatePathMetrics()).build()
            if (track == null) tracks.createBlocking(updated) else tracks.updateBlocking(updated)
        }

        companion object : SingletonHolder<Positions, Application>(::Positions)
    }

    companion object {
        private const val PREFERENCES = "track_recorder"
        private const val KEY_STATUS = "status"
        private const val KEY_MODE = "mode"
        private const val KEY_TRACK_ID = "track_id"
        private const val KEY_TOUR_NAME = "tour_name"
        private val writer = Executors.newSingleThreadExecutor()

        private fun preferences(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

        @JvmStatic
        fun registerListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) =
            preferences(context).registerOnSharedPreferenceChangeListener(listener)

        @JvmStatic
        fun unregisterListener(context: Context, listener: SharedPreferences.OnSharedPreferenceChangeListener) =
            preferences(context).unregisterOnSharedPreferenceChangeListener(listener)
    }
}
