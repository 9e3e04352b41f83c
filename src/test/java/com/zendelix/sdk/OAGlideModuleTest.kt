/*
 * Checks the SDK's Glide module. An OAImage resolves to exactly one model loader, whose source key
 * is the URL that ImgOAStatic builds for the same image. An avalanche icon image also has one
 * loader registered.
 */
package com.zendelix.sdk

import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.zendelix.sdk.api.avalanchereport.AvalancheIconImage
import com.zendelix.sdk.api.image.ImgOAStatic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OAGlideModuleTest {

    @Test
    fun imagesLoadFromTheUrlOfTheSdkAndAvalancheTrianglesHaveALoader() {
        // Clearing the shared configuration and tearing Glide down make Glide.get initialise a new
        // registry within this test.
        OA.sharedConfiguration = null
        Glide.tearDown()
        val context = RuntimeEnvironment.getApplication()
        val registry = Glide.get(context).registry
        val image = OAImage.builder("123").alpha(true).icon().build()

        val load = registry.getModelLoaders(image).single().buildLoadData(image, 100, 100, Options())!!

        val oa = OAX(context)
        val url = ImgOAStatic(oa, oa.configuration).getImageUrl("123", image)
        // The loader, asked for 100 by 100, still yields the same URL as getImageUrl. That URL
        // ends in the 128x128s size with a .png suffix.
        assertTrue(url.endsWith("/img2/123/128x128s/.png"))
        assertEquals(url, load.sourceKey.toString())
        assertEquals(1, registry.getModelLoaders(AvalancheIconImage.builder(2, 3).build()).size)
    }
}
