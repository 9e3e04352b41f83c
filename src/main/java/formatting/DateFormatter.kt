package formatting

import android.content.Context
import android.text.format.DateUtils
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Reads the API's ISO 8601 timestamps and writes dates for display. */
class DateFormatter(private val context: Context, private val locale: Locale) {

    /** A timestamp such as "2023-08-01T10:15:00Z", "2023-08-01T12:15:00+02:00" or "2023-08-01". */
    fun parse(timestamp: String?): FormattedDate {
        if (timestamp.isNullOrBlank()) return FormattedDate(null)
        for (pattern in ISO_PATTERNS) {
            val format = SimpleDateFormat(pattern, Locale.ROOT).apply {
                timeZone = TimeZone.getTimeZone("UTC")
                isLenient = false
            }
            try {
                return FormattedDate(format.parse(timestamp.trim())!!.time)
            } catch (_: ParseException) {
            }
        }
        return FormattedDate(null)
    }

    fun forTimestamp(millis: Long) = FormattedDate(millis)

    inner class FormattedDate(private val millis: Long?) {
        /** Milliseconds since 1970, or 0 when the timestamp could not be read. */
        fun toMillis(): Long = millis ?: 0L

        /** The date in the locale's medium style, e.g. "Aug 1, 2023"; empty when unreadable. */
        fun format(): String = millis?.let { DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(Date(it)) } ?: ""

        /** The date written with android.text.format.DateUtils flags. */
        fun format(flags: Int): String = millis?.let { DateUtils.formatDateTime(context, it, flags) } ?: ""

        /** The same in the given time zone (the device's when null). */
        fun format(flags: Int, timeZoneId: String?): String = millis?.let {
            DateUtils.formatDateRange(context, java.util.Formatter(StringBuilder(), locale), it, it, flags, timeZoneId).toString()
        } ?: ""

        /** The timestamp as ISO 8601 in UTC, e.g. "2023-08-01T10:15:00Z"; empty when unreadable. */
        fun isoString(): String = millis?.let {
            SimpleDateFormat(ISO_PATTERNS[1], Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(it))
        } ?: ""

        /** Date and time in the locale's short style. */
        fun toDisplayString(): String =
            millis?.let { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).format(Date(it)) } ?: ""
    }

    private companion object {
        val ISO_PATTERNS = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd")
    }
}
