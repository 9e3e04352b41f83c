/*
 * Checks, under Robolectric, that the pro benefits page loads the URL it was created with into its
 * web view and shows the given title in its toolbar. It also checks how navigation is split: https
 * links stay in the web view, while a mailto link leaves as a VIEW intent. The second test calls
 * the web view client directly with two hand-built requests. A server redirect loads in place, and
 * a followed link is pushed through the host activity's opened list.
 */
package com.zendelix.showcase.modules

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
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
        // setup() takes the host activity through create, start and resume, so a fragment can be
        // committed into its content container.
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val page = ProBenefitsFragment.newInstance("https://portal.example/pro", "Pro")
        // commitNow runs the transaction synchronously, so the web view and toolbar exist before
        // the assertions below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()

        assertEquals("https://portal.example/pro", shadowOf(page.webView).lastLoadedUrl)
        assertEquals("Pro", page.toolbar!!.title)

        // false means the web view keeps loading the link itself; true means it was handed to
        // another app.
        assertFalse(ProBenefitsFragment.handleUrl(page, "https://portal.example/next"))
        assertTrue(ProBenefitsFragment.handleUrl(page, "mailto:team@portal.example"))
        // The shadow records the started intent instead of launching anything, so its action and
        // data can be checked.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("mailto:team@portal.example", started.dataString)
    }

    @Test
    fun aServerRedirectWhileBrowsingLoadsInThePageItself() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val page = ProBenefitsFragment.createFragment("https://portal.example/pro", "Pro", true)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // Builds a main-frame GET request for one fixed URL. Only isRedirect and hasGesture vary,
        // and they are always opposite, so the one flag separates a server redirect from a tapped
        // link.
        fun request(redirect: Boolean) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://portal.example/pro/offers")
            override fun isForMainFrame() = true
            override fun isRedirect() = redirect
            override fun hasGesture() = !redirect
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val client = shadowOf(page.webView).webViewClient

        // false lets the web view follow the redirect itself, and the empty opened list shows that
        // no new page was pushed.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, request(redirect = true)))
        assertEquals(emptyList<Any>(), activity.opened)
        // A followed link still opens as a page of its own.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, request(redirect = false)))
        // Exactly one entry shows the followed link was opened once through the host.
        assertEquals(1, activity.opened.size)
    }
}
