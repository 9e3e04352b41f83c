package utils

import android.widget.ImageButton

/**
 * The map's location button: each tap moves to the next mode (off, show the position, follow it)
 * and hands the mode to the listener; the button's image level shows the mode.
 */
object LocationButtonBinder {

    enum class LocationMode { NONE, SHOW, FOLLOW }

    fun interface Listener {
        fun onLocationModeSelected(mode: LocationMode)
    }

    @JvmStatic
    fun bind(button: ImageButton, listener: Listener) {
        var mode = LocationMode.NONE
        button.setImageLevel(mode.ordinal)
        button.setOnClickListener {
            mode = LocationMode.values()[(mode.ordinal + 1) % LocationMode.values().size]
            button.setImageLevel(mode.ordinal)
            listener.onLocationModeSelected(mode)
        }
    }
}
