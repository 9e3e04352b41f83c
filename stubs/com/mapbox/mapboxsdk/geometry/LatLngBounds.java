// Stand-in for the Mapbox Maps SDK's API (com.mapbox.mapboxsdk), written from the app's calls: the
// real SDK needs native code that cannot load here. A latitude/longitude box (west may exceed east
// only for boxes built with from(); the builder never crosses the antimeridian).
package com.mapbox.mapboxsdk.geometry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class LatLngBounds implements Parcelable {

    private final double latNorth;
    private final double lonEast;
    private final double latSouth;
    private final double lonWest;

    LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    /**
     * Takes the values unchecked; the SDK's from() throws IllegalArgumentException for a NaN or
     * out-of-range latitude or a north below south.
     */
    public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
        return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    public LatLng getNorthEast() {
        return new LatLng(latNorth, lonEast);
    }

    public LatLng getSouthWest() {
        return new LatLng(latSouth, lonWest);
    }

    /** True when the box spans no area. */
    public boolean isEmptySpan() {
        return latNorth - latSouth == 0.0 || lonEast - lonWest == 0.0;
    }

    public boolean contains(LatLng latLng) {
        double latitude = latLng.getLatitude();
        double longitude = latLng.getLongitude();
        return latitude <= latNorth && latitude >= latSouth && longitude <= lonEast && longitude >= lonWest;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLngBounds)) {
            return false;
        }
        LatLngBounds other = (LatLngBounds) o;
        return latNorth == other.latNorth && lonEast == other.lonEast
                && latSouth == other.latSouth && lonWest == other.lonWest;
    }

    @Override
    public int hashCode() {
        return Objects.hash(latNorth, lonEast, latSouth, lonWest);
    }

    @Override
    public String toString() {
        return "N:" + latNorth + "; E:" + lonEast + "; S:" + latSouth + "; W:" + lonWest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latNorth);
        out.writeDouble(lonEast);
        out.writeDouble(latSouth);
        out.writeDouble(lonWest);
    }

    public static final Creator<LatLngBounds> CREATOR = new Creator<LatLngBounds>() {
        @Override
        public LatLngBounds createFromParcel(Parcel in) {
            return new LatLngBounds(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
        }

        @Override
        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }
    };

    /** Grows a box around every position included; build() needs at least one. */
    public static final class Builder {
        private double latNorth = Double.NaN;
        private double lonEast;
        private double latSouth;
        private double lonWest;

        public Builder include(LatLng latLng) {
            double latitude = latLng.getLatitude();
            double longitude = latLng.getLongitude();
            if (Double.isNaN(latNorth)) {
                latNorth = latSouth = latitude;
                lonEast = lonWest = longitude;
            } else {
                latNorth = Math.max(latNorth, latitude);
                latSouth = Math.min(latSouth, latitude);
                lonEast = Math.max(lonEast, longitude);
                lonWest = Math.min(lonWest, longitude);
            }
            return this;
        }

        /**
         * Builds from a single position too, as a box with no span; the SDK's builder throws
         * InvalidLatLngBoundsException for fewer than two positions.
         */
        public LatLngBounds build() {
            if (Double.isNaN(latNorth)) {
                throw new IllegalStateException("Cannot create a LatLngBounds from no positions");
            }
            return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
        }
    }
}
