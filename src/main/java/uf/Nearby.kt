package uf

import android.content.Context
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.store.objects.SyncEngineObjectStoreQuery
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.ooi.snippet.OoiType

/** Where the user is, as far as the contents kept on the device tell. */
object Nearby {

    /** How close a hut's point must be to count as being in it, in metres. */
    private const val HUT_RADIUS_M = 100L

    /** Whether a hut on the user's My Map lies within 100 m of the location. */
    @JvmStatic
    fun isInHut(context: Context, location: ApiLocation): Boolean {
        val box = BoundingBox.builder().points(listOf(location)).padding(HUT_RADIUS_M).build()
        val query = SyncEngineObjectStoreQuery(
            equalStringProperties = mapOf("snippetJson.type" to OoiType.HUT.mRawValue),
            containedInBoundingBoxProperties = mapOf("json.point" to box),
            count = 1,
        )
        return RepositoryManager.instance(context).myMap.rawQuery(query).isNotEmpty()
    }
}
