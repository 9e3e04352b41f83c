package app.extensions

import java.math.BigDecimal
import kotlin.math.roundToLong

/**
 * Returns this value rounded to the nearest [Long].
 *
 * Infinite values ([Double.POSITIVE_INFINITY], [Double.NEGATIVE_INFINITY])
 * and [Double.NaN] return -1.
 */
fun Double.toLongSafe(): Long {
  // -1 cannot be told apart from a real -1 result. Finite values beyond the Long range clamp to
  // Long.MAX_VALUE or Long.MIN_VALUE.
  return if (isInfinite() || isNaN()) -1 else roundToLong()
}

/**
 * Returns a [Double] rounded to [decimalPlaces] decimal places using
 * the rounding mode in [BigDecimal.ROUND_HALF_UP].
 *
 * This handles rounding as intended and also 'edge' cases that will cause an exception,
 * such as [Double.POSITIVE_INFINITY], [Double.NEGATIVE_INFINITY]
 * or [Double.NaN].
 */
fun Double.roundSafe(decimalPlaces: Int): Double {
  if (isInfinite() || isNaN()) {
    return this
  } else {
    // BigDecimal(Double) keeps the exact binary value, so 2.675 rounds to 2.67 at two places,
    // since it is stored slightly below 2.675.
    return BigDecimal(this).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toDouble()
  }
}
