package com.zendelix.showcase.modules

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
class ProBenefitsFragmentTest {

    @Test
    fun pageLoadsItsUrlAndHandsOtherAppsLinksOn() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val page = ProBenefitsFragment.newInstance("https://portal.example/pro", "Pro")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()

        assertEquals("https://portal.example/pro", shadowOf(page.webView).lastLoadedUrl)
        assertEquals("Pro", page.toolbar!!.title)

        assertFalse(ProBenefitsFragment.handleUrl(page, "https://portal.example/next"))
        assertTrue(ProBenefitsFragment.handleUrl(page, "mailto:team@portal.example"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("mailto:team@portal.example", started.dataString)
    }
}
