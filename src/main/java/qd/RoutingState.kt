package qd

import android.content.Context
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyValue

/**
 * The routing options layer of the map: shown while enabled, for the routing profile of the
 * selected category.
 */
class RoutingState(context: Context) {

    var isEnabled: Boolean = false
        private set
    var routingProfile: String = ""
        private set

    fun update(enabled: Boolean, style: Style, routingProfile: String) {
        isEnabled = enabled
        this.routingProfile = routingProfile
        val layer = style.getLayer(LAYER_ID) ?: LineLayer(LAYER_ID, SOURCE_ID).also { style.addLayer(it) }
        layer.setProperties(
            PropertyValue("visibility", if (enabled && routingProfile.isNotEmpty()) "visible" else "none"),
            PropertyValue("routing-profile", routingProfile),
        )
    }

    private companion object {
        const val SOURCE_ID = "routing-options"
        const val LAYER_ID = "routing-options-layer"
    }
}
