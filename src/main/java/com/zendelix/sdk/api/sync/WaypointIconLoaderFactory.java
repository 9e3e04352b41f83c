/*
 * Serves waypoint icons to Glide. An icon model holds an icon font name and a colour, and the
 * loader turns it into a URL on the platform's icon font service. The actual bytes are fetched by
 * Glide's own GlideUrl loader, which the factory gets from the multi-model factory and wraps. The
 * factory creates one OAX from the context and hands that same instance to every loader it builds;
 * the loader reads the screen density from it at load time. Models are made only through their
 * builder and are equal when name and colour match.
 */
package com.zendelix.sdk.api.sync;

import android.content.Context;
import android.util.DisplayMetrics;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.image.IconFontIconQuery;
import com.zendelix.sdk.objects.ooi.Waypoint;

import java.io.InputStream;
import java.util.Objects;

/**
 * Loads waypoint icons ({@link OAWaypointIcon}: an icon font name in a colour) from the platform's
 * icon font service, in the screen's density.
 */
public class WaypointIconLoaderFactory implements ModelLoaderFactory<WaypointIconLoaderFactory.OAWaypointIcon, InputStream> {

    /**
     * Created once per factory and shared by each loader that build() returns; it supplies both
     * the icon URL and the display metrics.
     */
    private final OAX mOA;

    public WaypointIconLoaderFactory(Context context) {
        mOA = new OAX(context);
    }

    @Override
    public ModelLoader<OAWaypointIcon, InputStream> build(MultiModelLoaderFactory multiFactory) {
        // Delegates the network fetch to whatever loader Glide has registered for GlideUrl to
        // InputStream.
        return new Loader(multiFactory.build(GlideUrl.class, InputStream.class), mOA);
    }

    @Override
    public void teardown() {
    }

    /** A waypoint icon as a Glide model: the icon font name and the colour (such as "#FFFFFF"). */
    public static final class OAWaypointIcon {

        private final String mIconName;
        private final String mColor;

        private OAWaypointIcon(Builder builder) {
            mIconName = builder.mIconName;
            mColor = builder.mColor;
        }

        public static Builder builder() {
            return new Builder();
        }

        public String getIconName() {
            return mIconName;
        }

        public String getColor() {
            return mColor;
        }

        @Override
        public boolean equals(Object o) {
            // Equality and hash cover both fields, so Glide sees the same name and colour as the
            // same model; two icons with both fields null are equal.
            return o instanceof OAWaypointIcon && Objects.equals(mIconName, ((OAWaypointIcon) o).mIconName)
                    && Objects.equals(mColor, ((OAWaypointIcon) o).mColor);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mIconName, mColor);
        }

        public static final class Builder {

            private String mIconName;
            private String mColor;

            /** The icon of [waypoint]; none when it has no icon. */
            public Builder from(Waypoint waypoint) {
                // Takes the raw value of the icon's name, or null when the waypoint has no icon or
                // the icon has no name. The colour is left as it was, and a later iconName() call
                // overrides this value.
                mIconName = waypoint.getIcon() != null && waypoint.getIcon().getName() != null
                        ? waypoint.getIcon().getName().mRawValue : null;
                return this;
            }

            public Builder iconName(String iconName) {
                mIconName = iconName;
                return this;
            }

            public Builder color(String color) {
                mColor = color;
                return this;
            }

            public OAWaypointIcon build() {
                return new OAWaypointIcon(this);
            }
        }
    }

    private static final class Loader extends BaseGlideUrlLoader<OAWaypointIcon> {

        private final OAX mOA;

        Loader(ModelLoader<GlideUrl, InputStream> urlLoader, OAX oa) {
            super(urlLoader);
            mOA = oa;
        }

        @Override
        protected String getUrl(OAWaypointIcon model, int width, int height, Options options) {
            // An icon without a name gets no URL, so Glide has nothing to fetch for it.
            if (model.getIconName() == null) {
                return null;
            }
            // The requested width and height are not used; the icon's size follows the screen's
            // density bucket instead.
            return mOA.platformData().iconFontIconUrl(IconFontIconQuery.builder()
                    .name(model.getIconName())
                    .color(model.getColor())
                    .densityString(densityString(mOA.getContext().getResources().getDisplayMetrics()))
                    .build());
        }

        @Override
        public boolean handles(OAWaypointIcon model) {
            // Accepts every model, including ones without an icon name.
            return true;
        }

        /**
         * Picks the first bucket whose upper bound is at least the screen's dpi. So 160 gives
         * mdpi, 240 gives hdpi, 420 gives xxhdpi, and anything above 480 gives xxxhdpi.
         */
        private static String densityString(DisplayMetrics metrics) {
            if (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
            if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
            if (metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
            if (metrics.densityDpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
            return "xxxhdpi";
        }
    }
}
