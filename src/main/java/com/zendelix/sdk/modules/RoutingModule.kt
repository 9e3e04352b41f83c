package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * The categories that can be routed, with their routing profiles, per content type.
 */
interface RoutingModule : BaseModule {

    /** Where a route's graph comes from: the server's, or an offline map's on the device. */
    enum class RoutingSource { ONLINE, OFFLINE }

    fun loadTree(type: OoiType): BaseRequest<CategoryTree>
}
