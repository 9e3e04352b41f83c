/*
 * Pairs each section of the detail page with a has-check that decides whether the section is
 * offered and a newInstance that builds a SectionFragment. That fragment's arguments carry only
 * the Section's name and, for literature, its lines. SectionFragment holds no content of its own.
 * When its view is made, it looks up the Section by that name, takes the content from its parent
 * OoiDetailFragment and turns the Section's lines into one text row each. The details and contact
 * checks call the same line builders as their Sections, so the check and the page read the content
 * in the same way.
 */
package submodule

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.Event
import com.zendelix.sdk.objects.ooi.verbose.Hut
import com.zendelix.sdk.objects.ooi.verbose.Literature
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Poi
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.modules.OoiDetailFragment
import app.extensions.AddressBuilderKt
import dimensions.DimensionUtils
import util.HtmlUtils

/**
 * The sub-pages of the detail page's sections (opened through OoiDetailFragment.showSubmodule):
 * each shows the lines that its section reads from the page's content. The content objects hold
 * no risks, weather, statistics, current information, ski passes, ski resort news, signposts or
 * classification, so those sections are never offered (their has-checks answer false).
 */
class SectionFragment : BaseFragment() {

    /**
     * Each Section maps the content and the fragment's arguments to rows. Only LITERATURE reads
     * the arguments, because the caller hands in its rows. NONE yields no rows and serves every
     * section whose check always answers false.
     */
    enum class Section(val lines: (OoiDetailed, Bundle) -> List<CharSequence>) {
        DETAILS({ ooi, _ -> DetailsFragments.properties(ooi) }),
        /**
         * Numbers keep each waypoint's place in the route, so untitled waypoints leave gaps:
         * titles A, none, C give "1. A" and "3. C".
         */
        ROADBOOK({ ooi, _ -> (ooi as? Tour)?.waypoints.orEmpty().mapIndexedNotNull { i, w -> w.title?.let { "${i + 1}. $it" } } }),
        CONTACT({ ooi, _ -> ContactFragments.lines(ooi) }),
        /**
         * Business hours are HTML and become styled text; with no hours the page is empty.
         */
        OPENING_HOURS({ ooi, _ -> listOfNotNull(ooi.texts?.businessHours?.let { HtmlUtils.fromHtml(it) }) }),
        /**
         * A date shows its text, else its start; a date with neither is dropped.
         */
        ALL_DATES({ ooi, _ -> (ooi as? Event)?.nextDates.orEmpty().mapNotNull { it.text ?: it.start } }),
        LITERATURE({ _, args -> args.getStringArrayList(ARG_LINES).orEmpty() }),
        NONE({ _, _ -> emptyList() }),
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        // Arguments without a section name fall back to NONE; a name that matches no Section makes
        // valueOf throw.
        val section = Section.valueOf(args.getString(ARG_SECTION) ?: Section.NONE.name)
        // The content comes from the parent page when the view is made, not from the arguments.
        // With another parent, or before the page has its content, no rows are shown.
        val ooi = (parentFragment as? OoiDetailFragment)?.detailedOoi
        val layout = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        ooi?.let { section.lines(it, args) }.orEmpty().forEach { line -> layout.addView(TextView(requireContext()).apply { text = line }) }
        // The page's white and padding, over the whole content module container (the page lies beneath).
        val padding = DimensionUtils.dpToPx(requireContext(), 8f)
        return ScrollView(requireContext()).apply {
            setBackgroundColor(Color.WHITE)
            setPadding(padding, padding, padding, padding)
            addView(layout)
        }
    }

    companion object {
        private const val ARG_SECTION = "section"
        private const val ARG_LINES = "lines"

        @JvmStatic
        fun of(section: Section, lines: List<String>? = null): SectionFragment = SectionFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_SECTION, section.name)
                lines?.let { putStringArrayList(ARG_LINES, ArrayList(it)) }
            }
        }
    }
}

/**
 * Challenge texts are HTML and are flattened to plain strings. Blank entries of any type are
 * dropped, and other content types give an empty list.
 */
object DetailsFragments {
    /** A tour's, POI's or hut's properties; a challenge's texts (its details, rules, prizes and terms share this page). */
    internal fun properties(ooi: OoiDetailed): List<String> = when (ooi) {
        is Tour -> ooi.properties
        is Poi -> ooi.properties
        is Hut -> ooi.properties
        is Challenge -> ooi.texts?.let { t -> listOfNotNull(t.short, t.long, t.rules, t.prizes, t.terms).map { HtmlUtils.fromHtml(it).toString() } }
        else -> null
    }.orEmpty().filter { it.isNotBlank() }

    /**
     * Uses the same list as the DETAILS page, so the section is offered only when that page has at
     * least one row.
     */
    @JvmStatic fun hasDetails(ooi: OoiDetailed): Boolean = properties(ooi).isNotEmpty()
    @JvmStatic fun newInstance(): BaseFragment = SectionFragment.of(SectionFragment.Section.DETAILS)
}

object RoadbookFragments {
    /**
     * Matches ROADBOOK, which skips untitled waypoints, so a tour whose waypoints all lack titles
     * is not offered.
     */
    @JvmStatic fun hasRoadbook(ooi: OoiDetailed): Boolean = (ooi as? Tour)?.waypoints?.any { it.title != null } == true
    @JvmStatic fun newInstance(): BaseFragment = SectionFragment.of(SectionFragment.Section.ROADBOOK)
}

object ContactFragments {
    /**
     * Reads an Organization's contact first, then a User's; any other content has no contact rows.
     */
    internal fun lines(ooi: OoiDetailed): List<String> {
        val contact = (ooi as? com.zendelix.sdk.objects.ooi.verbose.Organization)?.contact
            ?: (ooi as? com.zendelix.sdk.objects.ooi.verbose.User)?.contact ?: return emptyList()
        // Street first, then zip and town joined by a space: "Main St 1", "12345" and "Town" give
        // "Main St 1, 12345 Town". With neither zip nor town only the street stays. With none of
        // the three the result is empty, and the blank filter below drops it.
        val address = contact.address?.let { a -> listOfNotNull(a.streetAddress, listOfNotNull(a.zipcode, a.town).joinToString(" ").ifBlank { null }).joinToString(", ") }
        return listOfNotNull(address, contact.phone, contact.cellPhone, contact.email, contact.homepage).filter { it.isNotBlank() }
    }

    /**
     * Also true when AddressBuilderKt.getPhone finds a phone, even if lines gives no rows.
     */
    @JvmStatic fun hasContact(ooi: OoiDetailed): Boolean = lines(ooi).isNotEmpty() || AddressBuilderKt.getPhone(ooi) != null
    @JvmStatic fun newInstance(): BaseFragment = SectionFragment.of(SectionFragment.Section.CONTACT)
}

object OpeningHoursFragments {
    @JvmStatic fun newInstance(): BaseFragment = SectionFragment.of(SectionFragment.Section.OPENING_HOURS)
}

object AllDatesFragments {
    /**
     * Checks only that the list has entries; the page still drops dates with neither text nor
     * start.
     */
    @JvmStatic fun hasDates(ooi: OoiDetailed): Boolean = (ooi as? Event)?.nextDates?.isNotEmpty() == true
    @JvmStatic fun newInstance(context: Context): BaseFragment = SectionFragment.of(SectionFragment.Section.ALL_DATES)
}

object LiteratureFragments {
    /**
     * Any Literature is offered; its rows come from newInstance, not from the content.
     */
    @JvmStatic fun hasLiterature(ooi: OoiDetailed): Boolean = ooi is Literature
    /** The authors, then the publishers of the literature. */
    @JvmStatic fun newInstance(context: Context, authors: List<String>, publishers: List<String>): BaseFragment =
        SectionFragment.of(SectionFragment.Section.LITERATURE, authors + publishers)
}

object ClassifiedPoiFragments {
    @JvmStatic fun hasDescription(ooi: OoiDetailed): Boolean = false
    @JvmStatic fun newInstance(): BaseFragment = SectionFragment.of(SectionFragment.Section.NONE)
}

object CurrentRisksFragments {
    @JvmStatic fun hasRisks(ooi: OoiDetailed): Boolean = false
    @JvmStatic fun newInstance(): BaseFragment = SectionFragment.of(SectionFragment.Section.NONE)
}

object CurrentWeatherFragments {
    @JvmStatic fun hasWeather(ooi: OoiDetailed): Boolean = false
    @JvmStatic fun newInstance(): BaseFragment = SectionFragment.of(SectionFragment.Section.NONE)
}

object StatisticsFragments {
    @JvmStatic fun hasStatistics(ooi: OoiDetailed): Boolean = false
    @JvmStatic fun newInstance(id: String): BaseFragment = SectionFragment.of(SectionFragment.Section.NONE)
}

object CurrentInformationFragments {
    @JvmStatic fun hasInformation(ooi: OoiDetailed): Boolean = false
    @JvmStatic fun newInstance(): BaseFragment = SectionFragment.of(SectionFragment.Section.NONE)
}

object SkipassFragments {
    @JvmStatic fun hasSkipasses(ooi: OoiDetailed): Boolean = false
    @JvmStatic fun newInstance(context: Context): BaseFragment = SectionFragment.of(SectionFragment.Section.NONE)
}

object SkiResortInformationFragments {
    @JvmStatic fun hasInformation(ooi: OoiDetailed): Boolean = false
    @JvmStatic fun newInstance(): BaseFragment = SectionFragment.of(SectionFragment.Section.NONE)
}

object SignpostFragments {
    @JvmStatic fun hasSignpost(ooi: OoiDetailed): Boolean = false
    @JvmStatic fun newInstance(ooi: OoiDetailed): BaseFragment = SectionFragment.of(SectionFragment.Section.NONE)
}
