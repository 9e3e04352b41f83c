package app.offline

import android.content.Context
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.objects.project.map.BaseMapStyle
import com.zendelix.sdk.objects.project.map.MapConfiguration

/**
 * The signed-in user (null: nobody) with the project's map configuration loaded for the user's
 * membership level: the base maps the user can pick, show and download.
 */
class RepositoryStatus(val user: User?, val configuration: MapConfiguration) {

    private val userLevel: Int
        get() = user?.membership?.level ?: -1

    /** One index per base map, in its first style. */
    fun offlineMapsFor(context: Context): List<OfflineMapsIndex> =
        configuration.baseMaps.map { index(it, null) }

    /**
     * The base map of this title (or id) in this style; null if the configuration has none.
     */
    fun findMap(context: Context, name: String?, style: String?): OfflineMapsIndex? {
        val map = configuration.baseMaps.firstOrNull { name != null && (it.title == name || it.id == name) } ?: return null
        val styleName = style?.let { BaseMapStyle.Name.from(it) ?: return null }
        return index(map, styleName)
    }

    /** The base map the user picked last, if it is still offered. */
    fun getSelectedMap(context: Context): OfflineMapsIndex? {
        val prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        return findMap(context, prefs.getString(PREF_SELECTED_MAP, null), prefs.getString(PREF_SELECTED_STYLE, null))
    }

    /** The first base map the user may use, else the first one offered. */
    fun getDefaultMap(context: Context): OfflineMapsIndex? =
        (configuration.baseMaps.firstOrNull { it.proLevel <= userLevel } ?: configuration.baseMaps.firstOrNull())?.let { index(it, null) }

    private fun index(map: com.zendelix.sdk.objects.project.map.BaseMap, style: BaseMapStyle.Name?) =
        OfflineMapsIndex(map, style, configuration.overlays, OfflineMapsIndex.UserProfile(userLevel))

    companion object {
        const val PREFERENCES_NAME = "user_map_content_preferences"
        const val PREF_SELECTED_MAP = "base_map_identifier"
        const val PREF_SELECTED_STYLE = "base_map_variant_identifier"
    }
}
