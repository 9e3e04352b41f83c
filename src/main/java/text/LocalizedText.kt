package text

import android.content.Context
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

/**
 * A string resource with placeholders filled in: positional ones ("{0}", "{1}"…, "{value}" for
 * the first) by [arg] in order, named ones ("{title}") by [withPlaceholder].
 */
class LocalizedText private constructor(private val template: String) {

    private val args = mutableListOf<String>()
    private val named = linkedMapOf<String, String>()

    /** Fills the next positional placeholder. */
    fun arg(value: Any?): LocalizedText = apply { args.add(value?.toString() ?: "") }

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
        fun create(context: Context, @StringRes resId: Int) = LocalizedText(context.getString(resId))

        /** The quantity string for [count]; its placeholder takes the count. */
        @JvmStatic
        fun fromPlural(context: Context, @PluralsRes resId: Int, count: Int) =
            LocalizedText(context.resources.getQuantityString(resId, count)).arg(count)
    }
}
