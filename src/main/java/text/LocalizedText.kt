package text

import android.content.Context
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

/**
 * A string resource with placeholders filled in: positional ones ("{0}", "{1}"…, "{value}" for
 * the first) by [arg] in order (a text, or a string resource's text given by its id), named ones
 * ("{title}") by [withPlaceholder].
 */
class LocalizedText private constructor(private val context: Context, private val template: String) {

    private val args = mutableListOf<String>()
    private val named = linkedMapOf<String, String>()

    /** Fills the next positional placeholder. */
    fun arg(value: Any?): LocalizedText = apply { args.add(value?.toString() ?: "") }

    /** Fills the next positional placeholder with a string resource. */
    fun arg(@StringRes resId: Int): LocalizedText = arg(context.getString(resId))

    fun withPlaceholder(placeholder: String, value: Any?): LocalizedText =
        apply { named[placeholder] = value?.toString() ?: "" }

    fun build(): String {
        var result = template
        named.forEach { (key, value) -> result = result.replace(key, value) }
        args.forEachIndexed { index, value ->
            result = result.replace("{$index}", value)
            if (index == 0) result = result.replace("{value}", value)
        }
        return result
    }

    override fun toString() = build()

    companion object {
        @JvmStatic
        fun create(context: Context, @StringRes resId: Int) = LocalizedText(context, context.getString(resId))

        /** The quantity string for [count]; its placeholder takes the count. */
        @JvmStatic
        fun fromPlural(context: Context, @PluralsRes resId: Int, count: Int) =
            LocalizedText(context, context.resources.getQuantityString(resId, count)).arg(count.toString())
    }
}
