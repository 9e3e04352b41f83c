/*
 * Declares track transfer in both directions. Importing GPXData yields a Jackson ObjectNode, and
 * exporting an object by its id and OoiType yields GPXData; each has a CachingOptions overload.
 */
package com.zendelix.sdk.modules.community

import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.community.gpx.GPXData
import com.zendelix.sdk.objects.ooi.snippet.OoiType

public interface CommunityGPXModule : BaseModule {

    public fun importTrack(gpx: GPXData): BaseRequest<ObjectNode>

    public fun importTrack(gpx: GPXData, cachingOptions: CachingOptions): BaseRequest<ObjectNode>

    public fun exportTrack(id: String, type: OoiType): BaseRequest<GPXData>

    public fun exportTrack(id: String, type: OoiType, cachingOptions: CachingOptions): BaseRequest<GPXData>
}
