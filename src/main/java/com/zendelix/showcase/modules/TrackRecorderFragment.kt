/*
 * Shows and drives the track recording. Every read of recorder builds a new TrackRecorder on the
 * fragment's context. While started, the fragment is registered through TrackRecorder as a
 * SharedPreferences change listener and redraws its status text, tour line and buttons on each
 * change. The arguments from newInstance are used on first creation, where handleIntent may start
 * a recording at once, and again when the start button begins a fresh recording. Stopping hands a
 * track id to openEditor.
 */
package com.zendelix.showcase.modules

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.Block
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncEngine
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.trackrecorder.TrackRecorder
import dimensions.DimensionUtils
import tracking.TrackingState.TrackingStatus

/**
 * The track recorder's screen: the recording's state and the buttons to start, pause, resume and
 * stop it. Opened for a tour (navigating it or recording along it as template), by its arguments
 * or by the Record item's intent data, it records with that tour and names it by the tour's title
 * (the user's tour, else the content of that id); with autoStart the recording starts at once,
 * with discard a running one is dropped first. Stop opens the recorded track's editor at its
 * end-of-recording version.
 */
class TrackRecorderFragment : AppFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    private var statusView: TextView? = null
    private var tourView: TextView? = null
    private var startButton: Button? = null
    private var pauseButton: Button? = null
    private var stopButton: Button? = null

    /**
     * A new TrackRecorder on each read; requireContext makes it usable only while the fragment is
     * attached.
     */
    private val recorder get() = TrackRecorder(requireContext())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation, so a recreated screen does not start or discard a recording
        // again.
        if (savedInstanceState == null) arguments?.let(::handleIntent)
    }

    /**
     * Without autoStart the data is left unhandled (false). With discard, a running recording is
     * stopped without opening the editor. A new one then starts only if the recorder is stopped,
     * so without discard a running recording goes on unchanged.
     */
    override fun handleIntent(intentData: Bundle): Boolean {
        if (!intentData.getBoolean(ARG_AUTO_START)) return false
        if (intentData.getBoolean(ARG_DISCARD)) recorder.stop()
        if (recorder.status == TrackingStatus.STOPPED) start(intentData)
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = DimensionUtils.dpToPx(context, 16f)
        val toolbar = Toolbar(context).apply { setBackgroundResource(R.color.customer_colors__app_bar) }
        statusView = TextView(context).apply {
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
        }
        tourView = TextView(context).apply { gravity = Gravity.CENTER }
        startButton = Button(context).apply { setOnClickListener { onStartClicked() } }
        pauseButton = Button(context).apply {
            setText(R.string.track_recorder_pause)
            setOnClickListener { recorder.pause() }
        }
        stopButton = Button(context).apply {
            setText(R.string.track_recorder_stop)
            // stop takes openEditor as its callback, which receives a track id.
            setOnClickListener { recorder.stop(::openEditor) }
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(android.R.color.white)
            addView(toolbar)
            addView(statusView)
            addView(tourView)
            addView(startButton)
            addView(pauseButton)
            addView(stopButton)
        }
        setupToolbar(toolbar)
        setupRootView(root)
        return root
    }

    override fun onStart() {
        super.onStart()
        TrackRecorder.registerListener(requireContext(), this)
        // A running recording is followed again each time the screen becomes visible.
        if (recorder.status == TrackingStatus.STARTED) recorder.follow()
        // Draws the state once here, since the listener only reports later changes.
        showState()
    }

    override fun onStop() {
        TrackRecorder.unregisterListener(requireContext(), this)
        super.onStop()
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) = showState()

    private fun onStartClicked() {
        // A paused recording resumes in its current mode and on its current track id, getting a
        // new id only if it has none. Any other state starts a fresh recording from the arguments.
        if (recorder.status == TrackingStatus.PAUSED) {
            TrackRecorder(requireContext()).let { it.start(it.mode, it.recordingTrackId ?: newTrackId()) }
        } else {
            start()
        }
    }

    private fun start(args: Bundle? = arguments) {
        // The mode is matched by its enum name; a missing or unknown name gives RECORDING.
        val mode = args?.getString(ARG_MODE)?.let { name -> TrackRecorder.Mode.entries.firstOrNull { it.name == name } }
        // One instance is kept, so the asynchronous naming below acts on the recorder that
        // started.
        val recorder = recorder
        recorder.start(mode ?: TrackRecorder.Mode.RECORDING, newTrackId())
        // Without a tour id, the recording runs unnamed.
        val tourId = args?.getString(ARG_TOUR_ID) ?: return
        val oax = OAX(requireContext())
        // The tour comes from the user's tours repository, or is loaded as content of type TOUR
        // when the repository has none. This runs inside a Block run asynchronously, and the
        // tour's title, possibly null, then names the recording.
        oax.util().block(Block { RepositoryManager.instance(oax.context).tours.load(tourId)?.sync() ?: oax.contents().loadOoi(tourId, OoiType.TOUR).sync() })
            .async { tour -> recorder.nameTour(tour?.title) }
    }

    private fun newTrackId() = SyncEngine.generateId(Repository.Type.TRACKS)

    private fun openEditor(trackId: String) {
        // Opened only while the fragment is still added, since the stop callback can arrive later.
        if (isAdded) navigator.openFragment(EditTrackModuleFragment.create(trackId, EditTrackModuleFragment.Origin.TRACK_RECORDER, true), null)
    }

    /**
     * STARTED disables start and enables pause and stop. PAUSED shows resume on the enabled start
     * button, disables pause and keeps stop. STOPPED enables only start. The tour line is empty
     * without a tour name; otherwise it reads navigating or along, by mode.
     */
    private fun showState() {
        val status = recorder.status
        statusView?.setText(
            when (status) {
                TrackingStatus.STARTED -> R.string.track_recorder_recording
                TrackingStatus.PAUSED -> R.string.track_recorder_paused
                TrackingStatus.STOPPED -> R.string.track_recorder_stopped
            }
        )
        startButton?.apply {
            setText(if (status == TrackingStatus.PAUSED) R.string.track_recorder_resume else R.string.track_recorder_start)
            isEnabled = status != TrackingStatus.STARTED
        }
        tourView?.text = recorder.tourName?.let {
            getString(if (recorder.mode == TrackRecorder.Mode.NAVIGATION) R.string.track_recorder_navigating else R.string.track_recorder_along, it)
        }
        pauseButton?.isEnabled = status == TrackingStatus.STARTED
        stopButton?.isEnabled = status != TrackingStatus.STOPPED
    }

    companion object {
        private const val ARG_MODE = "track_recorder_mode"
        private const val ARG_TOUR_ID = "track_recorder_tour_id"
        private const val ARG_NAME = "track_recorder_name"
        private const val ARG_DISCARD = "track_recorder_discard"
        private const val ARG_AUTO_START = "track_recorder_auto_start"

        /** The recorder as a screen of its own. */
        @JvmStatic
        fun newInstance(context: Context): TrackRecorderFragment = TrackRecorderFragment().apply {
            arguments = Bundle().apply { putString(ARG_TITLE, context.getString(R.string.track_recorder_title)) }
        }

        /** The recorder for the tour [tourId] (named [name]) in [mode]. */
        @JvmStatic
        fun newInstance(
            context: Context,
            mode: TrackRecorder.Mode,
            tourId: String?,
            name: String?,
            discard: Boolean,
            autoStart: Boolean,
        ): TrackRecorderFragment = newInstance(context).apply {
            // Added to the arguments of the plain recorder screen, so the title stays. A null
            // tourId is stored and later read as no tour.
            requireArguments().apply {
                putString(ARG_MODE, mode.name)
                putString(ARG_TOUR_ID, tourId)
                putString(ARG_NAME, name)
                putBoolean(ARG_DISCARD, discard)
                putBoolean(ARG_AUTO_START, autoStart)
            }
        }
    }
}
