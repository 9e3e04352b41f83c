package com.zendelix.showcase.modules

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil

/** The detail page of a seeded tour loads it from the server and shows its title. */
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

    private fun showsText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { showsText(view.getChildAt(it), text) }
        else -> false
    }
}
