package maps

import android.content.Context
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import mymap.MapIcon

/** The map items of a content page: the marker each snippet is drawn with on the page's map. */
object MyMapItems {

    /** An image of the content, drawn as its picture in the marker set [iconSet]. */
    @JvmStatic
    fun createImageItem(context: Context, image: OoiSnippet, iconSet: IconSet): MapIcon = Item("${iconSet.name.lowercase()}_${image.id}", null, image)

    /** A way point or another snippet, drawn as a plain marker of its type. */
    @JvmStatic
    fun createItem(context: Context, snippet: OoiSnippet): MapIcon = Item("marker_${snippet.type?.name?.lowercase()}", null, null)

    private class Item(private val key: String, override val color: String?, private val model: Any?) : MapIcon {
        override fun iconKey(context: Context): String = key
        override fun iconModel(context: Context): Any? = model
    }
}
