package app.offline

import android.content.Context
import com.zendelix.sdk.objects.project.map.BaseMap
import com.zendelix.sdk.objects.project.map.BaseMapOverlay
import com.zendelix.sdk.objects.project.map.BaseMapStyle

/**
 * One base map of the project's map configuration in one style, as the signed-in user may use it:
 * what the map view loads and what an offline download of it stores.
 */
class OfflineMapsIndex(
    val map: BaseMap,
    val style: BaseMapStyle.Name?,
    val overlays: List<BaseMapOverlay>,
    val userProfile: UserProfile,
) {

    /** The membership level the index was made for. */
    class UserProfile(val proFeature: Int)

    val styleUrl: String?
        get() = map.styleUrl?.let { url -> style?.let { url.replace("{style}", it.mRawValue) } ?: url }

    val sources: List<String>
        get() = map.sources

    /** The sources as patterns over tile URLs: each placeholder stands for a number. */
    val sourcesRegex: List<String>
        get() = sources.map { source ->
            source.split("{z}", "{x}", "{y}").joinToString("\\d+") { Regex.escape(it) }
        }

    /** The highest zoom level an offline download fetches by default. */
    val defaultTileCount: Int
        get() = DEFAULT_TILE_COUNT

    /** Only a map with tile sources and a style can be downloaded, and only by a user allowed to use it. */
    val isDownloadable: Boolean
        get() = styleUrl != null && sources.isNotEmpty() && userProfile.proFeature >= map.proLevel

    /** The map needs a higher membership level than the user has. */
    fun isRestricted(context: Context): Boolean = userProfile.proFeature < map.proLevel

    fun isOfflineAvailable(context: Context): Boolean = isDownloadable && !isRestricted(context)

    override fun equals(other: Any?): Boolean =
        other is OfflineMapsIndex && other.map.id == map.id && other.style == style && other.userProfile.proFeature == userProfile.proFeature

    override fun hashCode(): Int = (map.id?.hashCode() ?: 0) * 31 + (style?.hashCode() ?: 0)

    private companion object {
        const val DEFAULT_TILE_COUNT = 14
    }
}
