package com.zendelix.showcase.modules

import android.app.Application
import androidx.appcompat.widget.Toolbar
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.UserProfileRepository
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.TestHost

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SocialFollowingModuleFragmentTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun theSearchItemOfTheOwnFollowListsOpensThePeopleSearch() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val me = UserSnippet.builder().id(UserProfileRepository.userProfileDefaultLocalId()).title("Hilde").build()
        val screen = SocialFollowingModuleFragment.createForUser(me, "following_fragment")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()

        screen.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.item_social_following_search, 0)

        assertTrue(activity.opened.single() is SocialFollowingSearchFragment)
    }
}
