/*
 * Checks the image URLs that ImgOAStatic builds from an image id and ImageOptions, for the
 * production and development server configurations. The helper builds one Configuration and passes
 * it both to the OAX and to ImgOAStatic, so both work with the same server choice.
 */
package com.zendelix.sdk.api.image

import org.robolectric.RuntimeEnvironment
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImgOAStaticTest {

    private fun images(server: Configuration.ApiServer): ImgOAStatic {
        val configuration = Configuration.builder().apiServer(server).build()
        return ImgOAStatic(OAX(RuntimeEnvironment.getApplication(), configuration), configuration)
    }

    @Test
    fun imageUrlsCarrySizeWatermarkAndFormat() {
        val images = images(Configuration.ApiServer.production())
        val icon = ImageOptions.builder().icon().watermark(true).alpha(true).build()
        // Icon options with watermark and alpha give the 128x128sw size part and a .png ending,
        // while the default options give 420x420c and .jpg.
        assertEquals("https://img.imageserver.example/img2/123/128x128sw/.png", images.getImageUrl("123", icon))
        assertEquals("https://img.imageserver.example/img2/123/420x420c/.jpg", images.getImageUrl("123"))
        assertEquals(
            "https://testing.imageserver.example/img2/7/420x420c/.jpg",
            images(Configuration.ApiServer.development()).getImageUrl("7")
        )
    }

    @Test
    fun nonNumericIdsAreKeptAndNullGivesNull() {
        val images = images(Configuration.ApiServer.production())
        // An id that is not numeric, such as a full URL, comes back unchanged, and null gives
        // null.
        assertEquals("https://example.org/a.jpg", images.getImageUrl("https://example.org/a.jpg"))
        assertNull(images.getImageUrl(null))
    }
}
