/*
 * Renders avalanche icons in two ways: directly through the Glide model loader of
 * AvalancheImageCreator, and through ImageLoader into an ImageView. The first test waits for the
 * fetcher's callback while idling the main looper, because Robolectric runs posted work only when
 * the looper is idled. The second checks that two levels give two different bitmaps rather than
 * one picture reused from the cache.
 */
package com.zendelix.sdk.api.sync

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.os.Looper
import com.bumptech.glide.Priority
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.request.target.Target
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.avalanchereport.AvalancheIconImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import images.ImageLoader
import testing.idleUntil

@RunWith(RobolectricTestRunner::class)
class AvalancheImageCreatorFactoryTest {

    @Test
    fun triangleOfAHeightOnlyModelAtOriginalSizeIsSquare() {
        val creator = AvalancheImageCreatorFactory.AvalancheImageCreator(OAX(RuntimeEnvironment.getApplication()))
        // Only a height of 50 is given. With SIZE_ORIGINAL the width follows from it, and the test
        // expects 50 by 50.
        val model = AvalancheIconImage.builder(2, 3).maintainAspectHeight(50).altitudeString("1800 m").build()
        // buildLoadData may return null, and !! fails the test if the creator cannot handle this
        // model.
        val loadData = creator.buildLoadData(model, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, Options())!!

        var bitmap: Bitmap? = null
        var failure: Exception? = null
        loadData.fetcher.loadData(Priority.NORMAL, object : DataFetcher.DataCallback<Bitmap> {
            override fun onDataReady(data: Bitmap?) { bitmap = data }
            override fun onLoadFailed(e: Exception) { failure = e }
        })
        // Polls for up to 30 seconds. Each round sleeps 10 ms so background work can go on, then
        // idles the main looper so posted callbacks run.
        val end = System.currentTimeMillis() + 30_000
        while (bitmap == null && failure == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // failure is checked first, so a failed load reports its exception rather than a null
        // bitmap.
        assertEquals(null, failure)
        assertEquals(50, bitmap!!.width)
        assertEquals(50, bitmap!!.height)
    }

    @Test
    fun trianglesOfTwoLevelsAreTwoPictures() {
        val context = RuntimeEnvironment.getApplication()
        fun triangle(level: Int): Bitmap {
            val view = ImageView(context)
            // The same level is passed for both level arguments, and override(50) fixes the
            // requested size.
            ImageLoader.load(context, OAGlide.with(context), level, level, null).override(50).into(view)
            // Waits until Glide has set the drawable on the view, idling the looper meanwhile.
            idleUntil { view.drawable != null }
            return (view.drawable as BitmapDrawable).bitmap
        }
        assertNotSame(triangle(3), triangle(2)) // not the first picture again from the memory cache
    }
}
