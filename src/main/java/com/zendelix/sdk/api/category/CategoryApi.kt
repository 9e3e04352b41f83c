/*
 * Loads the category tree of one content type with a single request. The answer is parsed as
 * contents through getContents and narrowed to its first tree. By default, answers may be stale up
 * to a maxStale of 86400.
 */
package com.zendelix.sdk.api.category

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.firstResult
import com.zendelix.sdk.api.getContents
import com.zendelix.sdk.api.uri
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * The category tree of a content type (GET categories/tree/{type}?includeSub=); without sub
 * categories, only the top level.
 */
class CategoryApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration) {

    override val defaultCachingOptions: CachingOptions
        get() = CachingOptions.builder().maxStale(86400).build()

    /**
     * JvmOverloads lets Java call this with only the type, or with type and includeSub. For
     * example, loadTree(type) sends includeSub=false and passes null options.
     */
    @JvmOverloads
    fun loadTree(type: OoiType, includeSub: Boolean = false, options: CachingOptions? = null): BaseRequest<CategoryTree> =
        getContents<CategoryTree>(uri("categories", "tree", type.mRawValue).appendQueryParameter("includeSub", includeSub.toString()), options)
            .firstResult()
}
