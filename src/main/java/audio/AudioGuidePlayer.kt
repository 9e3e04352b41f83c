package audio

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Plays the audio guide of a content (the audio file of one of its images) and, when given a
 * container, shows the guide's title with a play/pause control in it. Listeners hear when playback
 * starts and stops.
 */
class AudioGuidePlayer(context: Context, container: ViewGroup?, val mode: Mode) {

    /** Where the audio may come from: the server, the downloaded copy, or either. */
    enum class Mode { REMOTE, LOCAL, REMOTE_AND_LOCAL }

    interface Listener {
        fun onAudioGuidePlayingChanged(isPlaying: Boolean) {}
    }

    private val listeners = CopyOnWriteArraySet<Listener>()
    private var mediaPlayer: MediaPlayer? = null
    private var playingUrl: String? = null
    private val titleView: TextView?
    private val controlView: TextView?

    var isPlaying: Boolean = false
        private set

    init {
        if (container != null) {
            val row = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
            titleView = TextView(context)
            controlView = TextView(context).apply {
                setText(R.string.audioguide_play)
                setOnClickListener { toggle() }
            }
            row.addView(titleView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(controlView)
            container.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            titleView = null
            controlView = null
        }
    }

    fun addListener(listener: Listener) {
        listeners += listener
    }

    fun removeListener(listener: Listener) {
        listeners -= listener
    }

    /** Starts the audio guide of [detailed]; one without audio stops what plays. The same guide again keeps playing. */
    fun play(detailed: OoiDetailed) {
        titleView?.text = detailed.title
        val url = AudioGuideChecks.audioUrlOf(detailed)
        if (url == null) {
            stop()
            return
        }
        if (url == playingUrl && mediaPlayer != null) {
            return
        }
        stop()
        playingUrl = url
        mediaPlayer = MediaPlayer().apply {
            setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
            setOnPreparedListener { it.start(); setPlaying(true) }
            setOnCompletionListener { setPlaying(false) }
            setOnErrorListener { _, _, _ -> stop(); true }
        }
        runCatching { mediaPlayer?.run { setDataSource(url); prepareAsync() } }.onFailure { stop() }
    }

    /** Pauses a playing guide, resumes a paused one. */
    fun toggle() {
        val player = mediaPlayer ?: return
        if (isPlaying) player.pause() else player.start()
        setPlaying(!isPlaying)
    }

    fun stop() {
        mediaPlayer?.release()
        mediaPlayer = null
        playingUrl = null
        setPlaying(false)
    }

    private fun setPlaying(playing: Boolean) {
        if (isPlaying == playing) return
        isPlaying = playing
        controlView?.setText(if (playing) R.string.audioguide_pause else R.string.audioguide_play)
        listeners.forEach { it.onAudioGuidePlayingChanged(playing) }
    }

    companion object {
        private var instance: AudioGuidePlayer? = null

        /** The player without a view that the detail pages share. */
        @JvmStatic
        fun getInstance(context: Context): AudioGuidePlayer =
            instance ?: AudioGuidePlayer(context.applicationContext, null, Mode.REMOTE_AND_LOCAL).also { instance = it }
    }
}
