/*
 * Holds map camera positions in memory under caller-chosen string keys, so a view can store one
 * and read it back later; unknown keys return null.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.mapbox.mapboxsdk.camera.CameraPosition

class CameraPositionViewModel(application: Application) : AndroidViewModel(application) {
    private val cameraPositions: MutableMap<String, CameraPosition> = mutableMapOf()

    fun getCameraPosition(key: String) = cameraPositions[key]

    fun setCameraPosition(key: String, cameraPosition: CameraPosition) {
        cameraPositions[key] = cameraPosition
    }
}
