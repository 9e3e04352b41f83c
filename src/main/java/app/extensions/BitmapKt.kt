package app.extensions

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Calculates the average color of the image represented by this bitmap.
 * @return the average color of the image
 */
fun Bitmap.averageColor(): Int {
  // Long sums are needed because an Int sum of 255 per pixel overflows above about 8.4 million
  // pixels.
  var sumR = 0L
  var sumG = 0L
  var sumB = 0L

  for (y in 0 until height) {
    for (x in 0 until width) {
      val pixel = getPixel(x, y)
      sumR += Color.red(pixel)
      sumG += Color.green(pixel)
      sumB += Color.blue(pixel)
    }
  }

  // Long product avoids Int overflow. A zero width or height makes count 0, and the Long division
  // throws ArithmeticException.
  val count = width.toLong() * height

  // Alpha is ignored and Color.rgb always returns an opaque color.
  return Color.rgb((sumR / count).toInt(), (sumG / count).toInt(), (sumB / count).toInt())
}
