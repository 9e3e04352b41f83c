package util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

/** Resources looked up by name, for settings that an app may or may not define. */
object ResourceLookup {
    /** The id of resource [name] of [type] ("string", "drawable"…) in this app, or 0. */
    @JvmStatic
    fun getIdentifier(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)

    @JvmStatic
    fun getResourceUri(context: Context, resId: Int): String = Uri.Builder()
        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
        .authority(context.resources.getResourcePackageName(resId))
        .appendPath(context.resources.getResourceTypeName(resId))
        .appendPath(context.resources.getResourceEntryName(resId))
        .build()
        .toString()
}
