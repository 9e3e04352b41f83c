package com.zendelix.sdk.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * ISO 8601 timestamps in UTC with milliseconds. They sort as strings in time order, which the sync
 * merge relies on when it compares timestamps.
 */
public object TimestampUtils {

    @JvmStatic
    public fun iso8601Timestamp(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(millis))
}
