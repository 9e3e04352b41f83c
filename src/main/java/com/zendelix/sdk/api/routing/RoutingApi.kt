/*
 * Loads the routing category tree of one content type for RoutingModule, taking the first
 * CategoryTree of the answer; the call passes null caching options.
 */
package com.zendelix.sdk.api.routing

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.firstResult
import com.zendelix.sdk.api.getContents
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.modules.RoutingModule
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * The routable category tree of a content type (GET routing/tree/{type}).
 */
class RoutingApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration), RoutingModule {

    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().maxStale(86400).build()

    /**
     * The type's raw value is the last path segment, e.g. a type with raw value "tour" asks for
     * routing/tree/tour.
     */
    override fun loadTree(type: OoiType): BaseRequest<CategoryTree> =
        getContents<CategoryTree>(uri("routing", "tree", type.mRawValue), null).firstResult()
}
