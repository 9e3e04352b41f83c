package app.extensions

import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.geojson.edit.RoutingEngine
import com.zendelix.sdk.objects.geojson.edit.TourPath
import com.zendelix.sdk.objects.IdObject
import com.zendelix.sdk.objects.ooi.Contact
import com.zendelix.sdk.objects.ooi.OpenState
import com.zendelix.sdk.objects.ooi.Danger
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Organization
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.objects.ooi.snippet.Ooi
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.AvalancheReportSnippet
import com.zendelix.sdk.objects.ooi.snippet.ChallengeSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData

/**
 * Helpers over content objects that screens call as AddressBuilderKt (from Kotlin and Java alike).
 */
object AddressBuilderKt {

    /**
     * The path under the category's routing: with manual routing every segment becomes a straight
     * connection between its ends; with the router the segments keep their lines.
     */
    @JvmStatic
    fun withRouting(path: TourPath, category: CategoryTree?): TourPath {
        if (category?.routing?.routingEngine != RoutingEngine.MANUAL) return path
        return path.newBuilder().segments(path.segments.orEmpty().map { segment ->
            val line = segment.main?.joinedCoordinates().orEmpty()
            if (line.size < 2) segment else segment.newBuilder().isDirectConnection(true)
                .main(GeoJson.builder().type("LineString").coordinates(listOf(line.first(), line.last())).build()).build()
        }).build()
    }

    /** Whether the snippet is an other snippet of the type (a waypoint, a buddy, …). */
    @JvmStatic
    fun hasOtherType(snippet: OoiSnippet?, type: OtherSnippetData.Type): Boolean = (snippet as? OtherSnippet)?.data?.type == type

    /** A partner of the platform: its source carries the top label. */
    @JvmStatic
    fun isPartnerOoi(ooi: OoiSnippet): Boolean = ooi.isTopPartner()

    /** The danger of the avalanche report (its first, the one its summary shows). */
    @JvmStatic
    fun getDanger(report: AvalancheReportSnippet): Danger? = report.report?.dangers?.firstOrNull()

    /** The reference to the object that comments, images and questions are related to. */
    @JvmStatic
    fun asRelatedOoi(ooi: OoiSnippet): RelatedOoi =
        RelatedOoi.builder().id(ooi.id).title(ooi.title).type(ooi.type).category(ooi.category).build()

    /** A challenge drawn with its badge as the card's picture: one that awards a badge. */
    @JvmStatic
    fun isInlineChallenge(snippet: OoiSnippet): Boolean = (snippet as? ChallengeSnippet)?.profileBadges?.isNotEmpty() == true

    /** The picture a snippet card shows: an inline challenge's badge, else the snippet's primary image. */
    @JvmStatic
    fun getObject(snippet: OoiSnippet): IdObject? =
        (snippet as? ChallengeSnippet)?.profileBadges?.firstOrNull()?.primaryImage?.takeIf { isInlineChallenge(snippet) }
            ?: snippet.primaryImage

    /** The contact card of a user or organization; other contents carry none. */
    private fun contactOf(ooi: OoiDetailed): Contact? = (ooi as? Organization)?.contact ?: (ooi as? User)?.contact

    /** The homepage from the content's contact card. */
    @JvmStatic
    fun getHomepage(ooi: OoiDetailed): String? = contactOf(ooi)?.homepage?.takeIf { it.isNotBlank() }

    /** The phone number from the content's contact card. */
    @JvmStatic
    fun getPhone(ooi: OoiDetailed): String? = contactOf(ooi)?.phone?.takeIf { it.isNotBlank() }

    /** The content's opening state (open or closed), the opening information its object holds. */
    @JvmStatic
    fun getOpeningHours(ooi: OoiDetailed): OpenState? = (ooi as? Ooi)?.openState
}
