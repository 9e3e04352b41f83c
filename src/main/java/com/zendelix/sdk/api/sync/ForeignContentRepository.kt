package com.zendelix.sdk.api.sync

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.Block
import com.zendelix.sdk.logging.Logger

/**
 * Other users' contents of one kind that the user may edit (the content management): a content is
 * copied here from the contents module when its editing starts, and its changes sync from here.
 */
public class ForeignContentRepository<T : Any>(oa: OAX, type: Type, syncLogger: Logger, objectClass: Class<T>) :
    ContentRepository<T>(oa, type, syncLogger, objectClass) {

    /** The content of the (backend) id, copied here first if it is not held yet; null if it can't be had. */
    public fun prepareEdit(id: String): BaseRequest<T> = oa.util().block(Block {
        load(id)?.sync() ?: oa.contents().loadOoi(id).sync()
            ?.takeIf { getObjectClass().isInstance(it) }
            ?.let { createJsonBlocking(dbJson.asJson(it).put("localId", SyncEngine.generateId(type))) }
    })
}
