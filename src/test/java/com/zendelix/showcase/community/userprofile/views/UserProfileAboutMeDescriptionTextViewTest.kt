/*
 * Binds one UserProfileAboutMeDescriptionTextView twice. The first user carries an about-me text,
 * and the view must be visible with exactly that text. The second user has no texts, and the same
 * view must become GONE, so an earlier visible state does not survive.
 */
package com.zendelix.showcase.community.userprofile.views

import android.app.Application
import android.view.View
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.sdk.OA
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.Texts
import com.zendelix.sdk.objects.ooi.verbose.User
import formatting.OoiFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The profile's "about me" shows the user's own text and hides without one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserProfileAboutMeDescriptionTextViewTest {

    @Test
    fun showsTheAboutMeTextAndHidesWithoutOne() {
        val app = RuntimeEnvironment.getApplication()
        // Clears any shared SDK configuration left from earlier in the run before OAX(app) is
        // created below.
        OA.sharedConfiguration = null
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // Built directly with a null attribute set, with no layout inflation.
        val view = UserProfileAboutMeDescriptionTextView(app, null)
        val bind = { user: User -> view.bindHeader(OAX(app), OAGlide.with(app), OoiFormatter.create(app), user) }

        bind(User.builder().id("u1").texts(Texts.builder().aboutMe("Out on the ridges every weekend").build()).build())
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("Out on the ridges every weekend", view.text.toString())

        bind(User.builder().id("u2").build())
        assertEquals(View.GONE, view.visibility)
    }
}
