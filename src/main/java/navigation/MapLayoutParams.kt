package navigation

/**
 * What the host's layout leaves to the map's controls: whether the bottom bar shows and its height
 * in pixels, by which the controls move up.
 */
class MapLayoutParams private constructor(
    @JvmField val bottomBarVisible: Boolean,
    @JvmField val bottomPadding: Int
) {

    class Builder {
        private var bottomBarVisible = false
        private var bottomPadding = 0

        fun bottomBarVisible(visible: Boolean) = apply { bottomBarVisible = visible }

        fun bottomPadding(padding: Int) = apply { bottomPadding = padding }

        fun build() = MapLayoutParams(bottomBarVisible, bottomPadding)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
