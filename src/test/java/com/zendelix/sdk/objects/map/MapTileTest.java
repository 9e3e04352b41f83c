/*
 * Checks how a map tile, built as (x, y, zoom), is read from a tile URL path or computed from a
 * location and a zoom. It also checks how a tile gives back its bounding box and centre. The
 * numbers follow the usual Web Mercator tile scheme of 2^zoom tiles per side.
 */
package com.zendelix.sdk.objects.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;

import org.junit.Test;

public class MapTileTest {

    @Test
    public void tileUrlGivesZoomXAndY() {
        // The path reads zoom, x, y in that order, while the constructor takes x, y, zoom. A query
        // after the file name is accepted.
        assertEquals(new MapTile(2200, 1400, 12), MapTile.from("https://tiles.example/12/2200/1400/t.png"));
        assertEquals(new MapTile(3, 5, 4), MapTile.from("/4/3/5/t@2x.pbf?key=1"));
        assertNull(MapTile.from("/12/2200/1400/tile.jpg"));
        // a number beyond the Int range gives null instead of an exception
        assertNull(MapTile.from("/12/99999999999/1/t.png"));
    }

    @Test
    public void locationGivesItsTile() {
        // At zoom 1 there are 2 tiles per side. Longitude 0 gives x = (0 + 180) / 360 × 2 = 1, and
        // latitude 0 lies on the boundary between the two rows, which gives y = 1.
        assertEquals(new MapTile(1, 1, 1), MapTile.from(new ApiLocation(0.0, 0.0), 1));
        // Munich at zoom 10
        assertEquals(new MapTile(544, 355, 10), MapTile.from(new ApiLocation(48.137, 11.575), 10));
        // 190 degrees east wraps to 170 degrees west
        assertEquals(MapTile.from(new ApiLocation(10.0, -170.0), 5), MapTile.from(new ApiLocation(10.0, 190.0), 5));
    }

    @Test
    public void boundingBoxAndCentreOfATile() {
        MapTile tile = new MapTile(1, 0, 1);
        BoundingBox box = tile.getBoundingBox();
        assertEquals(0.0, box.getSouthWest().getLatitude(), 1e-9);
        assertEquals(0.0, box.getSouthWest().getLongitude(), 1e-9);
        // The top edge is the Web Mercator latitude limit of about 85.0511 degrees. Column 1 of 2
        // spans longitudes 0 to 180.
        assertEquals(85.0511287798, box.getNorthEast().getLatitude(), 1e-9);
        assertEquals(180.0, box.getNorthEast().getLongitude(), 1e-9);

        ApiLocation centre = tile.centerCoordinate();
        assertEquals(90.0, centre.getLongitude(), 1e-9);
        // The centre is taken in projected space. That gives 66.51 degrees rather than the plain
        // mean of 0 and 85.05, which would be about 42.5.
        assertEquals(66.5132604431, centre.getLatitude(), 1e-9);
        // the centre lies in the tile it belongs to
        assertEquals(tile, MapTile.from(centre, 1));
    }
}
