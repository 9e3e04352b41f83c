/*
 * Keeps the sync engine's local data in one Couchbase Lite database: sync objects, media, blobs,
 * settings, a key-value cache, two id-to-timestamp caches and a FIFO queue. A "type" property on
 * each document tells these kinds apart, and media and blob bytes are written as files in a
 * local_media folder that documents reference by file URI. Sync objects move through the states
 * NEW, UPDATED, SYNCED and DELETED. Deletion is usually soft: softDelete marks the object DELETED
 * with a two-day expiration, and compactDb later purges it. The generic query path turns a
 * SyncEngineObjectStoreQuery into a where-expression, an ordering and a limit. Database access
 * goes through a nullable reference, and Couchbase and IO errors are mostly printed and returned
 * as false, null or empty results rather than thrown.
 */
package com.zendelix.sdk.api.sync.store

import android.content.Context
import android.net.Uri
import androidx.core.util.Pair
import com.couchbase.lite.ArrayExpression
import com.couchbase.lite.ArrayFunction
import com.couchbase.lite.BuilderQuery
import com.couchbase.lite.CouchbaseLite
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.DataSource
import com.couchbase.lite.Database
import com.couchbase.lite.DatabaseConfiguration
import com.couchbase.lite.Document
import com.couchbase.lite.Expression
import com.couchbase.lite.Function
import com.couchbase.lite.LogDomain
import com.couchbase.lite.LogLevel
import com.couchbase.lite.MaintenanceType
import com.couchbase.lite.Meta
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.Ordering
import com.couchbase.lite.Query
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.Result
import com.couchbase.lite.Select
import com.couchbase.lite.SelectResult
import com.couchbase.lite.UnitOfWork
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.store.blobs.SyncBlob
import com.zendelix.sdk.api.sync.store.images.SyncMedia
import com.zendelix.sdk.api.sync.store.keyvalue.KeyValuePair
import com.zendelix.sdk.api.sync.store.objects.ResultIdObject
import com.zendelix.sdk.api.sync.store.objects.SyncDatabaseObject
import com.zendelix.sdk.api.sync.store.objects.SyncEngineObjectStoreQuery
import com.zendelix.sdk.api.sync.store.objects.SyncEngineObjectStoreQueryResult
import com.zendelix.sdk.api.sync.store.objects.SyncObject
import com.zendelix.sdk.api.sync.store.queue.FifoQueue
import com.zendelix.sdk.api.sync.store.queue.FifoQueueObject
import com.zendelix.sdk.api.sync.store.queue.SyncEngineQueueStore
import com.zendelix.sdk.api.util.StreamUtils
import com.zendelix.sdk.utils.CollectionUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit

/**
 * Building an instance initialises Couchbase Lite and opens the named database straight away, so
 * the store is ready when the constructor returns. The context passed in is used only to pick
 * directories.
 */
class CouchbaseStore(
    context: Context,
    name: String
) : SyncEngineStore {

    /**
     * Only the application context is kept. createDatabase uses its filesDir as the parent of the
     * media folder.
     */
    private val context: Context = context.applicationContext
    /**
     * One shared Jackson mapper does three jobs: set() turns objects into maps, get() turns stored
     * dictionaries back into typed objects, and saveAsString and loadFromString handle the FIFO
     * queue as a JSON string.
     */
    private val objectMapper: ObjectMapper = ObjectMappers.getSharedMapper()
    /**
     * Assigned once by createDatabase. Every use goes through a null check or a safe call, so with
     * no database most operations return false, null or an empty result.
     */
    private var database: Database? = null
    /**
     * Folder where writeDataToFile stores media and blob bytes. createDatabase creates it before
     * any file is written.
     */
    private var mediaDir: File? = null

    /**
     * When true, softDelete purges sync objects at once instead of marking them DELETED with an
     * expiration. Objects removed that way can no longer be found by getDeletedSyncObject or
     * brought back by restoreObjects.
     */
    var softDeletionDisabled: Boolean = false

    init {
        // The external files directory is only probed here. When it is available, the library's
        // default init is used. Otherwise Couchbase Lite is initialised with the app's internal
        // files and cache directories.
        if (context.getExternalFilesDir("CouchbaseLiteTemp") != null) {
            CouchbaseLite.init(this.context)
        } else {
            CouchbaseLite.init(this.context, false, context.filesDir, context.cacheDir)
        }

        // This must come after CouchbaseLite.init, because the library has to be initialised
        // before a Database can be opened.
        createDatabase(name)
    }

    /**
     * Stores each id as a key of the cache document, with the current time in milliseconds as its
     * value. The document is created on first use, with its own id as its type. Adding an id that
     * is already present overwrites its timestamp, so a duplicate only refreshes it. Returns false
     * if the document cannot be created or saved.
     */
    private fun addIdsToKeyTimestampCache(id: String, ids: List<String>): Boolean {
        val doc: MutableDocument = getMutableDocument(id)
            ?: createDocument(id, id, false)
            ?: return false

        // All ids in one call share a single timestamp, so ids added together have the same age
        // and expire together in removeIdsFromKeyTimestampCache with a max age.
        val time = System.currentTimeMillis()
        for (objectId in ids) {
            doc.setLong(objectId, time)
        }

        return save(doc)
    }

    private fun addIdToKeyTimestampCache(id: String, objectId: String): Boolean {
        return addIdsToKeyTimestampCache(id, CollectionUtils.wrap(objectId))
    }

    /**
     * Each of these four helpers maps a collection to an array of constant expressions, ready to
     * spread into `in(...)`. An empty collection gives an empty array; the query builder skips
     * empty value lists before calling them.
     */
    private fun asDoubleExpressionsArray(values: Collection<Double>) =
        values.map { Expression.doubleValue(it) }.toTypedArray()

    private fun asIntegerExpressionsArray(values: Collection<Int>) =
        values.map { Expression.intValue(it) }.toTypedArray()

    private fun asLongExpressionsArray(values: Collection<Long>) =
        values.map { Expression.longValue(it) }.toTypedArray()

    private fun asStringExpressionsArray(values: Collection<String>) =
        values.map { Expression.string(it) }.toTypedArray()

    /**
     * Opens (or creates) the database with the default configuration, makes sure the media folder
     * exists, and turns off console logging.
     */
    private fun createDatabase(name: String) {
        val config = DatabaseConfiguration()
        database = Database(name, config)

        // The mkdirs result is not checked; an existing folder is simply reused.
        val mediaDir = File(context.filesDir, "local_media")
        mediaDir.mkdirs()
        this.mediaDir = mediaDir

        // Setting all log domains to level NONE stops Couchbase Lite writing to the console.
        Database.log.console.run {
            domains = LogDomain.ALL_DOMAINS
            level = LogLevel.NONE
        }
    }

    /**
     * Returns a new, unsaved document with the given id and type property. If a document with that
     * id exists and overwriteExisting is true, it is purged first; if overwriteExisting is false,
     * null is returned, which is how addObject refuses a duplicate local id. Callers using
     * `getMutableDocument(id) ?: createDocument(id, id, false)` reach this only when no document
     * exists, and give singleton documents their own id as the type.
     */
    private fun createDocument(id: String, type: String, overwriteExisting: Boolean): MutableDocument? {
        getDocument(id)?.let { existingDoc ->
            if (overwriteExisting) {
                try {
                    database?.purge(existingDoc)
                } catch (e: CouchbaseLiteException) {
                    // A failed purge is only printed. The new document is still returned, and its
                    // later save decides whether the write succeeds.
                    e.printStackTrace()
                }
            } else {
                return null
            }
        }

        return MutableDocument(id)
            .setString(TYPE, type)
    }

    /**
     * Builds the where clause for query and queryLocalIds. The base clause matches only sync_data
     * documents and, unless allowDeletedObjects is set, leaves out DELETED ones. Every property
     * group below is joined to it with AND. The exceptions are bounding boxes and regexes, whose
     * own entries are first joined with OR. A null query yields only the base clause, so every
     * non-deleted sync object matches.
     */
    private fun createWhereExpression(query: SyncEngineObjectStoreQuery?): Expression {
        var whereExpression = Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))

        if (query == null || !query.allowDeletedObjects) {
            whereExpression = whereExpression.and(
                Expression.property(STATE).notEqualTo(Expression.string(SyncObject.State.DELETED.rawValue))
            )
        }

        if (query == null) {
            return whereExpression
        }

        // Bounding boxes.

        val containedInBoundingBoxProperties = query.containedInBoundingBoxProperties
        val intersectBoundingBoxProperties = query.intersectBoundingBoxProperties

        // All containment and intersection tests, across every listed property, are joined with
        // OR. An object therefore passes if any one of its listed properties fits its box, and the
        // combined group is then ANDed with the base clause.
        if (containedInBoundingBoxProperties != null || intersectBoundingBoxProperties != null) {
            var boundingBoxExpression: Expression? = null

            containedInBoundingBoxProperties?.let {
                for (entry in it.entries) {
                    val jsonProperty = entry.key
                    val boundingBox = entry.value

                    val southWest = boundingBox.southWest
                    val northEast = boundingBox.northEast

                    // The stored value is treated as a [longitude, latitude] point, and all four
                    // bounds are inclusive. Example: point [13.4, 52.5] with southwest (13, 52)
                    // and northeast (14, 53) passes, because 13.4 lies in 13..14 and 52.5 lies in
                    // 52..53.
                    val expression = Expression.property("$jsonProperty[0]").lessThanOrEqualTo(Expression.doubleValue(northEast.longitude))
                        .and(Expression.property("$jsonProperty[0]").greaterThanOrEqualTo(Expression.doubleValue(southWest.longitude)))
                        .and(Expression.property("$jsonProperty[1]").lessThanOrEqualTo(Expression.doubleValue(northEast.latitude)))
                        .and(Expression.property("$jsonProperty[1]").greaterThanOrEqualTo(Expression.doubleValue(southWest.latitude)))

                    // The first expression starts the OR chain, and each later expression is
                    // appended with or.
                    boundingBoxExpression = if (boundingBoxExpression == null)
                        expression
                    else
                        boundingBoxExpression?.or(expression)
                }
            }

            intersectBoundingBoxProperties?.let {
                for (entry in it.entries) {
                    val jsonProperty = entry.key
                    val boundingBox = entry.value

                    val southWest = boundingBox.southWest
                    val northEast = boundingBox.northEast

                    // The stored value is read as two corners, [[west, south], [east, north]], and
                    // the standard overlap test is applied. Example: stored [[10, 50], [12, 52]]
                    // against southwest (11, 51) and northeast (13, 53) gives 10≤13, 12≥11, 50≤53
                    // and 52≥51, so the boxes intersect.
                    val expression = Expression.property("$jsonProperty[0][0]").lessThanOrEqualTo(Expression.doubleValue(northEast.longitude))
                        .and(Expression.property("$jsonProperty[1][0]").greaterThanOrEqualTo(Expression.doubleValue(southWest.longitude)))
                        .and(Expression.property("$jsonProperty[0][1]").lessThanOrEqualTo(Expression.doubleValue(northEast.latitude)))
                        .and(Expression.property("$jsonProperty[1][1]").greaterThanOrEqualTo(Expression.doubleValue(southWest.latitude)))

                    boundingBoxExpression = if (boundingBoxExpression == null)
                        expression
                    else
                        boundingBoxExpression?.or(expression)
                }
            }

            // If both maps are present but empty, boundingBoxExpression stays null and the where
            // clause is unchanged.
            if (boundingBoxExpression != null) {
                whereExpression = whereExpression.and(boundingBoxExpression!!)
            }
        }

        // All the rest.

        var orExpressions: Expression? = null

        // Each regex is matched against the lowercased property value, while the pattern is used
        // unchanged, so a lowercase pattern matches regardless of the stored case: "^ber" matches
        // "Berlin". The regex entries are joined with OR, so an object needs to match only one of
        // them.
        query.regexProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, value) in this) {
                    val lowerCaseRegex = Function.lower(Expression.property(jsonProperty)).regex(Expression.string(value))
                    orExpressions = if (orExpressions == null)
                        lowerCaseRegex
                    else
                        orExpressions?.or(lowerCaseRegex)
                }
            }

            // For an empty map, orExpressions stays null and nothing is added.
            if (orExpressions != null) {
                whereExpression = whereExpression.and(orExpressions!!)
            }
        }

        // Each entry adds an exact-equality condition, and all of them must hold. Each numeric map
        // uses the constant type that matches it: double, int or long.
        query.equalStringProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, value) in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).equalTo(Expression.string(value))
                    )
                }
            }
        }

        query.equalDoubleProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, value) in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).equalTo(Expression.doubleValue(value))
                    )
                }
            }
        }

        query.equalIntegerProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, value) in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).equalTo(Expression.intValue(value))
                    )
                }
            }
        }

        query.equalLongProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, value) in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).equalTo(Expression.longValue(value))
                    )
                }
            }
        }

        // The property must equal boolean true, so an object missing the property is not returned.
        query.trueBooleanProperties?.run {
            if (isNotEmpty()) {
                for (jsonProperty in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).equalTo(Expression.booleanValue(true))
                    )
                }
            }
        }

        // isNotValued matches both an explicit null and a property that is absent, so {"a": null}
        // and {} both pass for "a".
        query.nullOrMissingProperties?.run {
            if (isNotEmpty()) {
                for (jsonProperty in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).isNotValued()
                    )
                }
            }
        }

        query.notEqualStringProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, value) in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).notEqualTo(Expression.string(value))
                    )
                }
            }
        }

        query.notEqualDoubleProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, value) in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).notEqualTo(Expression.doubleValue(value))
                    )
                }
            }
        }

        query.notEqualIntegerProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, value) in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).notEqualTo(Expression.intValue(value))
                    )
                }
            }
        }

        query.notEqualLongProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, value) in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).notEqualTo(Expression.longValue(value))
                    )
                }
            }
        }

        query.falseBooleanProperties?.run {
            if (isNotEmpty()) {
                for (jsonProperty in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).equalTo(Expression.booleanValue(false))
                    )
                }
            }
        }

        // This is the inverse of the null-or-missing group: the property must be present and not
        // null.
        query.notNullOrMissingProperties?.run {
            if (isNotEmpty()) {
                for (jsonProperty in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).isValued()
                    )
                }
            }
        }

        // OR

        query.anyOfStringProperties?.run {
            // The property must equal one of the listed values (an IN test). Example: "status" ->
            // ["open", "done"] keeps objects whose status is either value. A property with an
            // empty value list adds no condition at all.
            if (isNotEmpty()) {
                for ((jsonProperty, values) in this) {
                    val orValues = values.takeIf { it.isNotEmpty() } ?: continue
                    whereExpression = whereExpression.and(
                        // Always "Expression.property()"
                        Expression.property(jsonProperty).`in`(*asStringExpressionsArray(orValues))
                    )
                }
            }
        }

        query.anyOfDoubleProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, values) in this) {
                    val orValues = values.takeIf { it.isNotEmpty() } ?: continue
                    whereExpression = whereExpression.and(
                        // Always "Expression.property()"
                        Expression.property(jsonProperty).`in`(*asDoubleExpressionsArray(orValues))
                    )
                }
            }
        }

        query.anyOfIntegerProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, values) in this) {
                    val orValues = values.takeIf { it.isNotEmpty() } ?: continue
                    whereExpression = whereExpression.and(
                        // Always "Expression.property()"
                        Expression.property(jsonProperty).`in`(*asIntegerExpressionsArray(orValues))
                    )
                }
            }
        }

        query.anyOfLongProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, values) in this) {
                    val orValues = values.takeIf { it.isNotEmpty() } ?: continue
                    whereExpression = whereExpression.and(
                        // Always "Expression.property()"
                        Expression.property(jsonProperty).`in`(*asLongExpressionsArray(orValues))
                    )
                }
            }
        }

        // The same IN test wrapped in NOT, so the property must equal none of the listed values.
        // An empty value list again adds nothing.
        query.noneOfStringProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, values) in this) {
                    val orValues = values.takeIf { it.isNotEmpty() } ?: continue
                    whereExpression = whereExpression.and(
                        Expression.negated(
                            // Always "Expression.property()"
                            Expression.property(jsonProperty).`in`(*asStringExpressionsArray(orValues))
                        )
                    )
                }
            }
        }

        query.noneOfDoubleProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, values) in this) {
                    val orValues = values.takeIf { it.isNotEmpty() } ?: continue
                    whereExpression = whereExpression.and(
                        Expression.negated(
                            // Always "Expression.property()"
                            Expression.property(jsonProperty).`in`(*asDoubleExpressionsArray(orValues))
                        )
                    )
                }
            }
        }

        query.noneOfIntegerProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, values) in this) {
                    val orValues = values.takeIf { it.isNotEmpty() } ?: continue
                    whereExpression = whereExpression.and(
                        Expression.negated(
                            // Always "Expression.property()"
                            Expression.property(jsonProperty).`in`(*asIntegerExpressionsArray(orValues))
                        )
                    )
                }
            }
        }

        query.noneOfLongProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, values) in this) {
                    val orValues = values.takeIf { it.isNotEmpty() } ?: continue
                    whereExpression = whereExpression.and(
                        Expression.negated(
                            // Always "Expression.property()"
                            Expression.property(jsonProperty).`in`(*asLongExpressionsArray(orValues))
                        )
                    )
                }
            }
        }

        // GT/LT

        query.greaterThanDoubleProperties?.run {
            // These comparisons are strict: a property equal to the bound fails both the
            // greater-than and the less-than test.
            if (isNotEmpty()) {
                for ((jsonProperty, value) in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).greaterThan(Expression.doubleValue(value))
                    )
                }
            }
        }

        query.greaterThanIntegerProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, value) in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).greaterThan(Expression.intValue(value))
                    )
                }
            }
        }

        query.greaterThanLongProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, value) in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).greaterThan(Expression.longValue(value))
                    )
                }
            }
        }

        query.lessThanDoubleProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, value) in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).lessThan(Expression.doubleValue(value))
                    )
                }
            }
        }

        query.lessThanIntegerProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, value) in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).lessThan(Expression.intValue(value))
                    )
                }
            }
        }

        query.lessThanLongProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, value) in this) {
                    whereExpression = whereExpression.and(
                        Expression.property(jsonProperty).lessThan(Expression.longValue(value))
                    )
                }
            }
        }

        // IN

        query.containedInStringProperties?.run {
            // Array containment where every value is required: one condition is ANDed in per
            // value. In each pair, the first element is an optional sub-property and the second is
            // the value list. Without a sub-property, the array itself must contain the value;
            // with one, some element's sub-property must equal it. Example: tags ["x", "y", "z"]
            // match values ["x", "z"] but not ["x", "w"].
            if (isNotEmpty()) {
                for ((jsonProperty, json) in this) {
                    val values = json.second?.takeIf { it.isNotEmpty() } ?: continue
                    val subProperty = json.first
                    for (value in values) {
                        val expression =
                            if (subProperty != null)
                                // "OBJECT" names each array element inside ANY ... IN ...
                                // SATISFIES, and "OBJECT.<sub>" reads that element's field.
                                // Example: with sub-property "id", the array [{"id": "a"}]
                                // satisfies value "a".
                                ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                    .`in`(Expression.property(jsonProperty))
                                    .satisfies(ArrayExpression.variable("OBJECT.$subProperty").equalTo(Expression.string(value)))
                            else
                                ArrayFunction.contains(Expression.property(jsonProperty), Expression.string(value))

                        whereExpression = whereExpression.and(expression)
                    }
                }
            }
        }

        query.containedInDoubleProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, json) in this) {
                    val values = json.second?.takeIf { it.isNotEmpty() } ?: continue
                    val subProperty = json.first
                    for (value in values) {
                        val expression =
                            if (subProperty != null)
                                ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                    .`in`(Expression.property(jsonProperty))
                                    .satisfies(ArrayExpression.variable("OBJECT.$subProperty").equalTo(Expression.doubleValue(value)))
                            else
                                ArrayFunction.contains(Expression.property(jsonProperty), Expression.doubleValue(value))

                        whereExpression = whereExpression.and(expression)
                    }
                }
            }
        }

        query.containedInIntegerProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, json) in this) {
                    val values = json.second?.takeIf { it.isNotEmpty() } ?: continue
                    val subProperty = json.first
                    for (value in values) {
                        val expression =
                            if (subProperty != null)
                                ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                    .`in`(Expression.property(jsonProperty))
                                    .satisfies(ArrayExpression.variable("OBJECT.$subProperty").equalTo(Expression.intValue(value)))
                            else
                                ArrayFunction.contains(Expression.property(jsonProperty), Expression.intValue(value))

                        whereExpression = whereExpression.and(expression)
                    }
                }
            }
        }

        query.containedInLongProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, json) in this) {
                    val values = json.second?.takeIf { it.isNotEmpty() } ?: continue
                    val subProperty = json.first
                    for (value in values) {
                        val expression =
                            if (subProperty != null)
                                ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                    .`in`(Expression.property(jsonProperty))
                                    .satisfies(ArrayExpression.variable("OBJECT.$subProperty").equalTo(Expression.longValue(value)))
                            else
                                ArrayFunction.contains(Expression.property(jsonProperty), Expression.longValue(value))

                        whereExpression = whereExpression.and(expression)
                    }
                }
            }
        }

        // NOT IN

        query.notContainedInStringProperties?.run {
            // For strings, one negated ANY test covers the whole value list: no element, or no
            // element's sub-property, may be any of the values. Example: tags ["x", "y"] fail for
            // values ["y", "q"] and pass for ["q"].
            if (isNotEmpty()) {
                for ((jsonProperty, json) in this) {
                    val values = json.second?.takeIf { it.isNotEmpty() } ?: continue
                    val subProperty = json.first
                    val expression =
                        if (subProperty != null)
                            Expression.negated(
                                ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                    .`in`(Expression.property(jsonProperty))
                                    .satisfies(
                                        ArrayExpression.variable("OBJECT.$subProperty")
                                            .`in`(*asStringExpressionsArray(values))
                                    )
                            )
                        else
                            Expression.negated(
                                ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                    .`in`(Expression.property(jsonProperty))
                                    .satisfies(ArrayExpression.variable("OBJECT").`in`(*asStringExpressionsArray(values)))
                            )

                    whereExpression = whereExpression.and(expression)
                }
            }
        }

        // The numeric variants build one negated condition per value and AND them together, which
        // also requires that none of the values appears in the array.
        query.notContainedInDoubleProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, json) in this) {
                    val values = json.second?.takeIf { it.isNotEmpty() } ?: continue
                    val subProperty = json.first
                    for (value in values) {
                        val expression =
                            if (subProperty != null)
                                Expression.negated(
                                    ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                        .`in`(Expression.property(jsonProperty))
                                        .satisfies(ArrayExpression.variable("OBJECT.$subProperty").equalTo(Expression.doubleValue(value)))
                                )
                            else
                                Expression.negated(ArrayFunction.contains(Expression.property(jsonProperty), Expression.doubleValue(value)))

                        whereExpression = whereExpression.and(expression)
                    }
                }
            }
        }

        query.notContainedInIntegerProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, json) in this) {
                    val values = json.second?.takeIf { it.isNotEmpty() } ?: continue
                    val subProperty = json.first
                    for (value in values) {
                        val expression =
                            if (subProperty != null)
                                Expression.negated(
                                    ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                        .`in`(Expression.property(jsonProperty))
                                        .satisfies(ArrayExpression.variable("OBJECT.$subProperty").equalTo(Expression.intValue(value)))
                                )
                            else
                                Expression.negated(ArrayFunction.contains(Expression.property(jsonProperty), Expression.intValue(value)))

                        whereExpression = whereExpression.and(expression)
                    }
                }
            }
        }

        query.notContainedInLongProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, json) in this) {
                    val values = json.second?.takeIf { it.isNotEmpty() } ?: continue
                    val subProperty = json.first
                    for (value in values) {
                        val expression =
                            if (subProperty != null)
                                Expression.negated(
                                    ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                        .`in`(Expression.property(jsonProperty))
                                        .satisfies(ArrayExpression.variable("OBJECT.$subProperty").equalTo(Expression.longValue(value)))
                                )
                            else
                                Expression.negated(ArrayFunction.contains(Expression.property(jsonProperty), Expression.longValue(value)))

                        whereExpression = whereExpression.and(expression)
                    }
                }
            }
        }

        // ANY IN

        query.anyContainedInStringProperties?.run {
            // At least one array element, or one element's sub-property, must be among the values,
            // with a single condition per property. Example: tags ["x", "y"] match values ["y",
            // "q"] because "y" is shared.
            if (isNotEmpty()) {
                for ((jsonProperty, json) in this) {
                    val values = json.second?.takeIf { it.isNotEmpty() } ?: continue
                    val subProperty = json.first
                    val expression =
                        if (subProperty != null)
                            ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                .`in`(Expression.property(jsonProperty))
                                .satisfies(
                                    ArrayExpression.variable("OBJECT.$subProperty")
                                        .`in`(*asStringExpressionsArray(values))
                                )
                        else
                            ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                .`in`(Expression.property(jsonProperty))
                                .satisfies(ArrayExpression.variable("OBJECT").`in`(*asStringExpressionsArray(values)))

                    whereExpression = whereExpression.and(expression)
                }
            }
        }

        query.anyContainedInDoubleProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, json) in this) {
                    val values = json.second?.takeIf { it.isNotEmpty() } ?: continue
                    val subProperty = json.first
                    val expression =
                        if (subProperty != null)
                            ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                .`in`(Expression.property(jsonProperty))
                                .satisfies(
                                    ArrayExpression.variable("OBJECT.$subProperty")
                                        .`in`(*asDoubleExpressionsArray(values))
                                )
                        else
                            ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                .`in`(Expression.property(jsonProperty))
                                .satisfies(ArrayExpression.variable("OBJECT").`in`(*asDoubleExpressionsArray(values)))

                    whereExpression = whereExpression.and(expression)
                }
            }
        }

        query.anyContainedInIntegerProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, json) in this) {
                    val values = json.second?.takeIf { it.isNotEmpty() } ?: continue
                    val subProperty = json.first
                    val expression =
                        if (subProperty != null)
                            ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                .`in`(Expression.property(jsonProperty))
                                .satisfies(
                                    ArrayExpression.variable("OBJECT.$subProperty")
                                        .`in`(*asIntegerExpressionsArray(values))
                                )
                        else
                            ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                .`in`(Expression.property(jsonProperty))
                                .satisfies(ArrayExpression.variable("OBJECT").`in`(*asIntegerExpressionsArray(values)))

                    whereExpression = whereExpression.and(expression)
                }
            }
        }

        query.anyContainedInLongProperties?.run {
            if (isNotEmpty()) {
                for ((jsonProperty, json) in this) {
                    val values = json.second?.takeIf { it.isNotEmpty() } ?: continue
                    val subProperty = json.first
                    val expression =
                        if (subProperty != null)
                            ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                .`in`(Expression.property(jsonProperty))
                                .satisfies(
                                    ArrayExpression.variable("OBJECT.$subProperty")
                                        .`in`(*asLongExpressionsArray(values))
                                )
                        else
                            ArrayExpression.any(ArrayExpression.variable("OBJECT"))
                                .`in`(Expression.property(jsonProperty))
                                .satisfies(ArrayExpression.variable("OBJECT").`in`(*asLongExpressionsArray(values)))

                    whereExpression = whereExpression.and(expression)
                }
            }
        }

        return whereExpression
    }

    /**
     * Purges the document with this id, a hard delete unlike softDelete. Returns false when the
     * document is absent or the purge fails.
     */
    private fun delete(id: String): Boolean {
        return try {
            getDocument(id)?.let { document -> delete(document) } ?: false
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Returns true when there is nothing to delete, so resetAll does not count an absent singleton
     * document as a failure.
     */
    private fun deleteIfPresent(id: String): Boolean = getDocument(id) == null || delete(id)

    /**
     * A purge removes the document from the local database completely, with no deleted state left
     * behind.
     */
    private fun delete(doc: Document): Boolean {
        return try {
            database?.purge(doc)
            true
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Looks up sync objects whose localId or backendId (chosen by propertyName) is in ids,
     * including ones already DELETED. For each, it purges the media documents that point to either
     * of its ids; their files are not touched here. Live objects are then soft-deleted and
     * already-deleted ones purged, so calling it twice on an object first marks it and then
     * removes it. Returns false for empty ids or a failed query; a failure on one object does not
     * change the true result.
     */
    private fun deleteObjectsAndRelatedMedia(propertyName: String, ids: List<String>): Boolean {
        val database = database ?: return false
        if (ids.isEmpty()) {
            return false
        }

        val query: Query = select(LOCAL_ID, BACKEND_ID, STATE)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
                    .and(Expression.property(propertyName).`in`(*asStringExpressionsArray(ids)))
            )

        return try {
            query.execute().forEach { result ->
                val localId = result.getString(LOCAL_ID) ?: return@forEach
                val backendId = result.getString(BACKEND_ID) ?: return@forEach
                val state = SyncObject.State.fromValue(result.getString(STATE))

                // Media can name either the local or the backend id as its parent, so both ids are
                // searched.
                getRelatedMediaDocuments(localId, backendId).forEach { delete(it) }

                if (state != SyncObject.State.DELETED) {
                    softDelete(localId)
                } else {
                    delete(localId)
                }
            }
            true
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Reads a nested dictionary property and has Jackson convert it into clazz. A missing or
     * non-dictionary value yields null. The overload below does the same for a Document.
     */
    private fun <T : Any> get(key: String, clazz: Class<T>, result: Result): T? {
        val dictionary = result.getDictionary(key)
        return if (dictionary != null) objectMapper.convertValue(dictionary.toMap(), clazz) else null
    }

    private fun <T : Any> get(key: String, clazz: Class<T>, doc: Document?): T? {
        val dictionary = doc?.getDictionary(key)
        return if (dictionary != null) objectMapper.convertValue(dictionary.toMap(), clazz) else null
    }

    /**
     * Plain lookup by document id. Returns null when the document is absent or the database is not
     * open.
     */
    private fun getDocument(id: String) = database?.getDocument(id)

    /**
     * toMutable returns an editable copy; changes persist only once they are passed to save.
     */
    private fun getMutableDocument(id: String) = getDocument(id)?.toMutable()

    /**
     * The loader behind getObjectsBy... and getSnippetObjectsBy.... It selects sync_data rows
     * (optionally including DELETED ones), filters them by propertyName when ids is non-empty, and
     * wraps the chosen JSON column in SyncDatabaseObject. A null or empty ids list returns every
     * matching object. Rows without a localId, a timestamp or the chosen dictionary are dropped,
     * so an object without a snippet is missing from snippet results.
     */
    private fun getObjects(
        ids: List<String>?,
        propertyName: String,
        jsonProperty: String,
        allowDeletedObjects: Boolean
    ): List<SyncDatabaseObject> {
        val database = database ?: return emptyList()

        var whereExpression = Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
        if (!allowDeletedObjects) {
            whereExpression = whereExpression.and(
                Expression.property(STATE).notEqualTo(Expression.string(SyncObject.State.DELETED.rawValue))
            )
        }
        if (ids != null && ids.isNotEmpty()) {
            whereExpression = whereExpression.and(
                Expression.property(propertyName)
                    .`in`(*asStringExpressionsArray(ids))
            )
        }

        val query: Query = select(LOCAL_ID, BACKEND_ID, TIMESTAMP, jsonProperty)
            .from(DataSource.database(database))
            .where(whereExpression)

        val objectMap = ArrayList<SyncDatabaseObject>()
        // Records each object's position in the requested ids. This map is used only for sorting
        // and is filled only when ids is non-null.
        val objectIndices: MutableMap<SyncDatabaseObject, Int?> = LinkedHashMap()

        try {
            val results = query.execute()
            for (result in results) {
                val localId = result.getString(LOCAL_ID)
                val backendId = result.getString(BACKEND_ID)
                val timestamp = result.getString(TIMESTAMP)

                val objectNode = get(jsonProperty, ObjectNode::class.java, result)
                if (localId == null || timestamp == null || objectNode == null) {
                    continue
                }

                val databaseObject = SyncDatabaseObject(localId, timestamp, objectNode)
                objectMap.add(databaseObject)

                if (ids != null) {
                    // When looking up by backend id, an object without a backend id gets -1,
                    // meaning it has no position in ids.
                    val index: Int =
                        if (BACKEND_ID == propertyName) {
                            if (backendId == null) {
                                -1
                            } else ids.indexOf(backendId)
                        } else {
                            ids.indexOf(localId)
                        }

                    objectIndices[databaseObject] = index
                }
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }

        // Results are returned in the order of the requested ids. Example: ids ["c", "a", "b"]
        // with rows read as a, b, c give indices 1, 2 and 0, so the sort yields c, a, b. When ids
        // is an empty list, every index is -1 and comparisons fall back to list positions.
        if (objectIndices.isNotEmpty()) {
            val comparator = this.getObjectsFunction(objectIndices, objectMap)
            objectMap.sortWith { lhs, rhs -> comparator(lhs, rhs) }
        }

        return objectMap
    }

    /**
     * Builds the comparator. If both indices are known, it returns the difference of their
     * positions in ids. If either index is -1, it compares the two objects' current positions in
     * objectMap instead. Every object being sorted needs an entry in objectIndices; getObjects
     * adds one for each object it keeps whenever ids is non-null.
     */
    private fun getObjectsFunction(
        objectIndices: MutableMap<SyncDatabaseObject, Int?>?,
        objectMap: List<SyncDatabaseObject>?
    ): (SyncDatabaseObject?, SyncDatabaseObject?) -> Int {
        return { lhs: SyncDatabaseObject?, rhs: SyncDatabaseObject? ->
            val leftIndex = objectIndices!![lhs]!!
            val rightIndex = objectIndices[rhs]!!

            if (leftIndex < 0 || rightIndex < 0) {
                objectMap!!.indexOf(lhs) - objectMap.indexOf(rhs)
            } else {
                leftIndex - rightIndex
            }
        }
    }

    /**
     * Returns the local ids of media documents (any SyncMedia type, not blobs) whose parentId is
     * one of the given ids. No parent ids or no database gives an empty list without running a
     * query, and a failed query also gives an empty list.
     */
    private fun getRelatedMediaDocuments(vararg parentIds: String): List<String> {
        val database = database ?: return emptyList()
        if (parentIds.isEmpty()) {
            return emptyList()
        }

        val query = select(LOCAL_ID)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).`in`(*asStringExpressionsArray(SyncMedia.Type.allRawValues()))
                    .and(Expression.property(PARENT_ID).`in`(*asStringExpressionsArray(listOf(*parentIds))))
            )

        return try {
            val ids = ArrayList<String>()
            query.execute().forEach { result ->
                val id = result.getString(LOCAL_ID) ?: return@forEach
                ids.add(id)
            }
            ids
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * The cached ids are the cache document's keys, minus the type key. They come back in the
     * document's key order, and an absent document gives an empty list.
     */
    private fun keyTimestampCacheIds(id: String): List<String> {
        return getDocument(id)?.keys?.filter { it != TYPE } ?: emptyList()
    }

    /**
     * Reads a property that holds a JSON string and parses it with Jackson. A missing property or
     * JSON that cannot be parsed yields null.
     */
    private fun <T : Any> loadFromString(key: String, clazz: Class<T>, doc: Document): T? {
        val json = doc.getString(key)
        if (json != null) {
            try {
                return objectMapper.readValue(json, clazz)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    private fun removeIdFromKeyTimestampCache(id: String, objectId: String): Boolean {
        return removeIdsFromKeyTimestampCache(id, CollectionUtils.wrap(objectId))
    }

    /**
     * Removes the listed ids from a cache document. An absent document counts as success. The
     * document is saved only if a key was actually removed, so removing unknown ids returns true
     * without writing.
     */
    private fun removeIdsFromKeyTimestampCache(id: String, ids: List<String>): Boolean {
        val doc: MutableDocument = getMutableDocument(id)
            ?: return true

        val keys: Iterable<String> = doc.keys
        var didChangeDoc = false
        val idsSet = ids.toSet()

        // Iterates over a copy of the keys, because the loop removes entries from the document.
        for (key in keys.toList()) {
            if (idsSet.contains(key)) {
                doc.remove(key)
                didChangeDoc = true
            }
        }

        return !didChangeDoc || save(doc)
    }

    /**
     * Drops cache entries older than maxAgeInMillis, and an entry must be strictly older than the
     * limit. Example: with a max age of 60000 ms, an entry stamped at t=0 is kept at t=60000 and
     * removed at t=60001.
     */
    private fun removeIdsFromKeyTimestampCache(id: String, maxAgeInMillis: Long): Boolean {
        val doc: MutableDocument = getMutableDocument(id)
            ?: return true

        val timestamp = System.currentTimeMillis()
        var didChangeDoc = false
        for (key in doc.keys.toList()) {
            val idTimestamp = doc.getLong(key)
            // getLong returns 0 for a value that is not a number, such as the type string. The 0
            // check therefore keeps such keys.
            if (idTimestamp != 0L && timestamp - idTimestamp > maxAgeInMillis) {
                doc.remove(key)
                didChangeDoc = true
            }
        }

        return !didChangeDoc || save(doc)
    }

    /**
     * Removes NaN and infinite Double and Float values, which have no JSON number form, from the
     * map in place and recurses into nested maps. Values inside lists are not visited.
     */
    private fun removeInvalidNumberEntries(map: MutableMap<*, *>) {
        // Keys are collected first and removed after the loop, because removing from the map while
        // iterating it would throw a ConcurrentModificationException.
        val invalidKeys: MutableSet<Any?> = LinkedHashSet()
        for ((key, value) in map) {
            if (key == null || value == null) {
                continue
            }

            if (value is Double && (value.isNaN() || value.isInfinite())) {
                invalidKeys.add(key)
                continue
            }

            if (value is Float && (value.isNaN() || value.isInfinite())) {
                invalidKeys.add(key)
                continue
            }

            if (value is MutableMap<*, *>) {
                removeInvalidNumberEntries(value)
            }
        }

        @Suppress("UNCHECKED_CAST")
        val mutableMap = map as MutableMap<Any?, Any?>
        for (key in invalidKeys) {
            mutableMap.remove(key)
        }
    }

    /**
     * Restores the document with this id. Returns false if it is not found.
     */
    private fun restore(id: String): Boolean {
        database?.getDocument(id)?.let {
            return restore(it)
        }
        return false
    }

    /**
     * Acts only on a sync_data document in DELETED state. It clears the expiration so the document
     * is no longer purged automatically or by compactDb, and sets the state to UPDATED so
     * getUnsyncedObjectIds lists it again. Returns true whenever those conditions hold, whatever
     * the save returns; any other document gives false.
     */
    private fun restore(doc: Document): Boolean {
        if (SYNC_DATA_TYPE == doc.getString(TYPE)
            && SyncObject.State.DELETED.rawValue == doc.getString(STATE)
        ) {
            try {
                database?.setDocumentExpiration(doc.id, null)

                doc.toMutable()
                    .setString(STATE, SyncObject.State.UPDATED.rawValue)
                    .let {
                        save(it)
                    }
            } catch (e: CouchbaseLiteException) {
                e.printStackTrace()
            }

            return true
        }

        return false
    }

    /**
     * Every write in this class ends here. A CouchbaseLiteException is printed and returned as
     * false.
     */
    private fun save(doc: MutableDocument): Boolean {
        return try {
            database?.save(doc)
            true
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Writes obj as a single JSON string under key and saves the document. The FIFO queue is
     * stored this way, so the whole list is one string value.
     */
    private fun <T : Any> saveAsString(key: String, obj: T, doc: MutableDocument): Boolean {
        return try {
            doc.setString(key, objectMapper.writeValueAsString(obj))
            save(doc)
        } catch (e: JsonProcessingException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Builds a SELECT with one column per property, each aliased to its full property string. A
     * result can then be read back with the same string, e.g. getString("json.meta.title") for the
     * selected "json.meta.title".
     */
    private fun select(collection: Collection<String>): Select {
        val len = collection.size

        val selectResults = arrayOfNulls<SelectResult>(len)
        var i = 0

        for (property in collection) {
            selectResults[i] = SelectResult.expression(Expression.property(property)).`as`(property)
            i++
        }

        // The loop filled every slot, so the array holds no nulls when it is cast.
        @Suppress("UNCHECKED_CAST")
        return QueryBuilder.select(*selectResults as Array<out SelectResult>)
    }

    private fun select(vararg properties: String): Select = select(properties.toList())

    /**
     * Has Jackson convert obj into a plain map, strips NaN and infinite numbers, and stores the
     * map as a nested dictionary under key. The document is not saved here; callers save it
     * afterwards.
     */
    private fun <T : Any> set(key: String, obj: T, doc: MutableDocument) {
        val mutableMap = objectMapper.convertValue(obj, object : TypeReference<Map<String, Any?>>() {}).toMutableMap()
        removeInvalidNumberEntries(mutableMap)
        doc.setValue(key, mutableMap)
    }

    private fun softDelete(id: String): Boolean {
        database?.getDocument(id)?.let { doc ->
            return softDelete(doc)
        }
        return false
    }

    /**
     * Soft deletion applies only to a sync_data document while softDeletionDisabled is false: its
     * state becomes DELETED and it gets an expiration two days ahead. Every other document, or any
     * document when soft deletion is disabled, is purged at once through delete. The soft path
     * returns true even if the expiration or the save fails.
     */
    private fun softDelete(doc: Document): Boolean {
        if (!softDeletionDisabled && SYNC_DATA_TYPE == doc.getString(TYPE)) {
            try {
                // Two days is 172,800,000 ms, so an object soft-deleted at time T expires at T +
                // 172,800,000. After that, compactDb also purges it.
                val expire = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2)
                database?.setDocumentExpiration(doc.id, Date(expire))

                doc.toMutable()
                    .setString(STATE, SyncObject.State.DELETED.rawValue)
                    .let {
                        save(it)
                    }
            } catch (e: CouchbaseLiteException) {
                e.printStackTrace()
            }

            return true
        }

        return delete(doc)
    }

    private fun writeDataToFile(id: String, inputStream: InputStream): String? {
        return try {
            val file = File(mediaDir, URLEncoder.encode(id, StandardCharsets.UTF_8.name()))

            FileOutputStream(file, false).use {
                // use closes both streams, the input after it has been copied in full.
                inputStream.use { input -> StreamUtils.copyStream(input, it) }
                it.flush()
            }

            Uri.fromFile(file).toString()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    // override

    override fun addBlob(
        parentId: String,
        key: String,
        metadata: ObjectNode,
        data: InputStream,
        timestamp: String
    ): Boolean {
        // A blob's document id combines parent id and key, so each pair has exactly one document.
        val blobId = createBlobId(parentId, key)

        // overwriteExisting is true, so an existing blob with the same parent and key is purged
        // and replaced.
        val doc: MutableDocument = createDocument(blobId, SYNC_DATA_BLOB_TYPE, true) ?: return false

        doc.setString(LOCAL_ID, blobId)
        doc.setString(BACKEND_ID, blobId)
        doc.setString(PARENT_ID, parentId)
        doc.setString(BLOB_KEY, key)

        set(BLOB_METADATA, metadata, doc)

        // The file is written before the document is saved. If writing fails, nothing is saved and
        // false is returned.
        val path = writeDataToFile(blobId, data) ?: return false
        doc.setString(DATA_URI, path)
        doc.setString(TIMESTAMP, timestamp)
        // updatedAt is local wall-clock time in milliseconds. trimToObjectCount orders by it to
        // find the oldest objects.
        doc.setLong(UPDATED_AT, System.currentTimeMillis())

        return save(doc)
    }

    override fun addMedia(
        type: SyncMedia.Type,
        backendId: String?,
        localId: String,
        parentId: String?,
        json: ObjectNode,
        data: InputStream,
        timestamp: String
    ): Boolean {
        // Media also replaces any existing document with the same local id. The type property
        // holds the media type's raw value, which is how queries tell media kinds apart.
        val doc: MutableDocument = createDocument(localId, type.rawValue, true) ?: return false

        doc.setString(LOCAL_ID, localId)
        // Without a backend id, the local id is stored as the backend id.
        doc.setString(BACKEND_ID, backendId ?: localId)
        doc.setString(PARENT_ID, parentId)

        set(JSON, json, doc)

        val path = writeDataToFile(localId, data) ?: return false
        doc.setString(DATA_URI, path)

        doc.setString(TIMESTAMP, timestamp)
        // New media starts in the NEW state, so getUnsyncedMediaIds and
        // getParentIdsOfUnsyncedMedia report it until updateMedia stores SYNCED.
        doc.setString(STATE, SyncMedia.State.NEW.rawValue)
        doc.setLong(UPDATED_AT, System.currentTimeMillis())

        return save(doc)
    }

    override fun addObject(
        backendId: String,
        localId: String,
        parentId: String?,
        json: ObjectNode,
        snippetJson: ObjectNode?,
        timestamp: String
    ): Boolean {
        // Unlike media, an object is never overwritten here: if a document with this local id
        // exists, the call returns false.
        val doc: MutableDocument = createDocument(localId, SYNC_DATA_TYPE, false) ?: return false

        doc.setString(LOCAL_ID, localId)
        doc.setString(BACKEND_ID, backendId)

        if (parentId != null) {
            doc.setString(PARENT_ID, parentId)
        }

        doc.setString(STATE, SyncObject.State.NEW.rawValue)

        set(JSON, json, doc)

        if (snippetJson != null) {
            set(SNIPPET_JSON, snippetJson, doc)
        }

        doc.setString(TIMESTAMP, timestamp)
        doc.setLong(UPDATED_AT, System.currentTimeMillis())

        return save(doc)
    }

    /**
     * Appends to the persisted FIFO queue. It loads the JSON list, adds the new objects at the end
     * in the given order, and writes the whole list back as one string. The queue document is
     * created on first use.
     */
    override fun addObjectsToQueue(objects: List<FifoQueueObject>): Boolean {
        val doc: MutableDocument = getMutableDocument(FIFO_QUEUE_ID)
            ?: createDocument(FIFO_QUEUE_ID, FIFO_QUEUE_ID, false)
            ?: return false

        // If the queue property is missing, the document's content is replaced with an empty map
        // before the queue string is written.
        if (!doc.contains(FIFO_QUEUE_ID)) {
            doc.setData(LinkedHashMap())
        }

        val store = loadFromString(FIFO_QUEUE_ID, FifoQueue::class.java, doc)
        val newObjects = ArrayList<FifoQueueObject>(store?.objects?.toMutableList() ?: emptyList())
        newObjects.addAll(objects)

        val newStore = FifoQueue(newObjects)
        return saveAsString(FIFO_QUEUE_ID, newStore, doc)
    }

    /**
     * The four methods below only choose which key-timestamp cache document to update: recently
     * local-deleted ids or recently updated ids.
     */
    override fun addLocalDeletedId(id: String) = addIdToKeyTimestampCache(KT_CACHE_LOCAL_DELETED_IDS_ID, id)

    override fun addLocalDeletedIds(ids: List<String>) = addIdsToKeyTimestampCache(KT_CACHE_LOCAL_DELETED_IDS_ID, ids)

    override fun addUpdatedId(id: String) = addIdToKeyTimestampCache(KT_CACHE_UPDATED_IDS_ID, id)

    override fun addUpdatedIds(ids: List<String>) = addIdsToKeyTimestampCache(KT_CACHE_UPDATED_IDS_ID, ids)

    /**
     * Purges the whole queue document. Returns false when there is no queue.
     */
    override fun clearQueue() = delete(FIFO_QUEUE_ID)

    override fun clearSettings() = delete(SETTINGS_ID)

    /**
     * Purges soft-deleted sync objects whose expiration has passed or is unset, then compacts the
     * database. An object soft-deleted less than two days ago is kept.
     */
    override fun compactDb() {
        val database = database ?: return

        try {
            val query = select(LOCAL_ID)
                .from(DataSource.database(database))
                .where(
                    Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
                        .and(Expression.property(STATE).equalTo(Expression.string(SyncObject.State.DELETED.rawValue)))
                )

            try {
                query.execute().forEach { result ->
                    val id = result.getString(LOCAL_ID) ?: return@forEach
                    // Reads the expiration softDelete set. restore clears it, but a restored
                    // object is no longer DELETED and so does not reach this loop.
                    val expiration = database.getDocumentExpiration(id)

                    if (expiration == null || expiration.time < System.currentTimeMillis()) {
                        delete(id)
                    }
                }
            } catch (e: CouchbaseLiteException) {
                e.printStackTrace()
            }

            // Compaction still runs if the purge query fails, because that failure is caught in
            // the inner block.
            database.performMaintenance(MaintenanceType.COMPACT)
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }
    }

    override fun deleteBlob(parentId: String, key: String): Boolean {
        return delete(createBlobId(parentId, key))
    }

    /**
     * Deletes one media document by local id, and only under the given parent when parentId is
     * non-null; then it deletes the media file. Returns false when nothing matches or the purge
     * fails. When the file exists, the result is that of File.delete; when there is no file or no
     * URI, it is true.
     */
    override fun deleteMedia(localId: String, parentId: String?): Boolean {
        val database = database ?: return false

        var whereExpression = Expression.property(LOCAL_ID).equalTo(Expression.string(localId))
            .and(Expression.property(TYPE).`in`(*asStringExpressionsArray(SyncMedia.Type.allRawValues())))

        if (parentId != null) {
            whereExpression = whereExpression.and(Expression.property(PARENT_ID).equalTo(Expression.string(parentId)))
        }

        val query: Query = select(LOCAL_ID, DATA_URI)
            .from(DataSource.database(database))
            .where(whereExpression)

        try {
            query.execute().firstOrNull()?.let { result ->
                val id = result.getString(LOCAL_ID) ?: return false
                val mediaDataUrl = result.getString(DATA_URI)
                val doc = getDocument(id) ?: return false

                if (delete(doc)) {
                    var localDatabaseFile: File? = null

                    if (mediaDataUrl != null) {
                        localDatabaseFile = Uri.parse(mediaDataUrl)?.path?.let { path ->
                            File(path)
                        }
                    }

                    if (localDatabaseFile != null) {
                        if (localDatabaseFile.exists()) {
                            return localDatabaseFile.delete()
                        }
                    }

                    return true
                }
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Purges the media documents of one parent, restricted to SYNCED media when onlySyncedState is
     * true. Their files are not removed here. The result is false if any purge failed, and an
     * empty match gives true.
     */
    override fun deleteMediaByParentId(parentId: String, onlySyncedState: Boolean): Boolean {
        val database = database ?: return false

        val query: Query =
            if (onlySyncedState) {
                select(LOCAL_ID)
                    .from(DataSource.database(database))
                    .where(
                        Expression.property(TYPE).`in`(*asStringExpressionsArray(SyncMedia.Type.allRawValues()))
                            .and(Expression.property(PARENT_ID).equalTo(Expression.string(parentId)))
                            .and(Expression.property(STATE).equalTo(Expression.string(SyncMedia.State.SYNCED.rawValue)))
                    )
            } else {
                select(LOCAL_ID)
                    .from(DataSource.database(database))
                    .where(
                        Expression.property(TYPE).`in`(*asStringExpressionsArray(SyncMedia.Type.allRawValues()))
                            .and(Expression.property(PARENT_ID).equalTo(Expression.string(parentId)))
                    )
            }

        return try {
            var didDelete = true
            query.execute().forEach { result ->
                val id = result.getString(LOCAL_ID) ?: return@forEach
                // delete(id) is evaluated before the accumulated flag, so an earlier failure does
                // not skip the later deletions.
                didDelete = delete(id) && didDelete
            }
            didDelete
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
            false
        }
    }

    override fun deleteObjectsAndRelatedMediaByBackendIds(backendIds: List<String>): Boolean {
        return deleteObjectsAndRelatedMedia(BACKEND_ID, backendIds)
    }

    override fun deleteObjectsAndRelatedMediaByLocalIds(localIds: List<String>): Boolean {
        return deleteObjectsAndRelatedMedia(LOCAL_ID, localIds)
    }

    /**
     * Removes media and blob documents, and their files, whose parent is gone. It first collects
     * every local and backend id of sync_data documents, soft-deleted ones included, so their
     * media survive until the object itself is purged. It then selects media and blobs whose
     * parentId is none of those ids.
     */
    override fun deleteUnusedMediaAndBlobs() {
        val database = database ?: return

        val syncDataQuery: Query = select(LOCAL_ID, BACKEND_ID)
            .from(DataSource.database(database))
            .where(Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE)))

        val syncMediaParentIds = LinkedHashSet<String>()
        try {
            syncDataQuery.execute().forEach { result ->
                result.getString(LOCAL_ID)?.let { syncMediaParentIds.add(it) }
                result.getString(BACKEND_ID)?.let { syncMediaParentIds.add(it) }
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }

        val types = SyncMedia.Type.allRawValues().toMutableSet()
        types.add(SYNC_DATA_BLOB_TYPE)

        var whereExpression = Expression.property(TYPE).`in`(*asStringExpressionsArray(types))

        // When there are no sync objects at all, the NOT IN filter is left out and every media and
        // blob document becomes a candidate.
        if (!syncMediaParentIds.isEmpty()) {
            whereExpression = whereExpression.and(
                Expression.not(
                    Expression.property(PARENT_ID)
                        .`in`(*asStringExpressionsArray(syncMediaParentIds))
                )
            )
        }

        val query: Query = select(LOCAL_ID, PARENT_ID, DATA_URI)
            .from(DataSource.database(database))
            .where(whereExpression)

        // Candidates are grouped by parent, so the batch below checks each parent only once.
        val mediaLocalIdsByParentId: MutableMap<String?, MutableList<Pair<String, String?>>> = LinkedHashMap()
        try {
            query.execute().forEach { result ->
                val localId = result.getString(LOCAL_ID) ?: return@forEach
                val parentId = result.getString(PARENT_ID)
                val data = Pair.create(localId, result.getString(DATA_URI))

                mediaLocalIdsByParentId
                    .getOrPut(parentId) { ArrayList() }
                    .add(data)
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }

        // Runs as a single batch. A group is kept if its parent id still names an existing
        // document of any kind, while groups with a null parent are always removed. A file is
        // deleted only after its document has been purged.
        inBatch(
            UnitOfWork<RuntimeException> {
                mediaLocalIdsByParentId.forEach { (parentId, list) ->
                    if (parentId != null && getDocument(parentId) != null) {
                        return@forEach
                    }

                    list.forEach { pair ->
                        val id = pair.first
                        val url = pair.second
                        getDocument(id)?.let { doc ->
                            if (delete(doc) && url != null) {
                                Uri.parse(url)?.path?.let { path ->
                                    File(path).delete()
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Returns the backend ids of all non-deleted sync objects, in query order. Rows without a
     * backend id are skipped.
     */
    override fun getBackendIds(): List<String> {
        val database = database ?: return emptyList()

        val query = select(BACKEND_ID)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
                    .and(Expression.property(STATE).notEqualTo(Expression.string(SyncObject.State.DELETED.rawValue)))
            )

        val ids = ArrayList<String>()
        try {
            query.execute().forEach { result ->
                result.getString(BACKEND_ID)?.let { ids.add(it) }
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }
        return ids
    }

    /**
     * Returns backend id to local id for non-deleted objects. Backend ids that were not found are
     * absent from the map, whereas getMappedLocalIds keeps them with a null value.
     */
    override fun getBackendLocalIdMapping(backendIds: Collection<String>): Map<String, String> {
        val database = database ?: return emptyMap()
        if (backendIds.isEmpty()) {
            return emptyMap()
        }

        val query: Query = select(BACKEND_ID, LOCAL_ID)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
                    .and(Expression.property(STATE).notEqualTo(Expression.string(SyncObject.State.DELETED.rawValue)))
                    .and(Expression.property(BACKEND_ID).`in`(*asStringExpressionsArray(backendIds)))
            )

        val mapping = LinkedHashMap<String, String>()
        try {
            query.execute().forEach {
                val localId = it.getString(LOCAL_ID) ?: return@forEach
                val backendId = it.getString(BACKEND_ID) ?: return@forEach
                mapping[backendId] = localId
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }
        return mapping
    }

    /**
     * Reads a blob by its derived id. Metadata may be null, but a missing URI or timestamp makes
     * the whole result null.
     */
    override fun getBlob(parentId: String, key: String): SyncBlob? {
        val blobId = createBlobId(parentId, key)

        val doc: Document = getDocument(blobId) ?: return null
        val metaData = get(BLOB_METADATA, ObjectNode::class.java, doc)
        val uri = doc.getString(DATA_URI) ?: return null
        val timestamp = doc.getString(TIMESTAMP) ?: return null

        return SyncBlob(parentId, key, metaData, uri, timestamp)
    }

    /**
     * Searches only soft-deleted objects. Only the first matching row is read: the method returns
     * on it, and gives null if that row lacks a required field.
     */
    override fun getDeletedSyncObject(id: String): SyncObject? {
        val database = database ?: return null

        val query: Query = select(LOCAL_ID, BACKEND_ID, PARENT_ID, STATE, TIMESTAMP, SERVER_TIMESTAMP, JSON, SERVER_JSON)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
                    .and(Expression.property(STATE).equalTo(Expression.string(SyncObject.State.DELETED.rawValue)))
                    .and(Expression.property(BACKEND_ID).equalTo(Expression.string(id)))
            )

        try {
            query.execute().forEach { result ->
                val backendId = result.getString(BACKEND_ID) ?: return null
                val localId = result.getString(LOCAL_ID) ?: return null
                val json = get(JSON, ObjectNode::class.java, result) ?: return null
                val timestamp = result.getString(TIMESTAMP) ?: return null
                val parentId = result.getString(PARENT_ID)
                val serverTimestamp = result.getString(SERVER_TIMESTAMP)
                val serverJson = get(SERVER_JSON, ObjectNode::class.java, result)
                val state = SyncObject.State.fromValue(result.getString(STATE))

                return SyncObject(backendId, localId, parentId, json, timestamp, serverJson, serverTimestamp, state)
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }

        return null
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        // The contains check is needed because getInt returns 0 for a missing key, which would
        // otherwise hide defaultValue.
        return getDocument(SETTINGS_ID)?.takeIf { it.contains(key) }?.getInt(key) ?: defaultValue
    }

    /**
     * Returns every string property of the key-value document except type. Values that are not
     * strings are ignored.
     */
    override fun getKeyValuePairs(): List<KeyValuePair> {
        val doc: Document = getDocument(KV_CACHE_ID) ?: return ArrayList()

        return ArrayList<KeyValuePair>().also { list ->
            doc.toMap().toMutableMap().apply {
                remove(TYPE)
            }.forEach { (key, value) ->
                if (value is String) {
                    list.add(KeyValuePair(key, value))
                }
            }
        }
    }

    override fun getLocalIds(): List<String> {
        val database = database ?: return emptyList()

        val query: Query = select(LOCAL_ID)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
                    .and(Expression.property(STATE).notEqualTo(Expression.string(SyncObject.State.DELETED.rawValue)))
            )

        val ids = ArrayList<String>()
        try {
            query.execute().forEach { result ->
                result.getString(LOCAL_ID)?.let { ids.add(it) }
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }
        return ids
    }

    /**
     * Pairs each live object's backend id with its local timestamp. Rows missing either value are
     * left out.
     */
    override fun getLocalSyncIds(): List<ResultIdObject> {
        val database = database ?: return emptyList()

        val query: Query = select(BACKEND_ID, TIMESTAMP)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
                    .and(Expression.property(STATE).notEqualTo(Expression.string(SyncObject.State.DELETED.rawValue)))
            )

        val idObjects = ArrayList<ResultIdObject>()
        try {
            query.execute().forEach {
                val backendId = it.getString(BACKEND_ID)
                val timestamp = it.getString(TIMESTAMP)

                if (backendId != null && timestamp != null) {
                    idObjects.add(ResultIdObject(backendId, timestamp))
                }
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }
        return idObjects
    }

    /**
     * Every requested local id appears in the result, in request order, with null when no live
     * object has it. Example: ["l1", "l2"], where only l1 is stored with backend id "b1", gives
     * {l1=b1, l2=null}.
     */
    override fun getMappedBackendIds(localIds: List<String>): Map<String, String?> {
        val database = database ?: return emptyMap()
        if (localIds.isEmpty()) {
            return emptyMap()
        }

        val query: Query = select(LOCAL_ID, BACKEND_ID)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
                    .and(Expression.property(LOCAL_ID).`in`(*asStringExpressionsArray(localIds)))
                    .and(Expression.property(STATE).notEqualTo(Expression.string(SyncObject.State.DELETED.rawValue)))
            )

        val map = LinkedHashMap<String, String?>()
        for (id in localIds) {
            map[id] = null
        }

        try {
            for (result in query.execute()) {
                val localId = result.getString(LOCAL_ID) ?: continue
                map[localId] = result.getString(BACKEND_ID)
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }

        return map
    }

    /**
     * The reverse of getMappedBackendIds: keyed by the requested backend ids, with null for those
     * that have no live object.
     */
    override fun getMappedLocalIds(backendIds: List<String>): Map<String, String?> {
        val database = database ?: return emptyMap()
        if (backendIds.isEmpty()) {
            return emptyMap()
        }

        val query: Query = select(LOCAL_ID, BACKEND_ID)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
                    .and(Expression.property(BACKEND_ID).`in`(*asStringExpressionsArray(backendIds)))
                    .and(Expression.property(STATE).notEqualTo(Expression.string(SyncObject.State.DELETED.rawValue)))
            )

        val resultsMap = LinkedHashMap<String, String?>()
        for (id in backendIds) {
            resultsMap[id] = null
        }

        try {
            for (result in query.execute()) {
                val backendId = result.getString(BACKEND_ID) ?: continue
                resultsMap[backendId] = result.getString(LOCAL_ID)
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }

        return resultsMap
    }

    /**
     * Reads the document by id without checking its type. An unknown type string falls back to
     * IMAGE, and missing required fields give null.
     */
    override fun getMedia(localId: String): SyncMedia? {
        val doc: Document = getDocument(localId) ?: return null

        val id = doc.getString(LOCAL_ID) ?: return null
        val backendId = doc.getString(BACKEND_ID) ?: return null
        val json = get(JSON, ObjectNode::class.java, doc) ?: return null
        val uri = doc.getString(DATA_URI) ?: return null
        val timestamp = doc.getString(TIMESTAMP) ?: return null
        val parentId = doc.getString(PARENT_ID)
        val state = SyncMedia.State.from(doc.getString(STATE))
        val type = SyncMedia.Type.from(doc.getString(TYPE)) ?: SyncMedia.Type.IMAGE

        return SyncMedia(type, backendId, id, parentId, json, uri, timestamp, state)
    }

    /**
     * Returns backend ids of one media type, optionally limited to one parent. Media stored
     * without a backend id holds its local id instead, from addMedia.
     */
    override fun getMediaBackendIds(type: SyncMedia.Type, parentId: String?): List<String> {
        val database = database ?: return emptyList()

        var whereExpression = Expression.property(TYPE).equalTo(Expression.string(type.rawValue))
        if (parentId != null) {
            whereExpression = whereExpression.and(Expression.property(PARENT_ID).equalTo(Expression.string(parentId)))
        }

        val query: Query = select(BACKEND_ID)
            .from(DataSource.database(database))
            .where(whereExpression)

        val ids = ArrayList<String>()
        try {
            query.execute().forEach {
                it.getString(BACKEND_ID)?.let { id -> ids.add(id) }
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }
        return ids
    }

    /**
     * Several media documents can share a backend id, so this returns a list. Rows missing a
     * required field are skipped.
     */
    override fun getMediaByBackendId(backendId: String): List<SyncMedia> {
        val database = database ?: return emptyList()

        val query: Query = select(TYPE, LOCAL_ID, BACKEND_ID, PARENT_ID, JSON, DATA_URI, TIMESTAMP, STATE)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).`in`(*asStringExpressionsArray(SyncMedia.Type.allRawValues()))
                    .and(Expression.property(BACKEND_ID).equalTo(Expression.string(backendId)))
            )

        return try {
            val media = ArrayList<SyncMedia>()

            query.execute().forEach {
                val id = it.getString(LOCAL_ID) ?: return@forEach
                val backendIdPart = it.getString(BACKEND_ID) ?: return@forEach
                val json = get(JSON, ObjectNode::class.java, it) ?: return@forEach
                val uri = it.getString(DATA_URI) ?: return@forEach
                val timestamp = it.getString(TIMESTAMP) ?: return@forEach
                val parentId = it.getString(PARENT_ID)
                val state = SyncMedia.State.from(it.getString(STATE))
                val type = SyncMedia.Type.from(it.getString(TYPE)) ?: SyncMedia.Type.IMAGE

                media.add(SyncMedia(type, backendIdPart, id, parentId, json, uri, timestamp, state))
            }

            media
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
            emptyList()
        }
    }

    override fun getMediaLocalIds(type: SyncMedia.Type, parentId: String?): List<String> {
        val database = database ?: return emptyList()

        var whereExpression = Expression.property(TYPE).equalTo(Expression.string(type.rawValue))
        if (parentId != null) {
            whereExpression = whereExpression.and(Expression.property(PARENT_ID).equalTo(Expression.string(parentId)))
        }

        val query: Query = select(LOCAL_ID)
            .from(DataSource.database(database))
            .where(whereExpression)

        val ids = ArrayList<String>()
        try {
            query.execute().forEach {
                it.getString(LOCAL_ID)?.let { id -> ids.add(id) }
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }
        return ids
    }

    override fun getObjectsByBackendIds(backendIds: List<String>?, allowDeletedObjects: Boolean): List<SyncDatabaseObject> {
        return getObjects(backendIds, BACKEND_ID, JSON, allowDeletedObjects)
    }

    override fun getObjectsByLocalIds(localIds: List<String>?, allowDeletedObjects: Boolean): List<SyncDatabaseObject> {
        return getObjects(localIds, LOCAL_ID, JSON, allowDeletedObjects)
    }

    /**
     * Returns the queue entries with this tag in their stored order, which is insertion order from
     * addObjectsToQueue.
     */
    override fun getObjectsFromQueue(tag: SyncEngineQueueStore.Tag): List<FifoQueueObject> {
        val store = getDocument(FIFO_QUEUE_ID)?.let {
            loadFromString(FIFO_QUEUE_ID, FifoQueue::class.java, it)
        } ?: return ArrayList()

        return ArrayList<FifoQueueObject>().also { list ->
            store.objects.forEach {
                if (it.tag == tag) {
                    list.add(it)
                }
            }
        }
    }

    /**
     * Returns the parent ids of media not yet SYNCED. A parent appears once for each such media
     * document, so ids can repeat.
     */
    override fun getParentIdsOfUnsyncedMedia(): List<String> {
        val database = database ?: return emptyList()

        val query = select(PARENT_ID)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).`in`(*asStringExpressionsArray(SyncMedia.Type.allRawValues()))
                    .and(Expression.property(STATE).notEqualTo(Expression.string(SyncMedia.State.SYNCED.rawValue)))
            )

        val ids = ArrayList<String>()
        try {
            query.execute().forEach {
                it.getString(PARENT_ID)?.let { id ->
                    ids.add(id)
                }
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }
        return ids
    }

    override fun getSnippetObjectsByBackendIds(backendIds: List<String>?, allowDeletedObjects: Boolean): List<SyncDatabaseObject> {
        return getObjects(backendIds, BACKEND_ID, SNIPPET_JSON, allowDeletedObjects)
    }

    override fun getSnippetObjectsByLocalIds(localIds: List<String>?, allowDeletedObjects: Boolean): List<SyncDatabaseObject> {
        return getObjects(localIds, LOCAL_ID, SNIPPET_JSON, allowDeletedObjects)
    }

    override fun getString(key: String): String? {
        return getDocument(SETTINGS_ID)?.getString(key)
    }

    /**
     * Reads only the first matching live row and returns on it. That row missing a required field
     * yields null, even if another row would be complete.
     */
    override fun getSyncObject(id: String): SyncObject? {
        val database = database ?: return null

        val query: Query = select(LOCAL_ID, BACKEND_ID, PARENT_ID, STATE, TIMESTAMP, SERVER_TIMESTAMP, JSON, SERVER_JSON)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
                    .and(Expression.property(STATE).notEqualTo(Expression.string(SyncObject.State.DELETED.rawValue)))
                    .and(Expression.property(BACKEND_ID).equalTo(Expression.string(id)))
            )

        try {
            query.execute().forEach { result ->
                val backendId = result.getString(BACKEND_ID) ?: return null
                val localId = result.getString(LOCAL_ID) ?: return null
                val json = get(JSON, ObjectNode::class.java, result) ?: return null
                val timestamp = result.getString(TIMESTAMP) ?: return null
                val parentId = result.getString(PARENT_ID)
                val serverTimestamp = result.getString(SERVER_TIMESTAMP)
                val serverJson = get(SERVER_JSON, ObjectNode::class.java, result)
                val state = SyncObject.State.fromValue(result.getString(STATE))

                return SyncObject(backendId, localId, parentId, json, timestamp, serverJson, serverTimestamp, state)
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Keyed by backend id. If two live objects share a backend id, the row read later overwrites
     * the earlier one.
     */
    override fun getSyncObjects(backendIds: Collection<String>): Map<String, SyncObject> {
        val database = database ?: return emptyMap()
        if (backendIds.isEmpty()) {
            return emptyMap()
        }

        val query: Query = select(LOCAL_ID, BACKEND_ID, PARENT_ID, STATE, TIMESTAMP, SERVER_TIMESTAMP, JSON, SERVER_JSON)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
                    .and(Expression.property(STATE).notEqualTo(Expression.string(SyncObject.State.DELETED.rawValue)))
                    .and(Expression.property(BACKEND_ID).`in`(*asStringExpressionsArray(backendIds)))
            )

        val map = LinkedHashMap<String, SyncObject>()
        try {
            query.execute().forEach { result ->
                val backendId = result.getString(BACKEND_ID) ?: return@forEach
                val localId = result.getString(LOCAL_ID) ?: return@forEach
                val json = get(JSON, ObjectNode::class.java, result) ?: return@forEach
                val timestamp = result.getString(TIMESTAMP) ?: return@forEach
                val parentId = result.getString(PARENT_ID)
                val serverTimestamp = result.getString(SERVER_TIMESTAMP)
                val serverJson = get(SERVER_JSON, ObjectNode::class.java, result)
                val state = SyncObject.State.fromValue(result.getString(STATE))

                map[backendId] = SyncObject(backendId, localId, parentId, json, timestamp, serverJson, serverTimestamp, state)
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }

        return map
    }

    override fun getTimestamp(key: String) = getString(key)

    /**
     * A media document is unsynced when its state is anything other than SYNCED, which includes
     * NEW from addMedia.
     */
    override fun getUnsyncedMediaIds(type: SyncMedia.Type): List<String> {
        val database = database ?: return emptyList()

        val query: Query = select(LOCAL_ID)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).equalTo(Expression.string(type.rawValue))
                    .and(Expression.property(STATE).notEqualTo(Expression.string(SyncMedia.State.SYNCED.rawValue)))
            )

        val ids = ArrayList<String>()
        try {
            query.execute().forEach {
                it.getString(LOCAL_ID)?.let { id ->
                    ids.add(id)
                }
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }
        return ids
    }

    /**
     * Unsynced here means any state other than SYNCED or DELETED, which covers NEW and UPDATED
     * objects.
     */
    override fun getUnsyncedObjectIds(): List<String> {
        val database = database ?: return emptyList()

        val query: Query = select(LOCAL_ID)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
                    .and(Expression.property(STATE).notEqualTo(Expression.string(SyncObject.State.SYNCED.rawValue)))
                    .and(Expression.property(STATE).notEqualTo(Expression.string(SyncObject.State.DELETED.rawValue)))
            )

        val ids = ArrayList<String>()
        try {
            query.execute().forEach {
                it.getString(LOCAL_ID)?.let { id ->
                    ids.add(id)
                }
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }
        return ids
    }

    override fun hasBackendId(backendId: String): Boolean {
        val database = database ?: return false

        val query = select(BACKEND_ID)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
                    .and(Expression.property(BACKEND_ID).equalTo(Expression.string(backendId)))
                    .and(Expression.property(STATE).notEqualTo(Expression.string(SyncObject.State.DELETED.rawValue)))
            )

        return try {
            // Only checks whether the first row exists; no row data is read.
            query.execute().iterator().hasNext()
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Runs the unit of work as one Couchbase batch. Any exception, including one thrown by the
     * runnable, is printed and swallowed. With no database, the runnable is not run at all.
     */
    override fun inBatch(runnable: UnitOfWork<*>) {
        try {
            database?.inBatch(runnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes one integer setting into the settings document, creating that document on first use.
     */
    override fun putInt(key: String, value: Int): Boolean {
        val doc: MutableDocument = getMutableDocument(SETTINGS_ID)
            ?: createDocument(SETTINGS_ID, SETTINGS_ID, false)
            ?: return false

        doc.setInt(key, value)

        return save(doc)
    }

    override fun putString(key: String, value: String?): Boolean {
        val doc: MutableDocument = getMutableDocument(SETTINGS_ID)
            ?: createDocument(SETTINGS_ID, SETTINGS_ID, false)
            ?: return false

        // Passing null removes the key, so getString afterwards returns null.
        if (value != null) {
            doc.setString(key, value)
        } else {
            doc.remove(key)
        }

        return save(doc)
    }

    override fun putTimestamp(key: String, value: String?) = putString(key, value)

    /**
     * Runs a generic object query. Each result row holds localId plus the properties the query
     * selected, read with the type of the list that selected them.
     */
    override fun query(query: SyncEngineObjectStoreQuery?): List<SyncEngineObjectStoreQueryResult> {
        val database = database ?: return emptyList()

        // localId is always selected first, and a property named in several selected lists is
        // selected only once, since the set keeps order and drops duplicates.
        val allSelectedProperties: MutableSet<String> = LinkedHashSet()
        allSelectedProperties.add(LOCAL_ID)
        query?.selectedStringProperties?.let { allSelectedProperties.addAll(it) }
        query?.selectedDoubleProperties?.let { allSelectedProperties.addAll(it) }
        query?.selectedIntegerProperties?.let { allSelectedProperties.addAll(it) }
        query?.selectedLongProperties?.let { allSelectedProperties.addAll(it) }

        val whereExpression = createWhereExpression(query)

        var builderQuery: BuilderQuery
        if (query != null) {
            val orderingProperty = query.orderingProperty
            // Without an ordering property, results come newest first by
            // json.meta.timestamp.lastModifiedAt. With isOrderingLowercase, the ordering property
            // is compared in lowercase, so "apple" and "Banana" sort alphabetically.
            val ordering = when {
                orderingProperty != null -> {
                    val order = if (query.isOrderingLowercase) {
                        Ordering.expression(Function.lower(Expression.property(orderingProperty)))
                    } else {
                        Ordering.property(orderingProperty)
                    }
                    if (query.isOrderingDescending) order.descending() else order.ascending()
                }
                else -> Ordering.property("json.meta.timestamp.lastModifiedAt").descending()
            }

            val orderBy = select(allSelectedProperties)
                .from(DataSource.database(database))
                .where(whereExpression)
                .orderBy(ordering)
            builderQuery = orderBy

            // -1 means "not set" for both count and start index
            if (query.count != -1 || query.startIndex != -1) {
                // Example: count -1 with startIndex 20 gives limit Int.MAX_VALUE and offset 20.
                // Count 10 with startIndex -1 gives limit 10 and offset 0.
                val count = if (query.count != -1) query.count else Int.MAX_VALUE
                val startIndex = if (query.startIndex != -1) query.startIndex else 0
                builderQuery = orderBy.limit(Expression.intValue(count), Expression.intValue(startIndex))
            }
        } else {
            builderQuery = select(allSelectedProperties)
                .from(DataSource.database(database))
                .where(whereExpression)
                .orderBy(Ordering.property("json.meta.timestamp.lastModifiedAt").descending())
        }

        val results = ArrayList<SyncEngineObjectStoreQueryResult>()
        try {
            for (result in builderQuery.execute()) {
                val builder = SyncEngineObjectStoreQueryResult.builder()

                result.getString(LOCAL_ID)?.let { builder.stringProperty(LOCAL_ID, it) }

                // The selected properties are read only when a query object was given.
                if (query != null) {
                    for (property in allSelectedProperties) {
                        if (property == LOCAL_ID) {
                            continue
                        }

                        if (query.selectedStringProperties?.contains(property) == true) {
                            val stringValue = result.getString(property)
                            if (stringValue != null) {
                                builder.stringProperty(property, stringValue)
                            } else {
                                // A string-selected property that holds a dictionary is returned
                                // as its JSON text.
                                result.getDictionary(property)?.let { builder.stringProperty(property, it.toJSON()) }
                            }
                        }
                        if (query.selectedDoubleProperties?.contains(property) == true) {
                            // getDouble, getInt and getLong return 0 for a missing value. A
                            // property listed under several types adds a value for each type.
                            builder.doubleProperty(property, result.getDouble(property))
                        }
                        if (query.selectedIntegerProperties?.contains(property) == true) {
                            builder.integerProperty(property, result.getInt(property))
                        }
                        if (query.selectedLongProperties?.contains(property) == true) {
                            builder.longProperty(property, result.getLong(property))
                        }
                    }
                }
                results.add(builder.build())
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }

        return results
    }

    override fun queryLocalIds(query: SyncEngineObjectStoreQuery?): IdListResponse {
        // Reuses query() with only localId selected. The input's filters, ordering and paging are
        // kept, and a null input becomes a default query.
        val localIdsQuery = (query ?: SyncEngineObjectStoreQuery.builder().build())
            .newBuilder()
            .selectedDoubleProperties(null)
            .selectedIntegerProperties(null)
            .selectedLongProperties(null)
            .selectedStringProperties(CollectionUtils.wrapInSet(LOCAL_ID))
            .build()

        val localIds = ArrayList<String>()
        for (result in this.query(localIdsQuery)) {
            result.getString(LOCAL_ID)?.let { localIds.add(it) }
        }

        // With paging, totalCount counts all matches of the same where clause; without it, the
        // count is just the number of ids returned. remaining = totalCount - startIndex - size,
        // floored at zero. Example: 50 matches, startIndex 20 and 10 ids give remaining 20;
        // startIndex 60 with no ids gives -10, floored to 0.
        val size = localIds.size
        val startIndex = if (localIdsQuery.startIndex != -1) localIdsQuery.startIndex else 0

        var totalCount = size
        if (localIdsQuery.count != -1 || startIndex != 0) {
            val database = database
            if (database != null) {
                try {
                    totalCount = QueryBuilder.select(SelectResult.expression(Function.count(Expression.string("*"))))
                        .from(DataSource.database(database))
                        .where(createWhereExpression(localIdsQuery))
                        .orderBy(Ordering.property(UPDATED_AT))
                        .execute().iterator().next().getInt(0)
                } catch (e: CouchbaseLiteException) {
                    e.printStackTrace()
                }
            }
        }

        return IdListResponse.Simple(ids = localIds, totalCount = totalCount, startIndex = startIndex, remaining = (totalCount - startIndex - size).coerceAtLeast(0))
    }

    /**
     * The two methods below return the ids held in each key-timestamp cache, minus the type key.
     */
    override fun recentlyLocalDeletedIds(): List<String> = keyTimestampCacheIds(KT_CACHE_LOCAL_DELETED_IDS_ID)

    override fun recentlyUpdatedIds(): List<String> = keyTimestampCacheIds(KT_CACHE_UPDATED_IDS_ID)

    /**
     * Removes every queue entry that matches both key and tag. A missing queue or unreadable queue
     * JSON counts as success. The queue is rewritten even when nothing matched.
     */
    override fun removeObjectsFromQueue(key: String, tag: SyncEngineQueueStore.Tag): Boolean {
        val doc: MutableDocument = getMutableDocument(FIFO_QUEUE_ID) ?: return true

        if (!doc.contains(FIFO_QUEUE_ID)) {
            doc.setData(HashMap())
        }

        val store = loadFromString(FIFO_QUEUE_ID, FifoQueue::class.java, doc) ?: return true
        val objects: MutableList<FifoQueueObject> = store.objects.toMutableList()

        // Iterates over a copy of the list, because entries are removed from the original inside
        // the loop.
        for (iterator in objects.toMutableList()) {
            if (iterator.key == key && iterator.tag == tag) {
                objects.remove(iterator)
            }
        }

        val newStore = FifoQueue(objects)
        return saveAsString(FIFO_QUEUE_ID, newStore, doc)
    }

    override fun removeRecentlyLocalDeletedId(id: String) = removeIdFromKeyTimestampCache(KT_CACHE_LOCAL_DELETED_IDS_ID, id)

    override fun removeRecentlyLocalDeletedIds(ids: List<String>) =
        removeIdsFromKeyTimestampCache(KT_CACHE_LOCAL_DELETED_IDS_ID, ids)

    override fun removeRecentlyLocalDeletedIds(maxAgeInMillis: Long) =
        removeIdsFromKeyTimestampCache(KT_CACHE_LOCAL_DELETED_IDS_ID, maxAgeInMillis)

    override fun removeRecentlyUpdatedIds(ids: List<String>) =
        removeIdsFromKeyTimestampCache(KT_CACHE_UPDATED_IDS_ID, ids)

    override fun removeRecentlyUpdatedIds(maxAgeInMillis: Long) =
        removeIdsFromKeyTimestampCache(KT_CACHE_UPDATED_IDS_ID, maxAgeInMillis)

    /**
     * Creates the settings document if needed, then removes the key and saves, so a missing key
     * still returns true once saved.
     */
    override fun removeSetting(key: String): Boolean {
        val doc: MutableDocument = getMutableDocument(SETTINGS_ID)
            ?: createDocument(SETTINGS_ID, SETTINGS_ID, false)
            ?: return false

        doc.remove(key)

        return save(doc)
    }

    /**
     * A missing key-value document counts as success. Otherwise the document is saved even if none
     * of the keys were present.
     */
    override fun removeValuesForKeys(keys: List<String>): Boolean {
        val doc: MutableDocument = getMutableDocument(KV_CACHE_ID) ?: return true

        for (key in keys) {
            doc.remove(key)
        }

        return save(doc)
    }

    /**
     * With onlySynced, only SYNCED sync objects are purged and the queue is kept. Without it,
     * every document is purged. In both cases the settings, key-value and both key-timestamp cache
     * documents are also removed. Media files on disk are not deleted here.
     */
    override fun resetAll(onlySynced: Boolean): Boolean {
        val database = database ?: return false

        val query: Query =
            if (onlySynced) {
                QueryBuilder.select(SelectResult.expression(Meta.id))
                    .from(DataSource.database(database))
                    .where(
                        Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
                            .and(Expression.property(STATE).equalTo(Expression.string(SyncObject.State.SYNCED.rawValue)))
                    )
            } else {
                QueryBuilder.select(SelectResult.expression(Meta.id))
                    .from(DataSource.database(database))
            }

        try {
            var didDelete = true

            query.execute().forEach { result ->
                val id = result.getString(0) ?: return@forEach
                didDelete = delete(id) && didDelete
            }

            // After a full purge these documents are already gone, so deleteIfPresent returns true
            // for them.
            if (!onlySynced) {
                didDelete = deleteIfPresent(FIFO_QUEUE_ID) && didDelete
            }

            didDelete = deleteIfPresent(SETTINGS_ID) && didDelete
            didDelete = deleteIfPresent(KV_CACHE_ID) && didDelete
            didDelete = deleteIfPresent(KT_CACHE_UPDATED_IDS_ID) && didDelete
            didDelete = deleteIfPresent(KT_CACHE_LOCAL_DELETED_IDS_ID) && didDelete

            return didDelete
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Restores objects in list order. Because of the short-circuit &&, restore is not called for
     * the ids after the first failure, and they stay deleted. An empty list returns false.
     */
    override fun restoreObjects(localIds: List<String>): Boolean {
        if (localIds.isEmpty()) {
            return false
        }

        var didRestore = true
        for (id in localIds) {
            didRestore = didRestore && restore(id)
        }

        return didRestore
    }

    /**
     * Each pair is written as a string property of the key-value document, and an existing key is
     * overwritten.
     */
    override fun setKeyValuePairs(keyValuePairs: List<KeyValuePair>): Boolean {
        val doc: MutableDocument = getMutableDocument(KV_CACHE_ID) ?: createDocument(KV_CACHE_ID, KV_CACHE_ID, false) ?: return false

        for (entry in keyValuePairs) {
            doc.setString(entry.key, entry.value)
        }

        return save(doc)
    }

    /**
     * Stores the server's version of an object as SYNCED, updating the document with this local id
     * or creating it. Local JSON, snippet JSON and server JSON are all replaced. The result is
     * false if the object save fails, or if saving any re-pointed media document failed.
     */
    override fun setSyncObject(
        id: String,
        localId: String,
        localJson: ObjectNode,
        localSnippetJson: ObjectNode,
        localTimestamp: String,
        serverJson: ObjectNode,
        serverTimestamp: String
    ): Boolean {
        var didSaveAllMedia = true

        val doc: MutableDocument? = getMutableDocument(localId)
        val newDoc: MutableDocument

        // Check if localId already exists, i.e. if a new remote object received a new id.
        // In that case simply update the remote ID for existing locally relevant media documents.
        if (doc != null) {
            val existingBackendId = doc.getString(BACKEND_ID)
            // When the existing document carries a different backend id, media whose parentId is
            // the old backend id are moved to the new id. Example: old "b1", new "b2": media under
            // parent "b1" get parent "b2".
            if (existingBackendId != null && id != existingBackendId) {
                val ids = getRelatedMediaDocuments(existingBackendId)

                for (mediaDocId in ids) {
                    getMutableDocument(mediaDocId)
                        ?.run {
                            setString(PARENT_ID, id)
                            didSaveAllMedia = save(this) && didSaveAllMedia
                        }
                }
            }

            newDoc = doc
        } else {
            newDoc = createDocument(localId, SYNC_DATA_TYPE, false) ?: return false
        }

        newDoc.setString(LOCAL_ID, localId)
        newDoc.setString(TIMESTAMP, localTimestamp)
        newDoc.setString(SERVER_TIMESTAMP, serverTimestamp)
        newDoc.setString(BACKEND_ID, id)
        newDoc.setString(STATE, SyncObject.State.SYNCED.rawValue)
        // Resets updatedAt, so a just-synced object counts as recent for trimToObjectCount.
        newDoc.setLong(UPDATED_AT, System.currentTimeMillis())

        set(JSON, localJson, newDoc)
        set(SNIPPET_JSON, localSnippetJson, newDoc)
        set(SERVER_JSON, serverJson, newDoc)

        return save(newDoc) && didSaveAllMedia
    }

    /**
     * Keeps at most maxObjectCount live sync objects, removing the least recently updated first.
     * With softDeleteObjects they are soft-deleted, otherwise purged. A negative limit or a failed
     * query leaves everything unchanged.
     */
    fun trimToObjectCount(maxObjectCount: Int, softDeleteObjects: Boolean) {
        val database = database ?: return

        if (maxObjectCount < 0) {
            return
        }

        val query: Query = select(LOCAL_ID)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
                    .and(Expression.property(STATE).notEqualTo(Expression.string(SyncObject.State.DELETED.rawValue)))
            )
            .orderBy(Ordering.property(UPDATED_AT).ascending())

        var objectCount: Long

        val localIds = ArrayList<String>()
        try {
            query.execute().forEach { result ->
                val id = result.getString(LOCAL_ID) ?: return@forEach
                localIds.add(id)
            }

            objectCount = localIds.size.toLong()
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
            return
        }

        if (objectCount <= maxObjectCount) {
            return
        }

        var index = 0L

        // Removes objectCount - maxObjectCount objects from the start of the list ordered by
        // ascending updatedAt. Example: 120 objects with a limit of 100 remove the 20 oldest.
        while (index < objectCount - maxObjectCount) {
            if (softDeleteObjects) {
                softDelete(localIds[index.toInt()])
            } else {
                delete(localIds[index.toInt()])
            }

            index++
        }
    }

    /**
     * Updates a media document in place and returns false if it does not exist. The state is
     * always overwritten, while the backend id changes only when one is given.
     */
    override fun updateMedia(
        localId: String,
        backendId: String?,
        json: ObjectNode,
        state: SyncMedia.State,
        timestamp: String
    ): Boolean {
        val doc: MutableDocument = getMutableDocument(localId) ?: return false

        set(JSON, json, doc)
        doc.setString(TIMESTAMP, timestamp)
        doc.setLong(UPDATED_AT, System.currentTimeMillis())

        if (backendId != null) {
            doc.setString(BACKEND_ID, backendId)
        }

        doc.setString(STATE, state.rawValue)

        return save(doc)
    }

    /**
     * Replaces an object's JSON, plus its snippet when one is given, and marks it changed. A
     * missing document returns false.
     */
    override fun updateObject(localId: String, json: ObjectNode, snippetJson: ObjectNode?, timestamp: String): Boolean {
        val doc: MutableDocument = getMutableDocument(localId) ?: return false

        set(JSON, json, doc)

        if (snippetJson != null) {
            set(SNIPPET_JSON, snippetJson, doc)
        }

        doc.setString(TIMESTAMP, timestamp)
        val state = SyncObject.State.fromValue(doc.getString(STATE))
        // A NEW object stays NEW. Any other state, for example SYNCED, becomes UPDATED, so the
        // object shows up in getUnsyncedObjectIds.
        val newState = if (state == SyncObject.State.NEW) SyncObject.State.NEW else SyncObject.State.UPDATED
        doc.setString(STATE, newState.rawValue)

        doc.setLong(UPDATED_AT, System.currentTimeMillis())

        return save(doc)
    }

    /**
     * Changes the backend id of the first live object that has the old one. Returns false when no
     * such object exists or the save fails.
     */
    override fun updateSyncObjectBackendId(backendId: String, newBackendId: String): Boolean {
        val database = database ?: return false

        val query: Query = select(LOCAL_ID)
            .from(DataSource.database(database))
            .where(
                Expression.property(TYPE).equalTo(Expression.string(SYNC_DATA_TYPE))
                    .and(Expression.property(STATE).notEqualTo(Expression.string(SyncObject.State.DELETED.rawValue)))
                    .and(Expression.property(BACKEND_ID).equalTo(Expression.string(backendId)))
            )

        try {
            query.execute().iterator().takeIf { it.hasNext() }?.let { iterator ->
                iterator.next().getString(LOCAL_ID)?.let { localId ->
                    getMutableDocument(localId)?.let { doc ->
                        doc.setString(BACKEND_ID, newBackendId)
                        return save(doc)
                    }
                }
            }
        } catch (e: CouchbaseLiteException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Overwrites the state without any other change: no timestamp or expiration is set, unlike
     * softDelete and restore.
     */
    override fun updateSyncObjectState(localId: String, newState: SyncObject.State): Boolean {
        val doc: MutableDocument = getMutableDocument(localId) ?: return false
        doc.setString(STATE, newState.rawValue)
        return save(doc)
    }

    companion object {

        /**
         * Fixed ids of the singleton documents. createDocument also uses each id as that
         * document's type.
         */
        private const val FIFO_QUEUE_ID = "fifo_queue"
        private const val SETTINGS_ID = "settings"
        private const val KV_CACHE_ID = "kv_cache"

        private const val KT_CACHE_UPDATED_IDS_ID = "kt_cache"

        private const val KT_CACHE_LOCAL_DELETED_IDS_ID = "kt_cache_local_deleted_ids"

        /**
         * Type values that tell sync objects and blobs apart from media types and the singleton
         * documents.
         */
        private const val SYNC_DATA_TYPE = "sync_data"
        private const val SYNC_DATA_BLOB_TYPE = "sync_data_blob"

        // Document property keys
        private const val TYPE = "type"
        /**
         * Property names shared by all document kinds. Queries and result reads rely on these
         * exact strings, so renaming one changes which stored data is found.
         */
        private const val STATE = "state"
        private const val LOCAL_ID = "localId"
        private const val BACKEND_ID = "backendId"
        private const val PARENT_ID = "parentId"
        private const val TIMESTAMP = "timestamp"
        private const val SERVER_TIMESTAMP = "serverTimestamp"
        private const val JSON = "json"
        private const val SNIPPET_JSON = "snippetJson"
        private const val SERVER_JSON = "serverJson"
        private const val DATA_URI = "dataUri"
        private const val UPDATED_AT = "updatedAt"
        private const val BLOB_KEY = "key"
        private const val BLOB_METADATA = "metadata"

        /**
         * Example: parent "p1" and key "cover" give the blob id "p1_cover", which is also the file
         * name stem in the media folder.
         */
        private fun createBlobId(parentId: String, key: String) = "${parentId}_$key"
    }
}
