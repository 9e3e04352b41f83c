// Stand-in for Couchbase Lite's API (not served here), written from the app's calls in
// CouchbaseStore: a small document database in memory, shared by every instance that opens the
// same name in the same directory, and kept in that directory as one JSON file per database.
package com.couchbase.lite

import android.content.Context
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.EnumSet

internal val JSON = ObjectMapper()

object CouchbaseLite {
    internal var directory: File? = null

    fun init(context: Context) {
        directory = context.filesDir
    }

    // Only rootDirectory is kept here, while debug and scratchDirectory are ignored. Couchbase
    // Lite uses scratchDirectory for its temporary files.
    fun init(context: Context, debug: Boolean, rootDirectory: File, scratchDirectory: File) {
        directory = rootDirectory
    }
}

class DatabaseConfiguration {
    internal val directory: File = CouchbaseLite.directory
        ?: throw IllegalStateException("CouchbaseLite.init must be called first")
}

class CouchbaseLiteException(message: String, cause: Throwable? = null) : Exception(message, cause)

fun interface UnitOfWork<T : Exception> {
    fun run()
}

/**
 * Only COMPACT is defined here, while Couchbase Lite defines further kinds, such as REINDEX and
 * INTEGRITY_CHECK.
 */
enum class MaintenanceType { COMPACT }

enum class LogDomain {
    DATABASE, QUERY;

    companion object {
        val ALL_DOMAINS: EnumSet<LogDomain> = EnumSet.allOf(LogDomain::class.java)
    }
}

/**
 * Only NONE is defined here, while Couchbase Lite's LogLevel also has DEBUG, VERBOSE, INFO,
 * WARNING and ERROR.
 */
enum class LogLevel { NONE }

/** The stand-in writes no log; the console settings are only kept. */
class ConsoleLogger internal constructor() {
    var domains: EnumSet<LogDomain> = LogDomain.ALL_DOMAINS
    var level: LogLevel = LogLevel.NONE
}

class Log internal constructor() {
    val console = ConsoleLogger()
}

class Database(name: String, config: DatabaseConfiguration) {
    private val store = Store.open(File(config.directory, "$name.db.json"))

    fun getDocument(id: String): Document? = store.get(id)?.let { Document(id, it) }

    fun save(document: MutableDocument) {
        @Suppress("UNCHECKED_CAST")
        store.put(document.id, copyValue(document.content) as Map<String, Any?>)
    }

    fun purge(document: Document) {
        if (!store.remove(document.id)) throw CouchbaseLiteException("No document ${document.id}")
    }

    fun setDocumentExpiration(id: String, expiration: Date?) = store.expire(id, expiration)

    fun getDocumentExpiration(id: String): Date? = store.expiration(id)

    /** Runs the work in one transaction: one write at its end, all changes undone if it throws. */
    fun inBatch(work: UnitOfWork<*>) = store.batch { work.run() }

    fun performMaintenance(type: MaintenanceType): Boolean {
        store.compact()
        return true
    }

    internal fun rows(): List<Row> = store.rows()

    companion object {
        val log = Log()
    }
}

/** The data of one database file; documents keep the order in which they were first saved. */
internal class Store private constructor(private val file: File) {
    private var documents = LinkedHashMap<String, Map<String, Any?>>()
    private var expirations = LinkedHashMap<String, Long>()
    private var depth = 0
    private var dirty = false

    init {
        if (file.exists()) {
            val saved = JSON.readValue(file, object : TypeReference<Map<String, LinkedHashMap<String, Any?>>>() {})
            @Suppress("UNCHECKED_CAST")
            saved["documents"]?.forEach { (id, content) -> documents[id] = content as Map<String, Any?> }
            saved["expirations"]?.forEach { (id, time) -> expirations[id] = (time as Number).toLong() }
        }
    }

    @Synchronized fun get(id: String): Map<String, Any?>? {
        purgeExpired()
        return documents[id]
    }

    @Synchronized fun rows(): List<Row> {
        purgeExpired()
        return documents.map { Row(it.key, it.value) }
    }

    @Synchronized fun put(id: String, content: Map<String, Any?>) {
        documents[id] = content
        changed()
    }

    @Synchronized fun remove(id: String): Boolean {
        expirations.remove(id)
        if (documents.remove(id) == null) return false
        changed()
        return true
    }

    @Synchronized fun expire(id: String, expiration: Date?) {
        if (!documents.containsKey(id)) throw CouchbaseLiteException("No document $id")
        if (expiration == null) expirations.remove(id) else expirations[id] = expiration.time
        changed()
    }

    @Synchronized fun expiration(id: String): Date? = expirations[id]?.let { Date(it) }

    @Synchronized fun batch(work: () -> Unit) {
        val savedDocuments = LinkedHashMap(documents)
        val savedExpirations = LinkedHashMap(expirations)
        depth++
        try {
            work()
        } catch (e: Exception) {
            documents = savedDocuments
            expirations = savedExpirations
            throw e
        } finally {
            depth--
            if (depth == 0 && dirty) write()
        }
    }

    @Synchronized fun compact() {
        purgeExpired()
        write()
    }

    private fun purgeExpired() {
        val now = System.currentTimeMillis()
        val expired = expirations.filterValues { it <= now }.keys
        if (expired.isEmpty()) return
        for (id in expired) {
            documents.remove(id)
            expirations.remove(id)
        }
        changed()
    }

    private fun changed() {
        dirty = true
        if (depth == 0) write()
    }

    private fun write() {
        dirty = false
        try {
            file.parentFile?.mkdirs()
            val temp = File(file.path + ".tmp")
            JSON.writeValue(temp, mapOf("documents" to documents, "expirations" to expirations))
            if (!temp.renameTo(file)) throw IOException("Cannot replace $file")
        } catch (e: IOException) {
            throw CouchbaseLiteException("Cannot write $file", e)
        }
    }

    companion object {
        private val open = HashMap<String, Store>()

        fun open(file: File): Store = synchronized(open) { open.getOrPut(file.canonicalPath) { Store(file) } }
    }
}
