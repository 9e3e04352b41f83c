/*
 * An immutable point with latitude, longitude and an altitude that holds NaN when unknown, made by
 * the constructors or by a Builder that can start from an existing point. Jackson reads and writes
 * it through fromJson and toJson, distanceTo gives the haversine distance and isValid checks the
 * coordinate ranges. equals and hashCode use Double semantics on all three values, so two points
 * with NaN altitude are equal and hash alike.
 */
package com.zendelix.sdk.objects;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A WGS84 position. The altitude is NaN when it is not known. In JSON it is a GeoJSON position,
 * [longitude, latitude] or [longitude, latitude, altitude]: the local store queries "point[0]" as
 * the longitude and "point[1]" as the latitude.
 */
public class ApiLocation implements Validatable {

    /**
     * The mean earth radius in meters, as used for distances.
     */
    private static final double EARTH_RADIUS = 6371008.8;

    private final double mLatitude;

    private final double mLongitude;

    private final double mAltitude;

    public ApiLocation(double latitude, double longitude) {
        this(latitude, longitude, Double.NaN);
    }

    public ApiLocation(double latitude, double longitude, double altitude) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAltitude = altitude;
    }

    private ApiLocation(Builder builder) {
        this(builder.mLatitude, builder.mLongitude, builder.mAltitude);
    }

    /**
     * Reads a GeoJSON position.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ApiLocation fromJson(double[] position) {
        // Index 0 is the longitude and index 1 the latitude, so [8.5, 47.3] gives latitude 47.3
        // and longitude 8.5. An array with fewer than two entries throws
        // ArrayIndexOutOfBoundsException.
        return new ApiLocation(position[1], position[0], position.length > 2 ? position[2] : Double.NaN);
    }

    /**
     * Writes the GeoJSON position; an unknown altitude is left out.
     */
    @JsonValue
    double[] toJson() {
        // Leaving out a NaN altitude keeps the array standard JSON, where NaN is not a number.
        return Double.isNaN(mAltitude) ? new double[] {mLongitude, mLatitude}
                : new double[] {mLongitude, mLatitude, mAltitude};
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public double getAltitude() {
        return mAltitude;
    }

    public boolean hasAltitude() {
        // Only NaN counts as an unknown altitude; 0 is a real altitude.
        return !Double.isNaN(mAltitude);
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * The great-circle distance to the other location in meters (haversine formula).
     */
    public double distanceTo(ApiLocation other) {
        double lat1 = Math.toRadians(mLatitude);
        double lat2 = Math.toRadians(other.mLatitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(other.mLongitude - mLongitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Math.min caps sqrt(a) at 1 because rounding can push it slightly above that for nearly
        // antipodal points, and asin would then return NaN. Example: one degree of longitude on
        // the equator gives sqrt(a) ≈ 0.0087265, so 2 · 6371008.8 · asin(0.0087265) ≈ 111,195 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    /**
     * Valid when latitude and longitude are numbers within -90..90 and -180..180.
     */
    @JsonIgnore
    @Override
    public boolean isValid() {
        // NaN fails every comparison, so a NaN latitude or longitude makes the location invalid;
        // the altitude is not checked.
        return mLatitude >= -90.0 && mLatitude <= 90.0
                && mLongitude >= -180.0 && mLongitude <= 180.0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ApiLocation)) {
            return false;
        }
        ApiLocation other = (ApiLocation) o;
        // Unlike ==, Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        // This matches Double.hashCode below, so equal objects always hash alike.
        return Double.compare(mLatitude, other.mLatitude) == 0
                && Double.compare(mLongitude, other.mLongitude) == 0
                && Double.compare(mAltitude, other.mAltitude) == 0;
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(mLatitude);
        result = 31 * result + Double.hashCode(mLongitude);
        return 31 * result + Double.hashCode(mAltitude);
    }

    @Override
    public String toString() {
        return "ApiLocation{" + mLatitude + ", " + mLongitude + ", " + mAltitude + '}';
    }

    public static final class Builder {

        private double mLatitude;

        private double mLongitude;

        /**
         * NaN by default, so a builder without an altitude gives an unknown altitude, as the
         * two-argument constructor does; latitude and longitude start at 0.
         */
        private double mAltitude = Double.NaN;

        public Builder() {
        }

        public Builder(ApiLocation source) {
            mLatitude = source.mLatitude;
            mLongitude = source.mLongitude;
            mAltitude = source.mAltitude;
        }

        public ApiLocation build() {
            return new ApiLocation(this);
        }

        public Builder altitude(double altitude) {
            mAltitude = altitude;
            return this;
        }

        public Builder latitude(double latitude) {
            mLatitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            mLongitude = longitude;
            return this;
        }
    }
}
