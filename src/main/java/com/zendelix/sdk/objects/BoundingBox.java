package com.zendelix.sdk.objects;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A box between a south-west and a north-east corner (WGS84). In JSON it is
 * [[minLon, minLat], [maxLon, maxLat]], the form the local store's box queries read.
 */
public class BoundingBox implements Validatable {

    /**
     * Meters per degree of latitude, as used for the padding.
     */
    private static final double METERS_PER_DEGREE = 111320.0;

    private final ApiLocation mSouthWest;

    private final ApiLocation mNorthEast;

    private BoundingBox(Builder builder) {
        mSouthWest = builder.mSouthWest;
        mNorthEast = builder.mNorthEast;
    }

    /**
     * Reads [[minLon, minLat], [maxLon, maxLat]].
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static BoundingBox fromJson(List<ApiLocation> corners) {
        return builder().southWest(corners.get(0)).northEast(corners.get(1)).build();
    }

    /**
     * Writes [[minLon, minLat], [maxLon, maxLat]].
     */
    @JsonValue
    List<ApiLocation> toJson() {
        return Arrays.asList(mSouthWest, mNorthEast);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Creates a box from a flat array in the order west, south, east, north (as
     * {@link #asFlatArray()} writes it).
     */
    public static BoundingBox create(double[] flat) {
        return builder()
                .southWest(new ApiLocation(flat[1], flat[0]))
                .northEast(new ApiLocation(flat[3], flat[2]))
                .build();
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * The middle of the box.
     */
    @JsonIgnore
    public ApiLocation getCenter() {
        return new ApiLocation((mSouthWest.getLatitude() + mNorthEast.getLatitude()) / 2,
                (mSouthWest.getLongitude() + mNorthEast.getLongitude()) / 2);
    }

    /**
     * The north-south extent in degrees.
     */
    @JsonIgnore
    public double getLatitudeSpan() {
        return mNorthEast.getLatitude() - mSouthWest.getLatitude();
    }

    /**
     * The west-east extent in degrees.
     */
    @JsonIgnore
    public double getLongitudeSpan() {
        return mNorthEast.getLongitude() - mSouthWest.getLongitude();
    }

    public ApiLocation getNorthEast() {
        return mNorthEast;
    }

    public ApiLocation getSouthWest() {
        return mSouthWest;
    }

    /**
     * The corners as west, south, east, north.
     */
    public double[] asFlatArray() {
        return new double[] {mSouthWest.getLongitude(), mSouthWest.getLatitude(),
                mNorthEast.getLongitude(), mNorthEast.getLatitude()};
    }

    /**
     * True when the other box lies completely inside this one (edges included).
     */
    public boolean contains(BoundingBox other) {
        return other.mSouthWest.getLatitude() >= mSouthWest.getLatitude()
                && other.mSouthWest.getLongitude() >= mSouthWest.getLongitude()
                && other.mNorthEast.getLatitude() <= mNorthEast.getLatitude()
                && other.mNorthEast.getLongitude() <= mNorthEast.getLongitude();
    }

    /**
     * Whether the location lies inside the box (on its edge counts).
     */
    public boolean contains(ApiLocation location) {
        return location.getLatitude() >= mSouthWest.getLatitude()
                && location.getLongitude() >= mSouthWest.getLongitude()
                && location.getLatitude() <= mNorthEast.getLatitude()
                && location.getLongitude() <= mNorthEast.getLongitude();
    }

    /**
     * The overlap of both boxes, or null when they do not overlap.
     */
    public BoundingBox intersect(BoundingBox other) {
        double south = Math.max(mSouthWest.getLatitude(), other.mSouthWest.getLatitude());
        double west = Math.max(mSouthWest.getLongitude(), other.mSouthWest.getLongitude());
        double north = Math.min(mNorthEast.getLatitude(), other.mNorthEast.getLatitude());
        double east = Math.min(mNorthEast.getLongitude(), other.mNorthEast.getLongitude());
        if (south > north || west > east) {
            return null;
        }
        return builder().southWest(new ApiLocation(south, west)).northEast(new ApiLocation(north, east)).build();
    }

    /**
     * True when both corners are the same point, so the box has no area.
     */
    @JsonIgnore
    public boolean isEmptySpan() {
        return mSouthWest.getLatitude() == mNorthEast.getLatitude()
                && mSouthWest.getLongitude() == mNorthEast.getLongitude();
    }

    /**
     * Valid with two valid corners, the south-west one not north of the north-east one.
     */
    @Override
    public boolean isValid() {
        return mSouthWest != null && mNorthEast != null
                && mSouthWest.isValid() && mNorthEast.isValid()
                && mSouthWest.getLatitude() <= mNorthEast.getLatitude();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BoundingBox)) {
            return false;
        }
        BoundingBox other = (BoundingBox) o;
        return Objects.equals(mSouthWest, other.mSouthWest) && Objects.equals(mNorthEast, other.mNorthEast);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mSouthWest, mNorthEast);
    }

    public static final class Builder {

        private ApiLocation mSouthWest;

        private ApiLocation mNorthEast;

        public Builder() {
        }

        public Builder(BoundingBox source) {
            mSouthWest = source.mSouthWest;
            mNorthEast = source.mNorthEast;
        }

        public BoundingBox build() {
            return new BoundingBox(this);
        }

        public Builder northEast(ApiLocation northEast) {
            mNorthEast = northEast;
            return this;
        }

        public Builder southWest(ApiLocation southWest) {
            mSouthWest = southWest;
            return this;
        }

        /**
         * Sets the corners to the smallest box that holds all the points (at least one).
         */
        public Builder points(List<ApiLocation> points) {
            double south = 90.0, west = 180.0, north = -90.0, east = -180.0;
            for (ApiLocation point : points) {
                south = Math.min(south, point.getLatitude());
                north = Math.max(north, point.getLatitude());
                west = Math.min(west, point.getLongitude());
                east = Math.max(east, point.getLongitude());
            }
            mSouthWest = new ApiLocation(south, west);
            mNorthEast = new ApiLocation(north, east);
            return this;
        }

        /**
         * Widens the box by the given meters on every side. Both corners must be set.
         */
        public Builder padding(long meters) {
            double dLat = meters / METERS_PER_DEGREE;
            double midLat = Math.toRadians((mSouthWest.getLatitude() + mNorthEast.getLatitude()) / 2);
            double dLon = meters / (METERS_PER_DEGREE * Math.max(Math.cos(midLat), 1e-6));
            mSouthWest = new ApiLocation(Math.max(-90.0, mSouthWest.getLatitude() - dLat),
                    Math.max(-180.0, mSouthWest.getLongitude() - dLon));
            mNorthEast = new ApiLocation(Math.min(90.0, mNorthEast.getLatitude() + dLat),
                    Math.min(180.0, mNorthEast.getLongitude() + dLon));
            return this;
        }
    }
}
