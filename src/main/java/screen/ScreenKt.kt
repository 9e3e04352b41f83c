package screen

import android.content.Context

/** The screen's width and height in pixels. */
fun Context.getScreenSize(): FloatArray =
    floatArrayOf(resources.displayMetrics.widthPixels.toFloat(), resources.displayMetrics.heightPixels.toFloat())
