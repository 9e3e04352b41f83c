@file:JvmName("ContrastKt")

package app.extensions

import android.graphics.Color

/**
 * Calculates and returns the contrast ratio between two colors.
 *
 * @param foreground the foreground color
 * @param background the background color
 * @return the contrast ratio between the colors
 */
fun contrastRatio(foreground: Int, background: Int): Double {
  val lum1 = relativeLuminance(foreground)
  val lum2 = relativeLuminance(background)

  // The 0.05 offset keeps the divisor positive. Argument order does not matter; results range from
  // 1 (equal colors) to 21 (black and white: 1.05 / 0.05).
  return (Math.max(lum1, lum2) + 0.05) / (Math.min(lum1, lum2) + 0.05)
}

/**
 * Calculates and returns the relative luminance of a given color.
 *
 * @param color the color
 * @return the relative luminance
 */
fun relativeLuminance(color: Int): Double {
  var r = Color.red(color) / 255.0
  // Each channel is linearised the same way: small values are scaled, larger ones use the 2.4
  // power curve.
  r = if (r <= 0.03928) r / 12.92
  else Math.pow((r + 0.055) / 1.055, 2.4)

  var g = Color.green(color) / 255.0
  g = if (g <= 0.03928) g / 12.92
  else Math.pow((g + 0.055) / 1.055, 2.4)

  var b = Color.blue(color) / 255.0
  b = if (b <= 0.03928) b / 12.92
  else Math.pow((b + 0.055) / 1.055, 2.4)

  // The weights sum to 1, so white gives 1.0 and black gives 0.0.
  return 0.2126 * r + 0.7152 * g + 0.0722 * b
}
