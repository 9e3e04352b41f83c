/*
 * Drives several editor and challenge screens inside a TestHost activity against the ApiServerRule
 * server, and signs in first wherever a screen needs a user. Each test adds a fragment with
 * commitNow, acts on its views or its toolbar menu, and then polls with idleUntil until the view
 * model, the repository or the server shows the expected result. A screen that opens another one
 * leaves it in the host's opened list, and tests read that list and sometimes add the opened
 * fragment themselves to carry on. The private helpers search a view tree depth-first for a
 * toolbar, a toolbar's title view or a checkbox with a given label.
 */
package com.zendelix.showcase.modules

import android.app.Application
import android.net.Uri
import app.forms.EditImagesFragment
import app.forms.ImagePickerFragment
import challenge.ChallengeTracksFragment
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.work.testing.WorkManagerTestInitHelper
import app.list.decor.SnippetListFragment
import app.viewmodel.UserViewModel
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.loadConditions
import com.zendelix.sdk.api.sync.query.ChallengesRepositoryQuery
import com.zendelix.sdk.api.sync.query.ConditionsRepositoryQuery
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.verbose.Tour
import org.junit.Assert.assertEquals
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
import testing.idleUntil
import testing.texts
import ui.BasketsFragment

/**
 * The edit and challenge screens against the API server stand-in: a list's title and text edited
 * and saved reach the server (the list's and editor's titles white on the app bar), New tour and
 * New plan open the route planner, New facility the facility editor, a tour's editor has one title
 * field, whose typed name is saved, and a joined challenge is listed under the user's challenges.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorScreensTest {

    @get:Rule
    val api = ApiServerRule()
    /**
     * The getter reads the application from Robolectric on each access, so it always returns the
     * application of the test that is running.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * The steps run in a set order: initialise WorkManager, log in, observe the user LiveData,
     * request a profile sync, and then wait until the user is loaded. Tests that need a signed-in
     * user call this before they create any screen.
     */
    private fun signIn(): OAX {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val oax = OAX(app)
        oax.community().user().login("hiker@example.org", "summit-2026").sync()
        val user = UserViewModel(app).user
        // The empty observer keeps the LiveData active, because an unobserved LiveData may never
        // set its value.
        user.observeForever { }
        RepositoryManager.instance(app).requestSync(Repository.Type.USER_PROFILE)
        idleUntil { user.value != null }
        return oax
    }

    private fun host() = Robolectric.buildActivity(TestHost::class.java).setup().get()

    @Test
    fun newListFromMyListsIsSavedToTheServer() {
        val oax = signIn()
        val activity = host()
        // My lists' "New list" opens the list editor (the user is a pro member).
        val lists = BasketsFragment.builder().creatable(true).title(R.string.community_myCollections).build()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, lists).commitNow()
        // performIdentifierAction returns true only when an item with that id exists and its
        // action was handled, so this assertion also proves that the create item is present.
        assertTrue(toolbar(lists.requireView())!!.menu.performIdentifierAction(R.id.create_basket, 0))
        idleUntil { activity.opened.isNotEmpty() }
        // single() fails if the action opened no screen or more than one.
        val fragment = activity.opened.single() as BasketEditFragment
        // The host only records the opened screen, so the test shows the editor by adding it
        // itself.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idleUntil { fragment.editViewModel().ooiData.value != null }
        // The list's and the editor's titles read white on the app bar.
        val white = activity.getColor(R.color.customer_colors__app_bar_text)
        // For each screen, titleView picks the toolbar child TextView whose text equals the
        // toolbar's title, and both titles must use the app-bar text colour.
        assertEquals(listOf(white, white), listOf(lists, fragment).map { titleView(toolbar(it.requireView())!!)!!.currentTextColor })

        fragment.requireView().findViewById<EditText>(R.id.edit_text_title).setText("Winter huts")
        fragment.requireView().findViewById<EditText>(R.id.edit_text_long).setText("Huts for the winter")
        // The typed text reaches the view model asynchronously, so the title is checked only after
        // the long text has arrived.
        idleUntil { fragment.editViewModel().ooiData.value?.texts?.long == "Huts for the winter" }
        assertEquals("Winter huts", fragment.editViewModel().ooiData.value?.title)
        // A new list can be saved.
        assertTrue(fragment.requireView().findViewById<Button>(R.id.primary_button).isEnabled)
        fragment.requireView().findViewById<Button>(R.id.primary_button).performClick()

        val sync = oax.community().synchronization()
        // The new list has no known id, so each poll loads every basket id from the server and
        // then those baskets, and it stops once one of them has both the typed title and the long
        // text. While the id list is empty, polling goes on.
        idleUntil {
            val ids = sync.loadBasketIds().sync()?.ids.orEmpty()
            ids.isNotEmpty() && sync.loadBaskets(ids).sync().orEmpty().any { it.title == "Winter huts" && it.texts?.long == "Huts for the winter" }
        }
    }

    @Test
    fun newTourAndNewPlanOpenTheRoutePlanner() {
        val activity = host()
        // Each pair is a toolbar menu and the item it must contain; a fresh list fragment is built
        // for each menu, and both are added to the same activity.
        for ((menu, item) in listOf(R.menu.create_route_menu to R.id.create_route, R.menu.create_plan_menu to R.id.create_plan)) {
            val list = ContentListFragmentFactory.create("", true, builder = SnippetListFragment.newBuilder(), toolbarMenu = menu)
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()
            assertTrue(toolbar(list.requireView())!!.menu.performIdentifierAction(item, 0))
        }
        // Both actions are recorded in order on the host, and each must have opened the route
        // planner.
        assertEquals(listOf(MidaLorModuleFragment::class.java, MidaLorModuleFragment::class.java), activity.opened.map { it?.javaClass })
    }

    @Test
    fun newFacilityOpensTheFacilityEditor() {
        val activity = host()
        val list = ContentListFragmentFactory.create("", true, builder = SnippetListFragment.newBuilder(), toolbarMenu = R.menu.create_facility_menu)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()

        assertTrue(toolbar(list.requireView())!!.menu.performIdentifierAction(R.id.create_facility, 0))
        // The facility item must open exactly one screen, and that screen must be the facility
        // editor.
        assertEquals(EditFacilityModuleFragment::class.java, activity.opened.single()?.javaClass)
    }

    @Test
    fun listEditorShowsTheListsEntries() {
        signIn()
        val baskets = RepositoryManager.instance(app).baskets
        // Builds a new list titled Valley with the content t1 added, stores it on the server, and
        // opens the stored list in its editor.
        val list = BasketsRepository.Utils.updateItems(app, baskets.newItem(null).newBuilder().title("Valley").build(), BasketsRepository.Utils.BasketOp.ADD, "t1")
        val basket = baskets.create(list).sync()!!
        val activity = host()
        val editor = BasketEditFragment.create(basket.id)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, editor).commitNow()

        // The entry is shown by its content's title, which arrives only after loading, so the test
        // polls for it.
        idleUntil { texts(editor.requireView()).contains("Valley ridge loop") }
    }

    @Test
    fun imageLicenceChosenOnItsScreenIsSavedFromTheToolbar() {
        signIn()
        val images = RepositoryManager.instance(app).images
        val image = images.create(images.newItem(null).newBuilder().title("Ridge at dawn").build()).sync()!!
        val activity = host()
        val editor = ImageEditFragment.newInstance(image)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, editor).commitNow()
        idleUntil { editor.editViewModel().ooiData.value != null }

        // The licence screen reports to the image editor that opened it.
        editor.requireView().findViewById<View>(R.id.edit_button).performClick()
        // The edit button's screen is only recorded as opened, so the test adds it before using
        // it.
        val licence = activity.opened.single() as EditImageLicenseFragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, licence).commitNow()
        val options = licence.requireView().findViewById<LinearLayout>(R.id.license_layout)
        idleUntil { options.childCount >= 2 }
        options.getChildAt(1).performClick()
        // The licence choice must reach the image editor's view model, and not stay only on the
        // licence screen.
        idleUntil { editor.editViewModel().ooiData.value?.meta?.license?.id == "cc-by" }

        // The editor hides its save button and saves from its toolbar.
        assertTrue(toolbar(editor.requireView())!!.menu.performIdentifierAction(0, 0))
        // The image is reloaded from the repository until the stored copy carries the chosen
        // licence id.
        idleUntil { images.load(image.id)?.sync()?.meta?.license?.id == "cc-by" }
    }

    @Test
    fun gastronomyCategoryIsPickedAndSavedFromTheToolbar() {
        signIn()
        val activity = host()
        val editor = GastronomyEditModule.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, editor).commitNow()
        idleUntil { editor.editViewModel().ooiData.value != null }
        editor.requireView().findViewById<EditText>(R.id.edit_text_title).setText("Valley inn")

        // The category button shows the choices as checkboxes, which load asynchronously, so the
        // test waits until one labelled Restaurant exists before clicking it.
        editor.requireView().findViewById<View>(R.id.button_gastronomy_category).performClick()
        idleUntil { checkBox(editor.requireView(), "Restaurant") != null }
        checkBox(editor.requireView(), "Restaurant")!!.performClick()
        idleUntil { editor.editViewModel().ooiData.value?.category?.id == "c-restaurant" }

        assertTrue(toolbar(editor.requireView())!!.menu.performIdentifierAction(0, 0))
        val gastronomies = RepositoryManager.instance(app).gastronomies
        idleUntil {
            // The new gastronomy has no known id, so every stored one is loaded and checked for
            // the typed title together with the chosen category.
            gastronomies.loadIds(null, null).sync()?.ids.orEmpty().mapNotNull { gastronomies.load(it)?.sync() }
                .any { it.title == "Valley inn" && it.category?.id == "c-restaurant" }
        }
    }

    @Test
    fun newConditionReportIsStoredAboutItsContent() {
        signIn()
        val activity = host()
        // No existing report is passed, and t1 is the content that the report is about.
        val editor = EditConditionModuleFragment.newInstance(null, "t1")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, editor).commitNow()
        idleUntil { editor.editViewModel().ooiData.value != null }
        // The parent's title appears only once t1 has loaded, and the form is filled only after
        // that.
        idleUntil { editor.requireView().findViewById<TextView>(R.id.condition_parent_title).text == "Valley ridge loop" }
        editor.requireView().findViewById<EditText>(R.id.edit_text_title).setText("Snow on the ridge")
        editor.requireView().findViewById<Button>(R.id.primary_button).performClick()

        // The content's conditions are the reports stored about it, at its point (lists measure the distance to it).
        val conditions = RepositoryManager.instance(app).conditions
        // The report is looked up by its parent id t1, and it must carry the typed title and a
        // point whose latitude is 47.492.
        idleUntil { conditions.loadConditions(ConditionsRepositoryQuery.builder().parentId("t1").build()).sync().orEmpty().any { it.title == "Snow on the ridge" && it.point?.latitude == 47.492 } }
    }

    @Test
    fun imagePickedInAnEditorsImageStripIsAddedToTheObject() {
        signIn()
        val activity = host()
        val editor = EditPoiModuleFragment.newInstance(null)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, editor).commitNow()
        idleUntil { editor.editViewModel().ooiData.value != null }
        // The image strip is the child fragment in images_container, and the cast fails if a
        // fragment of another type is there.
        val strip = editor.childFragmentManager.findFragmentById(R.id.images_container) as EditImagesFragment

        // The picker behind the strip's "add" cell hands on the picked file.
        strip.onUriSelected(ImagePickerFragment.newInstance(), Uri.parse("file:///sdcard/DCIM/chapel.jpg"), null)
        // Exactly one image must have been added to the object in the editor's view model.
        idleUntil { editor.editViewModel().ooiData.value?.images.orEmpty().size == 1 }
    }

    @Test
    fun tourEditorHasOneTitleFieldAndSavesTheTypedName() {
        signIn()
        val tours = RepositoryManager.instance(app).tours
        // A tour labelled PLAN is opened in the editor with the tour-planner origin.
        val plan = tours.createBlocking(Tour.builder().title("Ridge plan").labels(setOf(Label.PLAN)).build())
        val activity = host()
        val editor = EditTourModuleFragment.newInstance(plan.id, EditTourModuleFragment.Origin.TOUR_PLANNER)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, editor).commitNow()
        idleUntil { editor.editViewModel().ooiData.value != null }

        // findViewsWithText collects the views whose text contains the current title, and only
        // EditTexts are kept; exactly one field may hold the title.
        val fields = ArrayList<View>().also { editor.requireView().findViewsWithText(it, "Ridge plan", View.FIND_VIEWS_WITH_TEXT) }.filterIsInstance<EditText>()
        assertEquals(1, fields.size)
        fields.single().setText("Ridge at noon")
        editor.requireView().findViewById<Button>(R.id.primary_button).performClick()
        idleUntil { tours.load(plan.id)?.sync()?.title == "Ridge at noon" }
    }

    @Test
    fun joinedChallengeIsListedUnderMyChallenges() {
        val oax = signIn()
        val challenge = oax.contents().loadChallenge("ch1").sync()!!
        // The user signs up to the challenge loaded from the server, and then a challenges sync is
        // requested.
        RepositoryManager.instance(app).challenges.signup(challenge).sync()
        // As the app's sign-up does: the joined challenge is synced, and the server makes the user its participant.
        RepositoryManager.instance(app).requestSync(Repository.Type.CHALLENGES)
        val query = ChallengesRepositoryQuery.builder().build()
        // The wait ends when any stored challenge has a participant, which shows that the sign-up
        // was synced back.
        idleUntil { RepositoryManager.instance(app).challenges.loadChallenges(query).sync().orEmpty().any { it.challengeParticipant != null } }

        val activity = host()
        val fragment = MyChallengesFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        idleUntil { texts(fragment.requireView()).contains("Five summits in December") }
    }

    @Test
    fun challengeTracksShowEachListOnceAfterTheChallengeChanges() {
        val oax = signIn()
        val ch1 = oax.contents().loadChallenge("ch1").sync()!!

        val activity = host()
        val fragment = ChallengeTracksFragment.newInstance("ch1")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Each emitted challenge builds the lists again, as a sync or a second load does.
        fragment.showTracks(ch1)
        fragment.showTracks(ch1)
        // executePendingTransactions runs the queued fragment transactions, so the child list
        // below is final.
        fragment.childFragmentManager.executePendingTransactions()

        // A child fragment's id is the id of the container it was added to, so counting ids counts
        // the lists in each container.
        val lists = fragment.childFragmentManager.fragments.map { it.id }
        assertEquals(1, lists.count { it == R.id.challenge_qualified_tracks_container })
        assertEquals(1, lists.count { it == R.id.my_challenges_disqualified_tracks_container })
    }

    /**
     * Returns null when no child TextView shows the title, for example when the toolbar has no
     * title.
     */
    private fun titleView(toolbar: Toolbar): TextView? = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<TextView>().firstOrNull { it.text == toolbar.title }

    /**
     * Returns the view itself if it is a Toolbar, otherwise the first toolbar found among its
     * children in child order; a view that is not a group gives null.
     */
    private fun toolbar(view: View): Toolbar? = view as? Toolbar
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { toolbar(group.getChildAt(it)) } }

    /**
     * Searches depth-first like toolbar, and matches only a CheckBox whose text equals the given
     * label.
     */
    private fun checkBox(view: View, text: String): CheckBox? = if (view is CheckBox && view.text == text) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { checkBox(group.getChildAt(it), text) } }
}
