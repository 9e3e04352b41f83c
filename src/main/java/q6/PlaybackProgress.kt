package q6

/** How far the audio guide has played: [position] of [duration], in milliseconds. */
class PlaybackProgress(val position: Long, val duration: Long) {

    /** 0 to 100; 0 while the duration is unknown. */
    val percent: Int
        get() = if (duration <= 0) 0 else (position * 100 / duration).toInt().coerceIn(0, 100)
}
