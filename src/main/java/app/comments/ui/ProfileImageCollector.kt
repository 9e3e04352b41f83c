package app.comments.ui

import androidx.core.util.Pair
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet
import com.zendelix.sdk.objects.ooi.snippet.TourSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Organization
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * Reads what the detail page's sections and actions offer from a loaded content object: its
 * pictures, its website, the tours it is a stage of. The related lists come as content ids, each
 * list new and changeable. The data objects hold no stage, rest stop, lodging, recommendation,
 * transit, access, accessibility report, booking or literature author relations, so those lists
 * are empty and the booking info is null; the actions that open them are then not offered.
 */
object ProfileImageCollector {

    /** The pictures of [ooi], its primary image first, each once; empty for none. */
    @JvmStatic
    fun collectImages(ooi: OoiDetailed?): List<Image> {
        val images = ooi?.images.orEmpty().filter { it.id != null }.distinctBy { it.id }
        val primaryId = ooi?.primaryImage?.id
        val (primary, others) = images.partition {
            it.id == primaryId || it.hasRelation(ImageSnippet.Relation.IS_PRIMARY)
        }
        return primary + others
    }

    /** A user's profile pictures, in the same order. */
    @JvmStatic
    fun collectImages(user: User?): List<Image> = collectImages(user as OoiDetailed?)

    /** The website of [ooi] (its contact's homepage); [forDisplay] drops the scheme and a final slash. */
    @JvmStatic
    fun getWebsite(ooi: OoiDetailed?, forDisplay: Boolean): String? {
        val homepage = when (ooi) {
            is Organization -> ooi.contact?.homepage
            is User -> ooi.contact?.homepage
            else -> null
        }?.takeIf { it.isNotBlank() } ?: return null
        return if (forDisplay) homepage.replace(Regex("^https?://"), "").removeSuffix("/") else homepage
    }

    /** The tours that [ooi] is a stage of. */
    @JvmStatic
    fun getPartOfStages(ooi: OoiDetailed?): MutableList<String> =
        (ooi as? TourSnippet)?.stageTourInfo.orEmpty().mapNotNull { it.stagesTourId }.toMutableList()

    @JvmStatic
    fun getParentStages(ooi: OoiDetailed?): MutableList<String> = mutableListOf()

    @JvmStatic
    fun getStages(ooi: OoiDetailed?): MutableList<String> = mutableListOf()

    @JvmStatic
    fun getRelatedOois(ooi: OoiDetailed?): MutableList<String> = mutableListOf()

    @JvmStatic
    fun getRestStops(ooi: OoiDetailed?): MutableList<String> = mutableListOf()

    @JvmStatic
    fun getSkiLodgings(ooi: OoiDetailed?): MutableList<String> = mutableListOf()

    @JvmStatic
    fun getTourRecommendations(ooi: OoiDetailed?): MutableList<String> = mutableListOf()

    @JvmStatic
    fun getTransitTours(ooi: OoiDetailed?): MutableList<String> = mutableListOf()

    @JvmStatic
    fun getAccessTours(ooi: OoiDetailed?): MutableList<String> = mutableListOf()

    @JvmStatic
    fun getPoiRecommendations(ooi: OoiDetailed?): MutableList<String> = mutableListOf()

    @JvmStatic
    fun getAccessibilityReports(ooi: OoiDetailed?): MutableList<String> = mutableListOf()

    /** The booking URL and its label. */
    @JvmStatic
    fun getBookingInfo(ooi: OoiDetailed?): Pair<String, String>? = null

    @JvmStatic
    fun getLiteratureAuthors(ooi: OoiDetailed?): MutableList<String> = mutableListOf()

    @JvmStatic
    fun getLiteraturePublishers(ooi: OoiDetailed?): MutableList<String> = mutableListOf()
}
