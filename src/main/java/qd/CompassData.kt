package qd

/** One compass reading: the heading in degrees from north and the sensor accuracy status. */
data class CompassData(val heading: Float, val accuracy: Int)
