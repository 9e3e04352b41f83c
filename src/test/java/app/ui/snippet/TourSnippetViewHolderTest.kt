/*
 * Robolectric tests for the tour card. Each test inflates the large tour layout into a
 * ConstraintLayout, binds a TourSnippet through TourSnippetViewHolder with a UK formatter, and
 * then reads the views. The first test checks how length and duration are formatted. The second
 * checks the colour spans of the PLAN flag.
 */
package app.ui.snippet

import android.graphics.Color
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.Duration
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.Metrics
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.TourSnippet
import formatting.OoiFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TourSnippetViewHolderTest {

    @Test
    fun tourCardShowsTitleLengthAndDurationFormatted() {
        val context = RuntimeEnvironment.getApplication()
        val card = ConstraintLayout(context)
        LayoutInflater.from(context).inflate(R.layout.ooi_snippet_view_list_large_content_tour, card, true)
        // A length of 12500 shows as "12.5 km" (12500 / 1000), and a minimal duration of 150 shows
        // as "2:30 h" (150 min = 2 h 30 min). Length is therefore read in metres and duration in
        // minutes.
        val snippet = TourSnippet.Builder().id("7").title("Lake walk").type(OoiType.TOUR)
            .metrics(Metrics.Builder().length(12500).duration(Duration.Builder().minimal(150).build()).build())
            .build()

        // Locale.UK keeps the decimal point in "12.5 km"; a locale with a decimal comma would give
        // other text.
        TourSnippetViewHolder(card).bind(OAX(context), OAGlide.with(context), OoiFormatter.create(context, Locale.UK), snippet)

        assertEquals("Lake walk", card.findViewById<TextView>(R.id.snippet_title).text.toString())
        assertEquals("12.5 km", card.findViewById<TextView>(R.id.text_length).text.toString())
        assertEquals("2:30 h", card.findViewById<TextView>(R.id.text_duration).text.toString())
    }

    @Test
    fun planCardShowsItsFlagWhiteOnGrey() {
        val context = RuntimeEnvironment.getApplication()
        val card = ConstraintLayout(context)
        LayoutInflater.from(context).inflate(R.layout.ooi_snippet_view_list_large_content_tour, card, true)
        // PLAN is the only label, so the additional label view should carry the PLAN flag.
        val snippet = TourSnippet.Builder().id("8").title("Lake plan").type(OoiType.TOUR).labels(setOf(Label.PLAN)).build()

        TourSnippetViewHolder(card).bind(OAX(context), OAGlide.with(context), OoiFormatter.create(context, Locale.UK), snippet)

        // The flag's TextView is nested inside the additional label view; its text must be Spanned
        // or the cast fails.
        val flag = card.findViewById<View>(R.id.text_additional_label).findViewById<TextView>(R.id.property_text_view).text as Spanned
        // the spans over the word PLAN: its colour and the colour it lies on
        fun <T> over(type: Class<T>) = flag.getSpans(0, flag.length, type).filter { flag.getSpanStart(it) <= flag.indexOf("PLAN") && flag.getSpanEnd(it) == flag.length }
        // Exactly one foreground span, white, must start at or before PLAN and reach the end of
        // the text.
        assertEquals(listOf(Color.WHITE), over(ForegroundColorSpan::class.java).map { it.foregroundColor })
        // Exactly one background span under it must have the oa_gray_57 colour, resolved from
        // resources.
        assertEquals(listOf(context.getColor(R.color.oa_gray_57)), over(BackgroundColorSpan::class.java).map { it.backgroundColor })
    }
}
