package app.model

import app.meta.Metadata
import java.time.Instant
import java.time.ZoneOffset

/** A value recorded at a moment: when (with the zone offset, if known) and its details. */
interface MembershipChecks {
    fun getTimestamp(): Instant
    fun getOffset(): ZoneOffset?
    fun getMetadata(): Metadata
}
