package com.zendelix.skyline

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.core.content.ContextCompat

/** Whether the device has the sensors the Skyline view (peaks named over the camera image) needs. */
object VECompatibilityCheck {

    private val REQUIRED = listOf(
        Sensor.TYPE_ACCELEROMETER to "accelerometer",
        Sensor.TYPE_MAGNETIC_FIELD to "compass",
        Sensor.TYPE_GYROSCOPE to "gyroscope",
    )

    private fun missingSensors(context: Context): List<String> {
        val manager = ContextCompat.getSystemService(context, SensorManager::class.java) ?: return REQUIRED.map { it.second }
        return REQUIRED.filter { manager.getDefaultSensor(it.first) == null }.map { it.second }
    }

    @JvmStatic
    fun isVirtualEyeSupported(context: Context): Boolean = missingSensors(context).isEmpty()

    /** The [template] (with one %s) naming the missing sensors. */
    @JvmStatic
    fun getMissingSensorsMessage(context: Context, template: String): String =
        String.format(template, missingSensors(context).joinToString(", "))
}
