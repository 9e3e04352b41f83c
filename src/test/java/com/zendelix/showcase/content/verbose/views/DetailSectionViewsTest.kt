/*
 * Robolectric tests that bind two detail section views to SDK objects built in the test and check
 * what each view shows. The closure view is rebound three times to tours that differ only in open
 * state and condition count, and its visibility is checked after each bind. A click on the visible
 * view is caught by a listener that records every action it forwards. The check-in view is bound
 * to a running challenge and then to a copy whose participant has a completion time, and its child
 * count is compared.
 */
package com.zendelix.showcase.content.verbose.views

import android.view.View
import app.comments.ui.ChallengeActionListener
import app.comments.ui.OoiAction
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.ChallengeGoal
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import com.zendelix.sdk.objects.ooi.CommunityInfo
import com.zendelix.sdk.objects.ooi.OpenState
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.Tour
import formatting.OoiFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A detail section shows only when its content has something for it, and a tap on it reaches the
 * detail page as the section's action.
 */
@RunWith(RobolectricTestRunner::class)
class DetailSectionViewsTest {

    /**
     * The Robolectric application context; every view and helper in these tests is built on it.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds a minimal tour that varies only the open state and the community condition count, the
     * two inputs the closure checks turn on; the id, type and title stay fixed.
     */
    private fun tour(state: OpenState, conditions: Int): Tour = Tour.builder().id("t").type(OoiType.TOUR).title("Ridge")
        .openState(state).communityInfo(CommunityInfo.builder().conditionCount(conditions).build()).build()

    @Test
    fun closureNoticeHidesForAnOpenTourAndOpensTheCurrentInformationOfAClosedOne() {
        val view = OoiDetailedClosureView(context, Robolectric.buildAttributeSet().build())
        val actions = mutableListOf<OoiAction>()
        // Only onVerboseAction records anything, so the final list shows exactly what arrived
        // through that method.
        view.setActionListener(object : ChallengeActionListener {
            override fun onVerboseAction(action: OoiAction) { actions += action }
            override fun onVerboseActionRequested(action: OoiAction) {}
        })
        // Each bind makes a fresh SDK, image loader and formatter but reuses the same view, so the
        // checks show that visibility follows the latest tour and not the first one.
        val bind = { t: Tour -> view.bind(OAX(context), OAGlide.with(context), OoiFormatter.create(context), t) }

        // An open tour stays hidden even with two reported conditions.
        bind(tour(OpenState.OPENED, 2))
        assertEquals(View.GONE, view.visibility)

        // Closed, but nobody reported conditions: nothing to open, so still hidden.
        bind(tour(OpenState.CLOSED, 0))
        assertEquals(View.GONE, view.visibility)

        // Closed with two conditions is the only case here that shows the view.
        bind(tour(OpenState.CLOSED, 2))
        assertEquals(View.VISIBLE, view.visibility)
        view.performClick()
        // One click must give exactly one action; a second entry would fail the list comparison.
        assertEquals(listOf(OoiAction.OPEN_CURRENT_INFORMATION), actions)
    }

    @Test
    fun checkInButtonGoesWhenTheChallengeIsShownAgainCompleted() {
        val view = ChallengesGoalCheckInView(context, Robolectric.buildAttributeSet().build())
        // A running challenge: one POI to collect and a participant with no completion time.
        val running = Challenge.builder().id("c").type(OoiType.CHALLENGE).title("Peaks")
            .goal(ChallengeGoal.builder().collectingPois(listOf(RelatedOoi.builder().id("p1").build())).build())
            .challengeParticipant(ChallengeParticipant.builder().id("me").build()).build()
        val bind = { c: Challenge -> view.bind(OAX(context), OAGlide.with(context), OoiFormatter.create(context), c) }

        bind(running)
        // Two children while the participant has not completed; only the count is checked, not
        // which views they are.
        assertEquals(2, view.childCount)

        // newBuilder copies the challenge and replaces only the participant, now with a completion
        // time; binding it to the same view must remove the earlier children rather than keep
        // them.
        bind(running.newBuilder().challengeParticipant(ChallengeParticipant.builder().id("me").completedDateTime("2026-06-01T10:00:00Z").build()).build())
        assertEquals(0, view.childCount)
    }
}
