/*
 * Builds a default title for a saved map area by putting the centre of its GeoJSON bounds into a
 * string resource.
 */
package geo;

import android.content.Context;

import com.mapbox.geojson.BoundingBox;
import com.zendelix.navigation.R;

import java.util.Locale;

/** Names a saved map area after its centre. */
public final class MapNames {

    private MapNames() {
    }

    public static String buildTitle(Context context, BoundingBox bounds) {
        double latitude = (bounds.south() + bounds.north()) / 2;
        double longitude = (bounds.west() + bounds.east()) / 2;
        // Locale.US keeps a dot as the decimal separator, so a south of 47.0 and a north of 47.2
        // give 47.1000.
        return context.getString(R.string.offline_map_default_title,
                                 String.format(Locale.US, "%.4f", latitude), String.format(Locale.US, "%.4f", longitude));
    }
}
