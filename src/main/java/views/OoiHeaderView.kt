package views

import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/**
 * A view at the top of a detail page that shows a content from what is known before the content
 * itself loads: its id, type, primary image and position (the change time keeps cached images
 * apart).
 */
interface OoiHeaderView {
    fun bind(glide: GlideRequests, id: String, changedByClientAt: String?, type: OoiType, imageId: String?, point: ApiLocation?)
}
