package com.zendelix.sdk

import com.zendelix.sdk.api.contents.DisplayOption
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import java.util.concurrent.ConcurrentHashMap

/**
 * A local cache of loaded objects. An entry is valid only while its timestamp equals the one that
 * [timestampMapping] holds for its backend id (the lastModifiedAt the id lists report).
 */
abstract class TimestampObjectCache {

    val timestampMapping: MutableMap<String, String> = ConcurrentHashMap()

    abstract fun <T : OoiSnippet> cache(objects: List<T>?, displayOption: DisplayOption, cachingOptions: CachingOptions?)

    abstract fun <T : OoiSnippet> load(ids: MutableList<String>, displayOption: DisplayOption, cachingOptions: CachingOptions?): List<T>
}
