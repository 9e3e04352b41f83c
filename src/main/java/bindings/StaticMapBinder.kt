package bindings

import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/** A view that shows the static map of a content object from its snippet data. */
interface StaticMapBinder {

    fun bindStaticMap(
        glideRequests: GlideRequests,
        ooiId: String,
        changedByClientAt: String?,
        type: OoiType,
        secondaryId: String?,
        location: ApiLocation?
    )
}
