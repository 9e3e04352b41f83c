/*
 * Passes compass readings from outside to map location listeners. Each new CompassData goes to
 * updateCompassData, which stores it and tells registered listeners only about the fields that
 * differ from the previous reading. getLastHeading answers from the stored reading.
 */
package com.zendelix.showcase.map

import com.mapbox.mapboxsdk.location.CompassEngine
import com.mapbox.mapboxsdk.location.CompassListener
import qd.CompassData

/**
 * A [CompassEngine] fed with [CompassData] updates, notifying its listeners about heading and accuracy changes
 */
class CompassHeadingSource : CompassEngine {
    private val compassListeners: MutableList<CompassListener> = mutableListOf()
    var compassData: CompassData? = null

    fun updateCompassData(compassData: CompassData) {
        // The first update has no previous reading, so both heading and accuracy count as changed
        // and every listener gets both calls. Later updates notify only when a value differs.
        val headingChanged = !(this.compassData != null && compassData.heading == this.compassData!!.heading)
        val accuracyChanged = !(this.compassData != null && compassData.accuracy == this.compassData!!.accuracy)
        this.compassData = compassData
        if (headingChanged) {
            for (compassListener in compassListeners) {
                compassListener.onCompassChanged(compassData.heading)
            }
        }
        if (accuracyChanged) {
            for (compassListener in compassListeners) {
                compassListener.onCompassAccuracyChange(compassData.accuracy)
            }
        }
    }

    /**
     * Before any update has arrived this returns 0f.
     */
    override fun getLastHeading(): Float = compassData?.heading ?: 0f

    override fun removeCompassListener(compassListener: CompassListener) {
        compassListeners.remove(compassListener)
    }

    override fun addCompassListener(compassListener: CompassListener) {
        // A listener is registered once at most, so it never gets the same change twice.
        if (!compassListeners.contains(compassListener)) {
            compassListeners.add(compassListener)
        }
    }
}
