package com.zendelix.showcase.modules

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zendelix.navigation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProBenefitsFragmentTest {

    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    @Test
    fun pageLoadsItsUrlAndHandsOtherAppsLinksOn() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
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
