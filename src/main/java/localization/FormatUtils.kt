package localization

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.StringRes
import java.text.NumberFormat
import java.util.Locale

/** Numbers and the app's strings in a given locale, whatever the configuration of the caller's context. */
class FormatUtils private constructor() {

    fun formatInteger(locale: Locale, value: Int): String = NumberFormat.getIntegerInstance(locale).format(value)

    fun getString(locale: Locale, @StringRes resId: Int): String {
        val configuration = Configuration(context.resources.configuration).apply { setLocale(locale) }
        return context.createConfigurationContext(configuration).getString(resId)
    }

    companion object {
        private val instance = FormatUtils()

        /** The application's context, set when the app starts. */
        lateinit var context: Context

        @JvmStatic
        fun getInstance(): FormatUtils = instance
    }
}
