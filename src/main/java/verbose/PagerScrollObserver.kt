package verbose

import androidx.viewpager.widget.ViewPager

/**
 * Follows the scrolling of a tour's elevation pages and tells the [Listener] where they are,
 * with how far the pages moved since the last report (the displacement) in pixels.
 */
class PagerScrollObserver(private val listener: Listener) : ViewPager.OnPageChangeListener {

    interface Listener {
        fun onElevationPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Float, positionOffsetPixelsDisplacement: Int)
    }

    private var lastPosition = -1
    private var lastPixels = 0

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Within one page the displacement is the change of its offset; a new page starts anew.
        val displacement = if (position == lastPosition) positionOffsetPixels - lastPixels else 0
        lastPosition = position
        lastPixels = positionOffsetPixels
        listener.onElevationPageScrolled(position, positionOffset, positionOffsetPixels.toFloat(), displacement)
    }

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
