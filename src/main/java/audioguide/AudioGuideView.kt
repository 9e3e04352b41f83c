package audioguide

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import audio.AudioGuidePlayer
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * The audio guide of a content in a [container]: a play button (with [showControls]) that plays
 * the guide through an [AudioGuidePlayer] in the [mode]'s sources; with [autoPlay] it starts at
 * once.
 */
class AudioGuideView(
    private val context: Context,
    private val container: ViewGroup,
    private val mode: Mode,
    private val autoPlay: Boolean,
    private val showControls: Boolean,
) {

    /** Where the guide's audio may come from. */
    enum class Mode { REMOTE, LOCAL, REMOTE_AND_LOCAL }

    private val player = AudioGuidePlayer(context, container, AudioGuidePlayer.Mode.valueOf(mode.name))

    fun bind(ooi: OoiDetailed) {
        if (showControls) {
            container.addView(Button(context).apply {
                setText(R.string.audio_guide_play)
                setOnClickListener { player.play(ooi) }
            })
        }
        if (autoPlay) player.play(ooi)
    }
}
