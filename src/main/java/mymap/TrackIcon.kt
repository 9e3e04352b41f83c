package mymap

import android.content.Context

/** The marker of a recorded track (and of any other My Map content). */
class TrackIcon(private val url: String?, override val color: String?) : MapIcon {
    override fun iconKey(context: Context): String = "mymap-track-$url-$color"
    override fun iconModel(context: Context): Any? = url
}
