package com.zendelix.showcase.map

/**
 * How a map screen's list sheet sits over the map: its peek height when collapsed, the share of
 * the screen it takes half expanded (0 skips that state), whether it can be hidden or dragged, and
 * half the height of the screen's content (where a half-expanded sheet ends).
 */
class BottomSheetLayout private constructor(
    val peekHeight: Int,
    val halfExpandedRatio: Float,
    val hideable: Boolean,
    val draggable: Boolean,
    val halfHeight: Int,
) {

    fun builder() = Builder(this)

    class Builder internal constructor(layout: BottomSheetLayout?) {
        private var peekHeight = layout?.peekHeight ?: 0
        private var halfExpandedRatio = layout?.halfExpandedRatio ?: 0.5F
        private var hideable = layout?.hideable ?: false
        private var draggable = layout?.draggable ?: true
        private var halfHeight = layout?.halfHeight ?: 0

        constructor() : this(null)

        fun getPeekHeight() = peekHeight

        fun setPeekHeight(height: Int) = apply { peekHeight = height }

        fun setHalfExpandedRatio(ratio: Number) = apply { halfExpandedRatio = ratio.toFloat() }

        fun setHideable(hideable: Boolean) = apply { this.hideable = hideable }

        fun setDraggable(draggable: Boolean) = apply { this.draggable = draggable }

        fun getHalfHeight() = halfHeight

        fun setHalfHeight(height: Int) = apply { halfHeight = height }

        fun build() = BottomSheetLayout(peekHeight, halfExpandedRatio, hideable, draggable, halfHeight)
    }
}
