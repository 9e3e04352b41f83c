/*
 * Binds snippet cards through bindSnippet with a UK-locale formatter and shared source metadata. A
 * POI card, constructed with only a style value, must show the snippet's title and the source's
 * name after its first bind. A challenge card, constructed with its type, must show an empty
 * source text and a hidden source image, although its metadata carries the same source.
 */
package com.zendelix.showcase.content.snippet.views

import android.view.View
import android.widget.TextView
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.Source
import com.zendelix.sdk.objects.ooi.snippet.ChallengeSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.PoiSnippet
import formatting.OoiFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

/**
 * A snippet card of the large list style binds the type's content and the source line; a
 * challenge card hides the source, and a style-only card creates its content on the first bind.
 */
@RunWith(RobolectricTestRunner::class)
class OoiSnippetViewTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Both snippets carry this metadata, so any difference in the source line comes from the
     * card's type alone.
     */
    private val source = Meta.builder().source(Source.builder().id("s").name("Tourist office").build()).build()

    /**
     * The locale is fixed so formatted text does not depend on the machine running the test.
     */
    private fun bind(view: OoiSnippetView, snippet: com.zendelix.sdk.objects.ooi.snippet.OoiSnippet) =
        view.bindSnippet(OAX(context), OAGlide.with(context), OoiFormatter.create(context, Locale.UK), snippet)

    @Test
    fun largeListCardShowsTitleAndSourceButNoSourceForChallenges() {
        val poi = PoiSnippet.Builder().id("p").type(OoiType.POI).title("Lookout").meta(source).build()
        // No type is passed here, so the title and source found after the first bind show that
        // bind created the card's content.
        val poiCard = OoiSnippetView(context, 2)
        bind(poiCard, poi)
        assertEquals("Lookout", poiCard.findViewById<TextView>(R.id.snippet_title).text.toString())
        assertEquals("Tourist office", poiCard.findViewById<TextView>(R.id.text_source).text.toString())

        val challenge = ChallengeSnippet.Builder().id("c").type(OoiType.CHALLENGE).title("Peaks").meta(source).build()
        val challengeCard = OoiSnippetView(context, OoiType.CHALLENGE, 2, true, true, false)
        bind(challengeCard, challenge)
        // Blank rather than "Tourist office", although the challenge's metadata has a source.
        assertEquals("", challengeCard.findViewById<TextView>(R.id.text_source).text.toString())
        assertEquals(View.GONE, challengeCard.findViewById<View>(R.id.image_source).visibility)
    }
}
