/*
 * Describes a content category: title, OoiType, Icon, stroke colour and a list of MapOverlayType.
 * The fields live in a generic BaseBuilder so that CategoryTree can extend both the class and its
 * builder; the final Builder here only supplies self() and build(). The overlay list passes
 * through CollectionUtils.safeCopy in the constructor and in the copying builder. Jackson reads
 * plain categories through Category.Builder, and the IdObject part keeps the id and decides
 * equality.
 */
package com.zendelix.sdk.objects.category;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.MapOverlayType;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * A content category, with the icon, line colour and map overlays its objects are shown with.
 */
@JsonDeserialize(builder = Category.Builder.class)
public class Category extends IdObject {

    private final String mTitle;
    private final OoiType mOoiType;
    private final Icon mIcon;
    private final String mStrokeColor;
    private final List<MapOverlayType> mMapOverlays;

    /**
     * Protected and typed on BaseBuilder<?, ?> so that any subclass builder, such as
     * CategoryTree.Builder, can hand itself in and have the shared fields read from it.
     */
    protected Category(BaseBuilder<?, ?> builder) {
        super(builder);
        mTitle = builder.mTitle;
        mOoiType = builder.mOoiType;
        mIcon = builder.mIcon;
        mStrokeColor = builder.mStrokeColor;
        mMapOverlays = CollectionUtils.safeCopy(builder.mMapOverlays);
    }

    /**
     * The wildcard return type is what lets CategoryTree declare a static builder() returning
     * CategoryTree.Builder; with Category.Builder as the return type here, that would not compile.
     */
    public static BaseBuilder<?, ? extends Category> builder() {
        return new Builder();
    }

    @Override
    public BaseBuilder<?, ? extends Category> newBuilder() {
        return new Builder(this);
    }

    public Icon getIcon() {
        return mIcon;
    }

    public List<MapOverlayType> getMapOverlays() {
        return mMapOverlays;
    }

    public OoiType getOoiType() {
        return mOoiType;
    }

    /**
     * The line colour (hex) of the category's routes on the map.
     */
    public String getStrokeColor() {
        return mStrokeColor;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Self-typed so that chained setters return the concrete builder type via self().
     */
    public abstract static class BaseBuilder<T extends BaseBuilder<T, V>, V extends Category> extends IdObject.BaseBuilder<T, V> {

        private String mTitle;
        private OoiType mOoiType;
        private Icon mIcon;
        private String mStrokeColor;
        private List<MapOverlayType> mMapOverlays;

        public BaseBuilder() {
        }

        public BaseBuilder(Category source) {
            super(source);
            mTitle = source.mTitle;
            mOoiType = source.mOoiType;
            mIcon = source.mIcon;
            mStrokeColor = source.mStrokeColor;
            mMapOverlays = CollectionUtils.safeCopy(source.mMapOverlays);
        }

        @JsonProperty("icon")
        public T icon(Icon icon) {
            mIcon = icon;
            return self();
        }

        /**
         * Stores the list as given; it reaches CollectionUtils.safeCopy only when the Category
         * constructor runs at build().
         */
        @JsonProperty("mapOverlays")
        public T mapOverlays(List<MapOverlayType> mapOverlays) {
            mMapOverlays = mapOverlays;
            return self();
        }

        @JsonProperty("ooiType")
        public T ooiType(OoiType ooiType) {
            mOoiType = ooiType;
            return self();
        }

        @JsonProperty("strokeColor")
        public T strokeColor(String strokeColor) {
            mStrokeColor = strokeColor;
            return self();
        }

        @JsonProperty("title")
        public T title(String title) {
            mTitle = title;
            return self();
        }
    }

    /**
     * Final; subclasses extend BaseBuilder instead and supply their own self() and build().
     */
    public static final class Builder extends BaseBuilder<Builder, Category> {

        public Builder() {
        }

        public Builder(Category source) {
            super(source);
        }

        @Override
        public Builder self() {
            return this;
        }

        @Override
        public Category build() {
            return new Category(this);
        }
    }
}
