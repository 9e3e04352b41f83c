/*
 * Declares how to get a share link for a content id, and how to load a shared content by its id
 * plus a key or token, optionally with its type and caching options.
 */
package com.zendelix.sdk.modules.community

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.community.share.ShareableObject
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * Share links of contents, and loading a content that was shared with its token.
 */
public interface CommunityShareModule : BaseModule {

    public fun link(id: String): BaseRequest<ShareableObject>

    public fun link(id: String, options: CachingOptions?): BaseRequest<ShareableObject>

    public fun load(id: String, shareKey: String): BaseRequest<OoiDetailed>

    public fun load(id: String, shareToken: String, options: CachingOptions?): BaseRequest<OoiDetailed>

    /**
     * type is nullable, so a caller that does not know the content's type can pass null.
     */
    public fun load(id: String, type: OoiType?, shareKey: String): BaseRequest<OoiDetailed>

    public fun load(id: String, type: OoiType?, shareToken: String, options: CachingOptions?): BaseRequest<OoiDetailed>
}
