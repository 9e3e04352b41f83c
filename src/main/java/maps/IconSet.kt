package maps

/** The marker sets a page's map items are drawn with. */
enum class IconSet {
    /** The round picture markers of a content's images. */
    GEOJSON_IMAGE_ICONS,
}
