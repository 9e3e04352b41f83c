package mymap

import android.content.Context

/** A marker image of the map: its key in the map style and what Glide loads for it. */
interface MapIcon {
    /** The colour the marker is drawn in ("#rrggbb"), or null for the default. */
    val color: String?

    fun iconKey(context: Context): String

    /** The image to load (a URL), or null when only the drawn marker shows. */
    fun iconModel(context: Context): Any?
}
