package com.zendelix.navigation

import android.content.Context
import androidx.annotation.DrawableRes
import com.zendelix.sdk.api.filter.FilterQuery
import units.UnitSystem
import java.util.Locale

/** Settings and pictures of turn-by-turn navigation. */
object NavigationUtils {

    /** The picture of a crossing's turn sign: left, right, or straight on for any other sign. */
    @JvmStatic
    @DrawableRes
    fun drawableForSign(sign: String?): Int {
        val value = sign?.lowercase(Locale.ROOT).orEmpty()
        return when {
            "left" in value -> R.drawable.ic_sign_left_24dp
            "right" in value -> R.drawable.ic_sign_right_24dp
            else -> R.drawable.ic_sign_straight_24dp
        }
    }

    /** The language of route instructions when the device's language has none: the app's base language. */
    @JvmStatic
    fun fallbackLanguage(context: Context): String = context.getString(R.string.navigation_fallback_language)

    /** The units of route instructions, after the device's locale. */
    @JvmStatic
    fun navigationQuantityFormat(context: Context): FilterQuery.QuantityFormat {
        val locale = context.resources.configuration.locales[0] ?: Locale.getDefault()
        return if (UnitSystem.of(locale) == UnitSystem.IMPERIAL) FilterQuery.QuantityFormat.IMPERIAL else FilterQuery.QuantityFormat.METRIC
    }
}
