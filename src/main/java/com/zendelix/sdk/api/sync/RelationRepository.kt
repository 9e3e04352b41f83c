package com.zendelix.sdk.api.sync

import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.Block
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.objects.Identifiable

/**
 * A repository whose objects are the user's copies of other objects (the challenges joined, the
 * contents on My Map, followed or blocked users, starred baskets): each is kept under its own id
 * with the original's id in "targetId".
 */
public open class RelationRepository<T : Any>(oa: OAX, type: Type, syncLogger: Logger, objectClass: Class<T>) :
    ContentRepository<T>(oa, type, syncLogger, objectClass) {

    /** Whether the object of the id, or a copy of the object of the id, is held. */
    override fun hasId(id: String?): Boolean = id != null && (super.hasId(id) || localIdsOf(id).isNotEmpty())

    public fun contains(target: Identifiable?): Boolean = target != null && hasId(target.id)

    /** Keeps a copy of the target (once); true when it is held. */
    public fun add(target: Identifiable): BaseRequest<Boolean> = oa.util().block(Block {
        contains(target) || createJsonBlocking(
            dbJson.asJson(target).put("targetId", target.id).put("id", SyncEngine.generateId(type))
        ) != null
    })

    /** Drops the copies of the target; true when one was dropped. */
    public fun remove(target: Identifiable): BaseRequest<Boolean> =
        oa.util().block(Block { deleteByIdsBlocking(localIdsOf(target.id)).isNotEmpty() })

    /** The copies the query selects, each under the original's id. */
    public fun loadTargets(query: RepositoryQuery?): BaseRequest<List<T>> = oa.util().block(Block {
        syncEngine.loadJsonsByLocalIds(syncEngine.queryLocalIds(query).ids, true)
            .mapNotNull { dbJson.fromJson(it.json.deepCopy().put("id", it.json.path("targetId").asText()), getObjectClass(), true) }
    })

    private fun localIdsOf(targetId: String): List<String> =
        syncEngine.loadJsonsByLocalIds(syncEngine.loadLocalIds(), true)
            .filter { it.json.path("targetId").textValue() == targetId }
            .map { it.localId }
}
