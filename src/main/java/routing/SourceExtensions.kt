package routing

import app.offline.OfflineMapsIndex
import com.zendelix.sdk.modules.RoutingModule

/** Where routing may look for a map's ways: on the server, and in the map's offline data where it has some. */
object SourceExtensions {

    @JvmStatic
    fun toSources(index: OfflineMapsIndex): Set<RoutingModule.RoutingSource> =
        if (index.sources.isEmpty()) setOf(RoutingModule.RoutingSource.ONLINE)
        else setOf(RoutingModule.RoutingSource.ONLINE, RoutingModule.RoutingSource.OFFLINE)
}
