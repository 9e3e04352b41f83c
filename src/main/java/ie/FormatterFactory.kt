package ie

import android.content.res.TypedArray
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/** Reads the content type given to a snippet view in XML. */
object FormatterFactory {

    /** Index of the type in StyleableIds.OoiSnippetView. */
    private const val TYPE_INDEX = 4

    /** The type named by its raw value (such as "tour"); null when none or unknown is given. */
    @JvmStatic
    fun parseOoiType(attributes: TypedArray): OoiType? = attributes.getString(TYPE_INDEX)?.let { OoiType.from(it) }
}
