package com.zendelix.showcase.modules

import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.showcase.content.verbose.views.OoiPrimaryImageView
import com.zendelix.navigation.R
import app.comments.ui.OoiAction
import app.navigation.LoginSource
import com.zendelix.framework.views.SelectionButton
import deeplink.UserSession
import dialogs.AlertDialogBuilder
import com.zendelix.sdk.OAX
import app.detail.OoiSnippetLoader
import app.nearby.RepositoryQueryOoiDataSource
import com.zendelix.sdk.api.sync.query.MyMapRepositoryQuery
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import testing.ApiServerRule
import testing.TestHost
import testing.idleUntil

/**
 * The detail page of a seeded tour loads it from the server and shows its title, its sections and
 * its weather, and no empty challenge lines nor an edit button; a team activity's page no empty header; its Description button shows its short and long text, a challenge's Details its texts
 * on the page's white, which back closes; its actions ask for a sign-in
 * first; Share in its toolbar opens the share sheet with the server's link; an exported
 * GPX file goes to the share sheet. A tour's page shows its photo, a knowledge page its page contents;
 * signing up, asking to participate and adding to My Map show on the page at once, and a hut added comes into My Map.
 */
@RunWith(RobolectricTestRunner::class)
class OoiDetailFragmentTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun detailPageShowsTheSeededToursTitle() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val detail = OoiDetailFragment.fromType("t1", OoiType.TOUR)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()

        idleUntil { showsText(detail.requireView(), "Valley ridge loop") }
        // no blank band: the challenge's lines stay gone on a tour's page
        assertTrue(listOf(R.id.category_info, R.id.hashtag_text, R.id.participants, R.id.audio_guide_content_divider).none { detail.requireView().findViewById<View>(it).visibility == View.VISIBLE })
        // nor an edit button on a tour the user does not own
        assertEquals(View.GONE, detail.editFab.visibility)
    }

    @Test
    fun teamActivityPageShowsNoEmptyHeader() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val detail = OoiDetailFragment.fromType("ta1", OoiType.TEAM_ACTIVITY)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()

        idleUntil { detail.detailedOoi != null }
        // a team activity shows no picture: its header stays gone instead of an empty band above the date
        assertEquals(View.GONE, detail.imageSlider.visibility)
    }

    @Test
    fun descriptionButtonShowsTheToursShortAndLongText() {
        val detail = tapOnPage("t1", OoiType.TOUR, R.string.description)

        idleUntil { detail.childFragmentManager.findFragmentByTag(OoiAction.OPEN_DESCRIPTION.name) != null }
        val text = (detail.childFragmentManager.findFragmentByTag(OoiAction.OPEN_DESCRIPTION.name) as AlertDialogBuilder).message.toString()
        assertTrue(text, text.startsWith("A loop over the ridge above the valley.") && text.endsWith("returns by the valley."))
    }

    @Test
    fun challengesDetailsButtonShowsItsTexts() {
        val detail = tapOnPage("ch1", OoiType.CHALLENGE, R.string.details)

        idleUntil { showsText(detail.requireView(), "Each summit counts once.") }
        assertTrue(showsText(detail.requireView(), "Climb five summits."))
        // the texts lie on the page's white, and back returns to the page
        val section = detail.childFragmentManager.findFragmentByTag("submodule_fragment")!!
        assertEquals(Color.WHITE, (section.requireView().background as ColorDrawable).color)
        assertTrue(detail.handleBackPress())
        assertNull(detail.childFragmentManager.findFragmentByTag("submodule_fragment"))
    }

    @Test
    fun theCommunityImagesListStaysInItsSectionAfterARotation() {
        val communityImages = "related_content_community_images_fragment"
        val controller = Robolectric.buildActivity(TestHost::class.java).setup()
        val detail = OoiDetailFragment.fromType("t1", OoiType.TOUR)
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()
        idleUntil { detail.childFragmentManager.findFragmentByTag(communityImages)?.childFragmentManager?.fragments?.singleOrNull()?.view != null }

        controller.recreate()
        val restored = controller.get().supportFragmentManager.fragments.filterIsInstance<OoiDetailFragment>().single()
        idleUntil { restored.childFragmentManager.findFragmentByTag(communityImages)?.childFragmentManager?.fragments?.singleOrNull()?.view != null }
        val images = restored.childFragmentManager.findFragmentByTag(communityImages)!!
        // the restored list is shown in the restored section, not left without a place
        assertTrue(images.childFragmentManager.fragments.single().requireView().parent === images.requireView())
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

    @Test
    fun detailPageShowsTheToursQuestionAndWeather() {
        val activity = online()
        val detail = OoiDetailFragment.fromType("t1", OoiType.TOUR)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()

        idleUntil { showsText(detail.requireView(), "Is the hut open in May?") }
        idleUntil { detail.requireView().findViewById<TextView>(R.id.weather_module_current_temperature)?.text?.isNotEmpty() == true }
    }

    @Test
    fun detailPageShowsTheToursPhoto() {
        val activity = online()
        val detail = OoiDetailFragment.fromType("t1", OoiType.TOUR)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()

        idleUntil { photo(detail.requireView()) }
    }

    @Test
    fun knowledgePageShowsItsPageContents() {
        val activity = online()
        val detail = OoiDetailFragment.fromType("400001", OoiType.KNOWLEDGE_PAGE)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()

        idleUntil { showsText(detail.requireView(), "Valley ranges") }
    }

    @Test
    fun questionsOfAContentWithoutMetaOpen() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val detail = OoiDetailFragment.fromType("p3", OoiType.POI)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()
        val chapel = OAX(activity).contents().loadOoi("p3").sync()!!

        OoiAction.OPEN_QUESTIONS.perform(detail, chapel, null, null)
        detail.childFragmentManager.executePendingTransactions()

        assertEquals(CommentsAndTasksFragment::class.java, detail.childFragmentManager.findFragmentByTag("submodule_fragment")?.javaClass)
    }

    @Test
    fun shareInTheToolbarOpensTheShareSheetWithTheLink() {
        val activity = online()
        val detail = OoiDetailFragment.fromType("t1", OoiType.TOUR)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()
        idleUntil { showsText(detail.requireView(), "Valley ridge loop") }

        detail.startToolbar.findViewById<View>(R.id.share).performClick()

        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("https://share.zendelix.example/s/t1", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun exportedGpxFileGoesToTheShareSheet() {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val detail = OoiDetailFragment.fromType("t1", OoiType.TOUR)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()
        // Where GpxViewModel writes its exports.
        val file = File(activity.getExternalFilesDir(null), "GPX/t1.gpx").apply { parentFile!!.mkdirs(); writeText("<gpx/>") }

        detail.onGpxFileReady(core.GpxExportDialog(), file)

        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity?.action)
    }

    @Test
    @Config(application = Application::class) // the repositories made after the server's start
    fun signUpAndParticipateChangeThePageAtOnce() {
        val challenge = signedInPage("ch1", OoiType.CHALLENGE)
        idleUntil { challenge.bottomButtonLayout.visibility == View.VISIBLE }
        challenge.rightButton.performClick()
        idleUntil { challenge.bottomButtonLayout.visibility == View.GONE }

        val activity = signedInPage("ta1", OoiType.TEAM_ACTIVITY)
        idleUntil { activity.rightButton.visibility == View.VISIBLE }
        activity.rightButton.performClick()
        idleUntil { activity.leftButton.visibility == View.VISIBLE && activity.rightButton.visibility == View.GONE }
    }

    @Test
    @Config(application = Application::class)
    fun menuOffersRemoveFromMyMapAfterAdding() {
        val detail = signedInPage("h1", OoiType.HUT)
        val item = { detail.startToolbar.menu.findItem(R.id.ooi_menu_add_to_my_map) }
        idleUntil { item()?.title == detail.getString(R.string.menu_add_to_my_map) }

        detail.startToolbar.menu.performIdentifierAction(R.id.ooi_menu_add_to_my_map, 0)

        idleUntil { item()?.title == detail.getString(R.string.menu_remove_from_my_map) }
        // and My Map's list (the menu's My Map query) comes to list the hut
        val myMap = OoiSnippetLoader(detail.requireActivity().application, 10, RepositoryQueryOoiDataSource(MyMapRepositoryQuery.builder().build()))
        myMap.observeForever { }
        myMap.start()
        idleUntil { myMap.value?.items?.map { it.id } == listOf("h1") }
    }

    /**
     * The page of [id] for the signed-in hiker (a pro member), once it has loaded. The test's
     * application gets its own WorkManager, which the syncs' queues use: else it would be an earlier
     * test's, whose workers switch the repositories to that test's application.
     */
    private fun signedInPage(id: String, type: OoiType): OoiDetailFragment {
        val app = RuntimeEnvironment.getApplication()
        val oax = OAX(app)
        if (UserSession.user == null) {
            WorkManagerTestInitHelper.initializeTestWorkManager(app)
            oax.community().user().login("hiker@example.org", "summit-2026").sync()
            UserSession.user = oax.community().synchronization().loadProfile().sync()
        }
        val activity = online()
        val detail = OoiDetailFragment.fromType(id, type)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()
        idleUntil { detail.detailedOoi != null }
        return detail
    }

    /** A host activity on a network that reaches the internet (Robolectric's default one does not). */
    private fun online(): TestHost {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        return activity
    }

    /** Opens the page of [id] and taps its button labelled [label] once it shows. */
    private fun tapOnPage(id: String, type: OoiType, label: Int): OoiDetailFragment {
        val activity = Robolectric.buildActivity(TestHost::class.java).setup().get()
        val detail = OoiDetailFragment.fromType(id, type)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, detail).commitNow()
        val text = activity.getString(label)
        idleUntil { button(detail.requireView(), text) != null }
        button(detail.requireView(), text)!!.performClick()
        return detail
    }

    private fun button(view: View, text: String): SelectionButton? =
        if (view is SelectionButton && showsText(view, text)) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { button(group.getChildAt(it), text) } }

    /** Whether the page's header shows an image with a picture in it. */
    private fun photo(view: View): Boolean = when {
        view is OoiPrimaryImageView -> view.isShown && images(view).any { it.drawable != null }
        view is ViewGroup -> (0 until view.childCount).any { photo(view.getChildAt(it)) }
        else -> false
    }

    private fun images(view: View): List<ImageView> = when (view) {
        is ImageView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { images(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun showsText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { showsText(view.getChildAt(it), text) }
        else -> false
    }
}
