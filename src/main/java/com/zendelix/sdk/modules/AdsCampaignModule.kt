package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.adscampaign.AdsCampaignQuery
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * Ads placed for a zone, a content or a region: their ids, snippets or objects. Null options use
 * the module's defaults.
 */
public interface AdsCampaignModule : BaseModule {

    public fun findAdIds(query: AdsCampaignQuery): BaseRequest<IdListResponse>

    public fun findAdIds(query: AdsCampaignQuery, options: CachingOptions?): BaseRequest<IdListResponse>

    public fun findAdSnippets(query: AdsCampaignQuery): PageableRequest<OoiSnippet>

    public fun findAdSnippets(query: AdsCampaignQuery, options: CachingOptions?): PageableRequest<OoiSnippet>

    public fun findAds(query: AdsCampaignQuery): PageableRequest<OoiDetailed>

    public fun findAds(query: AdsCampaignQuery, options: CachingOptions?): PageableRequest<OoiDetailed>

    /**
     * Answers the ids before the server is asked; [source] is the remote source to hand on to.
     */
    public interface DataSource {
        public fun findIds(source: DataSource?, query: AdsCampaignQuery, options: CachingOptions?): BaseRequest<IdListResponse>
    }
}
