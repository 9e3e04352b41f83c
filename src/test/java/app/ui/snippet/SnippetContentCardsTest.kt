/*
 * Robolectric tests that inflate a snippet layout into a bare ConstraintLayout, bind a hand-built
 * snippet through the matching view holder, and read the bound views back by id. The card and bind
 * helpers hold the setup every test shares: a fresh card per layout, and a new OAX, Glide request
 * manager and UK formatter for each bind. Several tests bind two snippets into one holder in turn,
 * as a recycled list row would be bound. The second bind must then undo what the first one set:
 * the region separator, the PRO icon or the verified badge. The API server rule runs around every
 * test.
 */
package app.ui.snippet

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.ChallengeGoal
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import com.zendelix.sdk.objects.ooi.ChallengeProgress
import com.zendelix.sdk.objects.ooi.GroupState
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.PriceInfo
import com.zendelix.sdk.objects.ooi.RelatedRegion
import com.zendelix.sdk.objects.ooi.Source
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.SocialGroupParticipant
import com.zendelix.sdk.objects.ooi.snippet.ChallengeSnippet
import com.zendelix.sdk.objects.ooi.snippet.LodgingSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet
import com.zendelix.sdk.objects.ooi.snippet.PoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.SocialGroupSnippet
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet
import com.zendelix.showcase.framework.views.StandardButton
import formatting.OoiFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.ApiServerRule
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SnippetContentCardsTest {

    /**
     * JUnit rule that runs around each test; the member test logs in while it is active.
     */
    @get:Rule val api = ApiServerRule()

    /**
     * Robolectric's application context, shared by both helpers and by the views built by hand in
     * the fallback test.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Inflates with attachToRoot true, so the returned ConstraintLayout is the parent and
     * findViewById searches the inflated children; a new card per call keeps tests from sharing
     * view state.
     */
    private fun card(layout: Int) = ConstraintLayout(context).also { LayoutInflater.from(context).inflate(layout, it, true) }

    /**
     * Pins the formatter to Locale.UK, so the numbers and words in the assertions do not depend on
     * the machine's default locale.
     */
    private fun bind(holder: SnippetViewHolder, snippet: OoiSnippet) =
        holder.bind(OAX(context), OAGlide.with(context), OoiFormatter.create(context, Locale.UK), snippet)

    @Test
    fun challengeCardFillsTheTemplateTitleAndShowsTheParticipantsProgress() {
        val card = card(R.layout.ooi_snippet_view_list_large_content_challenge)
        // Three related POIs: the {collectingPoisCount} placeholder in the template is expected to
        // become their count, giving "Collect 3 summits".
        val pois = listOf("1", "2", "3").map { RelatedOoi.builder().id(it).build() }
        // A challengeParticipant with a progress of 40 percent is the case in which the card
        // should show the progress button and hide the sign-up button.
        val snippet = ChallengeSnippet.Builder().id("c").type(OoiType.CHALLENGE).title("Peaks")
            .templateTitle("Collect {collectingPoisCount} summits")
            .goal(ChallengeGoal.builder().collectingPois(pois).build())
            .challengeParticipant(ChallengeParticipant.builder().id("p")
                .progress(ChallengeProgress.builder().percentageCompleted(40.0).build()).build())
            .build()

        bind(ChallengeViewHolder(card, 2), snippet)

        // The title comes from the filled template, not from the snippet's own title "Peaks".
        assertEquals("Collect 3 summits", card.findViewById<TextView>(R.id.snippet_title).text.toString())
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.progress_indicator_button).visibility)
        assertEquals(View.GONE, card.findViewById<View>(R.id.signup_button).visibility)
    }

    @Test
    fun socialGroupCardCountsAcceptedMembersAndOffersToJoinAPublicGroup() {
        val card = card(R.layout.ooi_snippet_view_list_large_content_socialgroup)
        // Two accepted participants and one not yet accepted; only the accepted ones count, so the
        // text reads "2 members", not 3.
        val participants = listOf(true, true, false).mapIndexed { i, accepted ->
            SocialGroupParticipant.builder().id("u$i").isAccepted(accepted).build()
        }
        // A PUBLIC group whose participants do not include the signed-in user is the case that
        // offers Join.
        val snippet = SocialGroupSnippet.Builder().id("g").type(OoiType.SOCIAL_GROUP).title("Climbers")
            .groupState(GroupState.PUBLIC).participants(participants).build()

        bind(SocialGroupViewHolder(card), snippet)

        assertEquals("2 members", card.findViewById<TextView>(R.id.text_members).text.toString())
        val join = card.findViewById<StandardButton>(R.id.join_button)
        assertEquals(View.VISIBLE, join.visibility)
        assertEquals("Join", join.text.toString())
    }

    @Test
    fun socialGroupCardOffersAMemberToLeave() {
        // Logs in synchronously so that an active session exists before the participant is built
        // from it.
        OAX(context).community().user().login("hiker@example.org", "summit-2026").sync()
        // The session's userId becomes the participant's id, so the signed-in user is an accepted
        // member; activeSession!! fails the test here if the login left no session.
        val me = SocialGroupParticipant.builder().id(OAX(context).communityX().user().activeSession!!.userId).isAccepted(true).build()
        val card = card(R.layout.ooi_snippet_view_list_large_content_socialgroup)
        val snippet = SocialGroupSnippet.Builder().id("g").type(OoiType.SOCIAL_GROUP).title("Climbers")
            .groupState(GroupState.PUBLIC).participants(listOf(me)).build()

        bind(SocialGroupViewHolder(card), snippet)

        // Join and Leave share one button id; only the label changes with membership.
        val leave = card.findViewById<StandardButton>(R.id.join_button)
        assertEquals(View.VISIBLE, leave.visibility)
        assertEquals("Leave", leave.text.toString())
    }

    @Test
    fun userCardShowsItsRegionWithoutATrailingBulletAndItsSeparatorAgainAfterAUserWithoutRegion() {
        val card = card(R.layout.ooi_snippet_view_list_large_content_user)
        // One holder is bound twice, as a recycled list row would be.
        val holder = UserSnippetViewHolder(card)

        // The first user has no region, so the separator may be hidden; the second bind must show
        // it again.
        bind(holder, UserSnippet.Builder().id("u1").type(OoiType.USER).title("Bea").build())
        bind(holder, UserSnippet.Builder().id("u2").type(OoiType.USER).title("Ann")
            .primaryRegion(RelatedRegion.builder().title("Alps").build()).build())

        // Only the region text is expected, with no trailing bullet, even though no stats follow
        // it.
        assertEquals("Alps", card.findViewById<TextView>(R.id.region_and_stats).text.toString())
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.text_separator).visibility)
    }

    @Test
    fun userCardWithoutLabelsDropsTheProIconOfTheUserItShowedBefore() {
        val card = card(R.layout.ooi_snippet_view_list_large_content_user)
        val holder = UserSnippetViewHolder(card)

        // Label.PRO puts an icon in the title's right-hand compound drawable (index 2 of left,
        // top, right, bottom).
        bind(holder, UserSnippet.Builder().id("u1").type(OoiType.USER).title("Bea").labels(setOf(Label.PRO)).build())
        // Binding a user without labels must clear that icon and reset the drawable padding to 0.
        bind(holder, UserSnippet.Builder().id("u2").type(OoiType.USER).title("Ann").build())

        val title = card.findViewById<TextView>(R.id.snippet_title)
        assertNull(title.compoundDrawables[2])
        assertEquals(0, title.compoundDrawablePadding)
    }

    @Test
    fun unverifiedOrganizationCardDropsTheVerifiedBadgeOfTheOneItShowedBefore() {
        val card = card(R.layout.ooi_snippet_view_list_large_content_organization)
        val holder = OrganizationViewHolder(card)

        // A VERIFIED organization is bound first, then one without labels through the same holder;
        // the right-hand drawable must be null afterwards.
        bind(holder, OrganizationSnippet.Builder().id("o1").type(OoiType.ORGANIZATION).title("Club").labels(setOf(Label.VERIFIED)).build())
        bind(holder, OrganizationSnippet.Builder().id("o2").type(OoiType.ORGANIZATION).title("Guild").build())

        assertNull(card.findViewById<TextView>(R.id.snippet_title).compoundDrawables[2])
    }

    @Test
    fun poiCardShowsItsTeaserAndTheTopPartnerLabelOfATopSource() {
        // PoiSnippetHolder is bound to the flat text layout here, not to a large-content one.
        val card = card(R.layout.ooi_snippet_view_flat_text_content_default)
        // A source labelled TOP in the snippet's meta is the case that shows the top partner text.
        val source = Source.builder().name("Valley office").labels(setOf(Label.TOP)).build()
        val snippet = PoiSnippet.Builder().id("p").type(OoiType.POI).title("Chapel")
            .teaserText("A small chapel").meta(Meta.builder().source(source).build()).build()

        bind(PoiSnippetHolder(card), snippet)

        assertEquals("A small chapel", card.findViewById<TextView>(R.id.text_teaser).text.toString())
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.text_top_partner).visibility)
    }

    @Test
    fun lodgingCardShowsItsTeaserAndPrice() {
        val card = card(R.layout.ooi_snippet_view_list_large_content_lodging)
        // The price text is given bare; the card is expected to show it with a "from " prefix.
        val snippet = LodgingSnippet.Builder().id("l").type(OoiType.LODGING).title("Inn")
            .teaserText("Rooms by the lake").priceInfo(PriceInfo.builder().priceText("80 EUR").build()).build()

        bind(LodgingContentHolder(card), snippet)

        assertEquals("Rooms by the lake", card.findViewById<TextView>(R.id.text_teaser).text.toString())
        assertEquals("from 80 EUR", card.findViewById<TextView>(R.id.text_price).text.toString())
    }

    @Test
    fun fallbackCardWithoutImagesHidesTheImageAndShowsTheTitle() {
        // No layout is inflated: only an image view and a title view are added, and the bind is
        // expected to find them by these ids.
        val card = ConstraintLayout(context)
        card.addView(ImageView(context).apply { id = com.huawei.wearengine.R.id.image })
        card.addView(TextView(context).apply { id = R.id.snippet_title })

        // The snippet has no images, so the image view should end up GONE while the title is still
        // filled.
        bind(FallbackContentHolder(card, false, true), PoiSnippet.Builder().id("p").type(OoiType.POI).title("Chapel").build())

        assertEquals(View.GONE, card.findViewById<View>(com.huawei.wearengine.R.id.image).visibility)
        assertEquals("Chapel", card.findViewById<TextView>(R.id.snippet_title).text.toString())
    }
}
