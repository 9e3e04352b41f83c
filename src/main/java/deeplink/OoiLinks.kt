package deeplink

import android.content.Context
import android.net.Uri
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

/** The app's own links to contents, in the form the [DeepLinkRouter] opens. */
object OoiLinks {

    /** The link to the content with [id]: scheme://ooi-host/id. */
    @JvmStatic
    fun buildLink(context: Context, id: String): String = Uri.Builder()
        .scheme(context.getString(R.string.app_uri_scheme_generic))
        .authority(context.getString(R.string.app_uri_host_ooi))
        .appendPath(id)
        .build()
        .toString()
}
