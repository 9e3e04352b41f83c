package mymap

import android.content.Context

/** The marker of a tour on My Map: its category's icon in its category's colour. */
class TourIcon(private val url: String?, override val color: String?) : MapIcon {
    override fun iconKey(context: Context): String = "mymap-tour-$url-$color"
    override fun iconModel(context: Context): Any? = url
}
