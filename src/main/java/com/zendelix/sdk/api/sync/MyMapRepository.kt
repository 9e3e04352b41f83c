package com.zendelix.sdk.api.sync

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * The contents the user has put on My Map (the map of the user's own things).
 */
public class MyMapRepository(oa: OAX, syncLogger: Logger) :
    RelationRepository<OoiDetailed>(oa, Type.MY_MAP, syncLogger, OoiDetailed::class.java) {

    public fun addOoi(ooi: OoiDetailed): BaseRequest<Boolean> = add(ooi)

    public fun removeOoi(ooi: OoiDetailed): BaseRequest<Boolean> = remove(ooi)
}
