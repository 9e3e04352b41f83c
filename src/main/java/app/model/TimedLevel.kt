/*
 * Holds a timestamp, an optional zone offset, an integer level and metadata, exposing them through
 * the MembershipChecks getters and comparing instances by value over all four fields. The
 * companion object maps level names to numbers and back.
 */
package app.model

import app.meta.Metadata
import java.time.Instant
import java.time.ZoneOffset

class TimedLevel : MembershipChecks {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, and the same
     * holds for meta, so equals and hashCode also need both set first.
     */
    private lateinit var timestamp: Instant

    private var offset: ZoneOffset? = null
    private var level = 0

    private lateinit var meta: Metadata

    override fun getTimestamp(): Instant = timestamp

    override fun getOffset(): ZoneOffset? = offset

    override fun getMetadata(): Metadata = meta

    fun getLevel(): Int = level

    /**
     * Uses the same four fields as hashCode, so equal instances hash alike; two null offsets count
     * as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TimedLevel) {
            return false
        }
        if (level != other.level) {
            return false
        }
        if (getTimestamp() != other.getTimestamp()) {
            return false
        }
        if (getOffset() != other.getOffset()) {
            return false
        }
        if (getMetadata() != other.getMetadata()) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result: Int = 31 * level + getTimestamp().hashCode()
        // A null offset contributes 0, so it still combines into the hash without throwing.
        result = 31 * result + (getOffset()?.hashCode() ?: 0)
        result = 31 * result + getMetadata().hashCode()
        return result
    }

    companion object {
        val levelsByName: Map<String, Int> = mapOf(
            "light" to 1,
            "medium" to 2,
            "heavy" to 3
        )
        /**
         * Inverts the name map, giving 1 to "light", 2 to "medium" and 3 to "heavy"; if two names
         * shared a number, only one would survive.
         */
        val namesByLevel: Map<Int, String> = levelsByName.entries.associate { (key, value) -> value to key }
    }
}
