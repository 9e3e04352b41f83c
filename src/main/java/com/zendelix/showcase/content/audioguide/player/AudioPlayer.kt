package com.zendelix.showcase.content.audioguide.player

import android.content.Context
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import q6.PlaybackProgress
import util.SingletonHolder
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The app-wide audio guide playback as the map sees it: listeners hear when playing starts or
 * stops, is paused and how far it got.
 */
class AudioPlayer private constructor(context: Context) {

    interface AudioPlayerListener {
        fun onPlayingChanged(isPlaying: Boolean)
        fun onPausedChanged(isPaused: Boolean)
        fun onProgressChanged(percent: PlaybackProgress, detailed: OoiDetailed)
    }

    private val listeners = CopyOnWriteArraySet<AudioPlayerListener>()

    fun addListener(listener: AudioPlayerListener) {
        listeners += listener
    }

    fun removeListener(listener: AudioPlayerListener) {
        listeners -= listener
    }

    companion object : SingletonHolder<AudioPlayer, Context>({ AudioPlayer(it.applicationContext) })
}
