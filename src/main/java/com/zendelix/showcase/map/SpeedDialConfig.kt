package com.zendelix.showcase.map

import androidx.annotation.MenuRes

/**
 * The state of a map screen's speed dial: its menu, whether content is loaded and the map is
 * selected, and the offsets and width that place the recenter card beside it.
 */
class SpeedDialConfig private constructor(builder: Builder) {
    @MenuRes val menu: Int = builder.menu
    val contentLoaded: Boolean = builder.contentLoaded
    val mapSelected: Boolean = builder.mapSelected
    val topOffset: Float = builder.topOffset
    val bottomOffset: Float = builder.bottomOffset
    val width: Float = builder.width

    fun newBuilder(): Builder = Builder().menu(menu).contentLoaded(contentLoaded).mapSelected(mapSelected)
            .topOffset(topOffset).bottomOffset(bottomOffset).width(width)

    class Builder {
        @MenuRes var menu: Int = 0
            private set
        var contentLoaded: Boolean = false
            private set
        var mapSelected: Boolean = false
            private set
        var topOffset: Float = 0f
            private set
        var bottomOffset: Float = 0f
            private set
        var width: Float = 0f
            private set

        fun menu(@MenuRes menu: Int) = apply { this.menu = menu }
        fun contentLoaded(loaded: Boolean) = apply { contentLoaded = loaded }
        fun mapSelected(selected: Boolean) = apply { mapSelected = selected }
        fun topOffset(offset: Float) = apply { topOffset = offset }
        fun bottomOffset(offset: Float) = apply { bottomOffset = offset }
        fun width(width: Float) = apply { this.width = width }
        fun build(): SpeedDialConfig = SpeedDialConfig(this)
    }
}
