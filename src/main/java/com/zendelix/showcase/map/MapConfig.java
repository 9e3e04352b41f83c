package com.zendelix.showcase.map;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import dimensions.DimensionUtils;

/**
 * How the shared map looks while a fragment is shown. A null field leaves that setting as it is;
 * a padding of -1 (left, top, right, bottom, in pixels) keeps the map's padding on that side.
 */
public final class MapConfig {

    public final boolean locationEnabled;

    @Nullable
    public final Boolean bottomButtonsVisible;

    /** A View visibility constant for the compass. */
    @Nullable
    public final Integer compassVisibility;

    @Nullable
    public final Boolean mapLockButtonEnabled;

    @Nullable
    public final Boolean mapScaleViewEnabled;

    public final int[] padding;

    /** The padding while the map is fullscreen; null keeps the fullscreen map's own. */
    @Nullable
    public final int[] fullscreenPadding;

    public final int additionalScalePadding;

    /** The menu of the map's overflow button; null shows no button. */
    @Nullable
    public final Integer menuResId;

    /** A translucent status bar over the map. */
    public final boolean translucent;
    /** Whether the map's overlay layers (and their filter button) show; null leaves them. */
    @Nullable
    public final Boolean overlaysVisible;
    /** A View visibility constant for the map's attribution; null leaves it. */
    @Nullable
    public final Integer attributionVisibility;
    /** Whether the screen's navigation offers the map as one of its views. */
    public final boolean mapInNavigation;

    private MapConfig(Builder builder) {
        locationEnabled = builder.locationEnabled;
        bottomButtonsVisible = builder.bottomButtonsVisible;
        compassVisibility = builder.compassVisibility;
        mapLockButtonEnabled = builder.mapLockButtonEnabled;
        mapScaleViewEnabled = builder.mapScaleViewEnabled;
        padding = builder.padding.clone();
        fullscreenPadding = builder.fullscreenPadding;
        additionalScalePadding = builder.additionalScalePadding;
        menuResId = builder.menuResId;
        translucent = builder.translucent;
        overlaysVisible = builder.overlaysVisible;
        attributionVisibility = builder.attributionVisibility;
        mapInNavigation = builder.mapInNavigation;
    }

    /** Location shown, the compass visible and no padding. */
    public static MapConfig defaultConfig(Context context) {
        return new Builder().build();
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.locationEnabled = locationEnabled;
        builder.bottomButtonsVisible = bottomButtonsVisible;
        builder.compassVisibility = compassVisibility;
        builder.mapLockButtonEnabled = mapLockButtonEnabled;
        builder.mapScaleViewEnabled = mapScaleViewEnabled;
        builder.padding = padding.clone();
        builder.fullscreenPadding = fullscreenPadding;
        builder.additionalScalePadding = additionalScalePadding;
        builder.menuResId = menuResId;
        builder.translucent = translucent;
        builder.overlaysVisible = overlaysVisible;
        builder.attributionVisibility = attributionVisibility;
        builder.mapInNavigation = mapInNavigation;
        return builder;
    }

    public static final class Builder {
        private boolean locationEnabled = true;
        private Boolean bottomButtonsVisible;
        private Integer compassVisibility = View.VISIBLE;
        private Boolean mapLockButtonEnabled;
        private Boolean mapScaleViewEnabled;
        private int[] padding = new int[4];
        private int[] fullscreenPadding;
        private int additionalScalePadding;
        private Integer menuResId;
        private boolean translucent;
        private Boolean overlaysVisible;
        private Integer attributionVisibility;
        private boolean mapInNavigation;

        /** The map's own buttons (location, layers, more). */
        public Builder setMapActionsEnabled(boolean enabled) {
            bottomButtonsVisible = enabled;
            return this;
        }

        public Builder setOverlaysVisible(boolean visible) {
            overlaysVisible = visible;
            return this;
        }

        public Builder setScaleBarVisible(boolean visible) {
            mapScaleViewEnabled = visible;
            return this;
        }

        public Builder setAttributionVisibility(int visibility) {
            attributionVisibility = visibility;
            return this;
        }

        public Builder setCompassVisible(boolean visible) {
            compassVisibility = visible ? View.VISIBLE : View.GONE;
            return this;
        }

        public int getBottomPadding() {
            return padding[3];
        }

        public int getStartPadding() {
            return padding[0];
        }

        /**
         * The top padding in pixels (an unset one counts as 0), plus the status bar's height when
         * the map lies under a translucent status bar.
         */
        public int getTopPadding(Activity activity) {
            int top = Math.max(padding[1], 0);
            return translucent && activity != null ? top + DimensionUtils.getStatusBarHeight(activity) : top;
        }

        /** Keeps fabPadding pixels at the bottom of the map clear for a floating button. */
        public Builder setFabPadding(int fabPadding) {
            padding[3] = Math.max(padding[3], 0) + fabPadding;
            return this;
        }

        /** The menu of the map's overflow button; null shows no button. */
        public Builder setMenu(@Nullable Integer menuResId) {
            this.menuResId = menuResId;
            return this;
        }

        public Builder setMapInNavigation(boolean inNavigation) {
            mapInNavigation = inNavigation;
            return this;
        }

        public Builder setTopPadding(int top) {
            padding[1] = top;
            return this;
        }

        public Builder setBottomPadding(int bottom) {
            padding[3] = bottom;
            return this;
        }

        public MapConfig build() {
            return new MapConfig(this);
        }
    }
}
