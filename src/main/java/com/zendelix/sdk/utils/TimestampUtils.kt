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
    @JvmOverloads
    public fun iso8601Timestamp(millis: Long = System.currentTimeMillis()): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(millis))

    /** The time of an ISO 8601 timestamp (with or without milliseconds), or 0 when it can't be read. */
    @JvmStatic
    public fun millisFromIso8601Timestamp(timestamp: String?): Long =
        timestamp?.let { runCatching { java.time.Instant.parse(it).toEpochMilli() }.getOrNull() } ?: 0L
}
