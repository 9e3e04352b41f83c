package ed

/** The value, or 0 for null. */
fun orZero(value: Double?): Double = value ?: 0.0
