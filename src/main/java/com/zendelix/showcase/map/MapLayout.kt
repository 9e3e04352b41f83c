package com.zendelix.showcase.map

import android.app.Activity

/**
 * How a map screen lays the shared map out: the map's bottom padding (room for the screen's bars),
 * the horizontal offset of its centre (room for a list beside it) and whether the map's own
 * controls show.
 */
class MapLayout private constructor(
    val bottomPadding: Int,
    val horizontalOffset: Int,
    val controlsEnabled: Boolean,
) {

    fun newBuilder() = Builder(this)

    class Builder internal constructor(layout: MapLayout?) {
        private var bottomPadding = layout?.bottomPadding ?: 0
        private var horizontalOffset = layout?.horizontalOffset ?: 0
        private var controlsEnabled = layout?.controlsEnabled ?: true

        constructor() : this(null)

        fun getBottomPadding() = bottomPadding

        fun setBottomPadding(padding: Int) = apply { bottomPadding = padding }

        fun getHorizontalOffset() = horizontalOffset

        fun setHorizontalOffset(offset: Int) = apply { horizontalOffset = offset }

        fun setControlsEnabled(enabled: Boolean) = apply { controlsEnabled = enabled }

        /** How far a view at the bottom of the screen moves up to stay above the padding (negative pixels). */
        fun bottomOffset(activity: Activity?): Int = -bottomPadding

        fun build() = MapLayout(bottomPadding, horizontalOffset, controlsEnabled)
    }
}
