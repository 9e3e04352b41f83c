package com.zendelix.showcase.modules

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.comments.ui.OoiAction
import app.navigation.LoginSource
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil

/** The detail page of a seeded tour loads it from the server and shows its title; its actions ask for a sign-in first. */
@RunWith(RobolectricTestRunner::class)
class OoiDetailFragmentTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun detailPageShowsTheSeededToursTitle() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val detail = OoiDetailFragment.fromType("t1", OoiType.TOUR)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()

        idleUntil { showsText(detail.requireView(), "Valley ridge loop") }
    }

    @Test
    fun bookmarkWithoutSignInLeadsToTheLoginOfMyPage() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val detail = OoiDetailFragment.fromType("t1", OoiType.TOUR)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()
        val tour = OAX(activity).contents().loadTour("t1").sync()!!

        OoiAction.BOOKMARK.perform(detail, tour, null, null)

        assertEquals(listOf(LoginSource.COMMUNITY to null), activity.selected)
        assertNull(activity.supportFragmentManager.findFragmentByTag(OoiAction.BOOKMARK.name))
    }

    private fun showsText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { showsText(view.getChildAt(it), text) }
        else -> false
    }
}
