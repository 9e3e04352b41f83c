package app.ui.snippet

import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.Duration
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
        val snippet = TourSnippet.Builder().id("7").title("Lake walk").type(OoiType.TOUR)
            .metrics(Metrics.Builder().length(12500).duration(Duration.Builder().minimal(150).build()).build())
            .build()

        TourSnippetViewHolder(card).bind(OAX(context), OAGlide.with(context), OoiFormatter.create(context, Locale.UK), snippet)

        assertEquals("Lake walk", card.findViewById<TextView>(R.id.snippet_title).text.toString())
        assertEquals("12.5 km", card.findViewById<TextView>(R.id.text_length).text.toString())
        assertEquals("2:30 h", card.findViewById<TextView>(R.id.text_duration).text.toString())
    }
}
