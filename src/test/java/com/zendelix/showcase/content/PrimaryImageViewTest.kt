package com.zendelix.showcase.content

import android.view.View
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.License
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.Poi
import com.zendelix.sdk.objects.ooi.verbose.Webcam
import com.zendelix.showcase.content.verbose.views.OoiPrimaryImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The picture header of a detail page counts the pictures and credits the primary one with the
 * primary template, else the first picture with the plain one; a single picture shows no count.
 * A content's primary picture shows though its gallery is empty, and a webcam without pictures
 * keeps its header, which holds its live view.
 */
@RunWith(RobolectricTestRunner::class)
class PrimaryImageViewTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun image(id: String, author: String, primary: Boolean): Image = Image.builder().id(id)
        .relations(if (primary) setOf(ImageSnippet.Relation.IS_PRIMARY) else emptySet())
        .meta(Meta.builder().author(Author.builder().name(author).build())
            .license(License.builder().shortTitle("CC BY").build()).build())
        .build()

    @Test
    fun creditsThePrimaryImageElseTheFirstAndCountsSeveralImages() {
        val view = PrimaryImageView(context, Robolectric.buildAttributeSet().build())
        val images = listOf(image("1", "Anna", false), image("2", "Ben", true))

        view.bindImagesWithoutIcon(OAGlide.with(context), null, null, "2", images)
        assertEquals("Title photo: Ben, CC BY", view.textAuthor.text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.primary_image_text_image_count).visibility)

        // The primary id names a picture that is not marked primary: the first picture's credit.
        view.bindImagesWithoutIcon(OAGlide.with(context), null, null, "1", images.take(1))
        assertEquals("Photo: Anna, CC BY", view.textAuthor.text.toString())
        assertEquals(View.GONE, view.findViewById<View>(R.id.primary_image_text_image_count).visibility)
    }

    @Test
    fun aBindWithoutAnIconHidesTheIconOfTheEarlierBind() {
        val view = PrimaryImageView(context, Robolectric.buildAttributeSet().build())
        val overlay = view.findViewById<View>(R.id.primary_image_icon_overlay)

        view.bindImages(null, null, null, null, null, null, R.drawable.ic_pin_snippet_fg_48dp)
        assertEquals(View.VISIBLE, overlay.visibility)
        view.bindImages(null, null, null, null, null, null, 0)
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun showsThePrimaryImageWithAnEmptyGalleryAndAWebcamsHeaderWithoutPictures() {
        val view = OoiPrimaryImageView(context, Robolectric.buildAttributeSet().build())
        view.setGlideRequests(OAGlide.with(context))

        view.showDetailed(Poi.builder().id("p9").primaryImage(image("/images/p1.png", "Anna", true)).images(emptyList()).build())
        assertEquals(View.VISIBLE, view.visibility)

        view.visibility = View.GONE
        view.handle(Webcam.builder().id("w9").embedUrl("https://cams.example.org/valley").images(emptyList()).build())
        assertEquals(View.VISIBLE, view.visibility)
    }
}
