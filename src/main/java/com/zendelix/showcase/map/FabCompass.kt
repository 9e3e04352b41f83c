package com.zendelix.showcase.map

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The map's compass button: its needle turns with the map's bearing, and with the device's
 * heading while the map faces north.
 */
class FabCompass @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FloatingActionButton(context, attrs) {

    private var mapRotation = 0
    private var compassRotation = 0

    /** The button's size constant (FloatingActionButton.SIZE_NORMAL or SIZE_MINI). */
    fun getFabSize(): Int = size

    fun isMapRotated(): Boolean = mapRotation % 360 != 0

    /** The map's bearing, inverted, in degrees. */
    fun setMapRotation(rotation: Int) {
        mapRotation = rotation
        updateNeedle()
    }

    /** The device's heading, inverted, in degrees. */
    fun setCompassRotation(rotation: Int) {
        compassRotation = rotation
        updateNeedle()
    }

    private fun updateNeedle() {
        this.rotation = (if (isMapRotated()) mapRotation else compassRotation).toFloat()
    }
}
