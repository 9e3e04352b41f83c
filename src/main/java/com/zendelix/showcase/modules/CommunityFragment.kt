/*
 * Shows the user's community page. It finds the card sections, profile banners and ad views in the
 * inflated layout, then keeps them bound to the user, for-you answer and banner list that the
 * ProfileViewModel's LiveData deliver. The community sync status drives the refresh controls and
 * snackbar: onResume registers as a sync status listener and replays the current status, onPause
 * unregisters, and onStatusChanged picks a busy, idle-with-user or no-user state. One snackbar
 * field is reused, so successive status changes update one message instead of stacking new ones.
 * Dialog results come back through onDialogResult keyed by the tag each dialog was shown under,
 * and logout runs as a child LogoutFragment whose presence makes onStatusChanged ignore updates.
 */
package com.zendelix.showcase.modules

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.util.Pair
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import banners.ProfileBannerListener
import banners.ProfileBannerView
import binding.LayoutBinding
import com.google.android.material.snackbar.Snackbar
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncAuthority
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.api.sync.SyncTrigger
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.utils.ConnectivityUtils
import com.zendelix.sdk.utils.MemoryHelper
import com.zendelix.showcase.AnalyticsFacade
import com.zendelix.showcase.framework.AdMobViews
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.views.AdMobView
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.showcase.settings.LaunchCounter
import com.zendelix.showcase.trackrecorder.TrackingSettings
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import deeplink.UserSession
import dialogs.AlertDialogBuilder
import dimensions.DimensionUtils
import formatting.OoiFormatter
import app.comments.ui.KnowledgePageSliderDialogFragment
import app.community.login.LoginDialogFragment
import logout.LogoutFragment
import app.menu.CardSection
import app.menu.CardSectionListener
import app.menu.MenuAction
import app.navigation.OoiNavigation
import app.navigation.LoginSource
import snackbars.SnackbarUtils
import utils.AppSettings
import text.LocalizedText
import tracks.TrackRecordedNotifier
import images.ImageUrls.SharedElementProvider
import app.extensions.ViewHierarchy
import app.extensions.isFragmentUsable
import app.viewmodel.ProfileViewModel
import com.zendelix.navigation.R as NavR

class CommunityFragment : AppFragment(), AlertDialogBuilder.DialogListener,
    ProfileBannerListener, LogoutFragment.Listener, CardSectionListener,
    Observer<User?>, RepositoryManager.SyncStatusListener, SharedElementProvider,
    KnowledgePageSliderDialogFragment.Listener {

    /**
     * View references assigned in onCreateView; they are null before then, which is why every use
     * goes through safe calls and setLoading returns early without them.
     */
    private var binding: LayoutBinding? = null
    private var toolbar: Toolbar? = null
    private var contentContainer: ViewGroup? = null
    private var loadingStateView: LoadingStateView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var userGroupView: View? = null
    private var synchronizeButton: View? = null

    /**
     * Filled once in onCreateView by collectViews; while null, the notify methods and
     * getSharedElements do nothing.
     */
    private var myPageViews: List<CardSection>? = null
    private var profileBanners: List<ProfileBannerView>? = null
    private var admobViews: List<AdMobView>? = null

    /**
     * Last user delivered to onChanged; onStatusChanged uses it to choose between the idle and
     * no-user branches, and performAction hands it to each MenuAction.
     */
    private var user: User? = null
    /**
     * The single snackbar on screen; showSnackbar updates it in place when present, and
     * dismissSnackbar clears it so the next call builds a new one.
     */
    private var snackbar: Snackbar? = null
    /**
     * Set when the user taps the show-less action on the busy-sync snackbar so later busy updates
     * stop showing it; triggerManualSync sets it back to false.
     */
    private var snackbarDismissed = false

    private lateinit var viewModel: ProfileViewModel

    private lateinit var formatter: OoiFormatter

    /**
     * Created lazily on first use because requireContext() throws before the fragment is attached.
     */
    private val oax: OAX by lazy { OAX(requireContext()) }

    /**
     * Routes a button press by the tag the dialog was shown under; each branch dismisses the
     * dialog first and acts only on the button it checks. Results that arrive while
     * isFragmentUsable() is false are dropped without dismissing anything.
     */
    override fun onDialogResult(dialogFragment: AlertDialogBuilder, which: Int) {
        if (!isFragmentUsable()) {
            return
        }
        when (dialogFragment.tag) {
            "logout_dialog" -> {
                dialogFragment.dismiss()
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dismissSnackbar()
                    setLoading(true)
                    // Logout runs in a child fragment under the tag onStatusChanged looks for, so
                    // sync status updates are ignored until onChildFragmentResult removes it.
                    childFragmentManager.beginTransaction()
                        .add(LogoutFragment.newInstance(), "logout_fragment")
                        .commit()
                }
            }
            "memory_low_dialog" -> {
                // The low-memory and register dialogs forward their positive button to the
                // matching menu action.
                dialogFragment.dismiss()
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    performAction(MenuAction.OPEN_LOGIN)
                }
            }
            "memory_register_dialog" -> {
                dialogFragment.dismiss()
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    performAction(MenuAction.OPEN_REGISTER)
                }
            }
            "memory_sync_dialog" -> {
                dialogFragment.dismiss()
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Confirming the low-storage warning still requests the user-triggered sync
                    // that triggerManualSync held back.
                    RepositoryManager.instance(context).requestCommunitySync(SyncTrigger.USER)
                }
            }
            "show_track_dialog" -> {
                dialogFragment.dismiss()
                // The details button is the dialog's neutral one.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    // The payload set in handleIntent is a one-element array holding the saved
                    // track's id, so the first value is the id to open.
                    val objectIds = dialogFragment.values
                    if (objectIds != null) {
                        val id = objectIds.firstOrNull()
                        if (id != null) {
                            navigator.openFragment(
                                OoiDetailFragment.fromType(
                                    id,
                                    OoiType.TRACK
                                ), null
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onChildFragmentResult(
        childFragment: LogoutFragment,
        result: Boolean?
    ) {
        // The child is removed whatever the result; commitAllowingStateLoss lets the removal go
        // through even after the state has been saved.
        if (!isFragmentUsable()) {
            return
        }
        childFragmentManager.beginTransaction()
            .remove(childFragment)
            .commitAllowingStateLoss()
    }

    /**
     * Only the new_track_saved action is handled here, by observing the saved object; the base
     * implementation runs for every intent, right after the observer is set up.
     */
    override fun handleIntent(intentData: Bundle): Boolean {
        when (intentData.getString("intent_action")) {
            "new_track_saved" -> {
                val ooiId = intentData.getString("ooi_id")
                if (ooiId != null) {
                    // The observer can fire several times; while the object still has unsynced
                    // content the callback returns without acting, so the dialog appears only on
                    // an emission where it is synced.
                    viewModel.getOoi(ooiId).observe(lifecycleOwner(), {
                        val ooiDetailed = it as OoiDetailed
                        val syncManager = RepositoryManager.instance(requireContext())
                        if (syncManager.utils().isUnsyncedContent(ooiDetailed)) {
                            // Wait for sync
                            return@observe
                        }

                        if (ooiDetailed is Track) {
                            // Only a Track gets the recorded-track snackbar, but any synced object
                            // reaches the dialog below.
                            TrackRecordedNotifier.showTrackRecordedSnackbar(
                                ooiDetailed,
                                this
                            )
                        }

                        val alertDialogBuilder: AlertDialogBuilder =
                            AlertDialogBuilder.builder()
                                .title(
                                    requireContext().getString(NavR.string.track_saveDialog_title)
                                )
                                .positiveButton(requireContext().getString(NavR.string.ok))
                                .neutralButton(requireContext().getString(NavR.string.track_saved_dialogue_button_track_details_option))
                                .payload(arrayOf(ooiId))
                                .build()

                        // Removing the two keys means a later handleIntent with this same Bundle
                        // no longer matches the new_track_saved branch.
                        intentData.remove("intent_action")
                        intentData.remove("ooi_id")
                        viewModel.clearOoi()

                        // Shown under show_track_dialog so its neutral button reaches the branch
                        // in onDialogResult that opens the track details.
                        showDialog(alertDialogBuilder, "show_track_dialog")
                    })
                }
            }
        }
        return super.handleIntent(intentData)
    }

    /**
     * ProBenefitsFragment.handleUrl gets the URL first; only when it returns false is the URL
     * opened in a new ProBenefitsFragment titled with the welcome string.
     */
    override fun openUrl(url: String) {
        if (!ProBenefitsFragment.handleUrl(this@CommunityFragment, url)) {
            navigator.openFragment(
                ProBenefitsFragment.createFragment(
                    url,
                    getString(NavR.string.welcome),
                    true
                ), null
            )
        }
    }

    /**
     * Only the dialog shown under the challenge knowledge page tag leads to the challenges list;
     * any other tag is ignored.
     */
    override fun onOpenList(dialog: KnowledgePageSliderDialogFragment) {
        if ("challenge_knowlegde_page_dialog" == dialog.tag) {
            navigator.openFragment(MyChallengesFragment.newInstance(), null)
        }
    }

    override fun onDismissed(dialog: KnowledgePageSliderDialogFragment) {

    }

    /**
     * Binds the answer to every card section, sharing one OAGlide request object for this fragment
     * and the formatter created in onCreate.
     */
    fun notifyForYouAnswer(answer: ForYouAnswer) {
        val requests = OAGlide.with(this)
        myPageViews?.forEach {
            it.bindForYou(oax, requests, formatter, answer)
        }
    }

    /**
     * Rebinds every card section with the user and sync status; a null user is passed through
     * unchanged, so sections also receive the no-user state.
     */
    fun notifyUserSync(user: User?, syncStatus: SyncStatus) {
        val requests = OAGlide.with(this)
        myPageViews?.forEach {
            it.bind(oax, requests, formatter, user, syncStatus)
        }
    }

    /**
     * Creates an indefinite snackbar on the first call, or rewrites the text and progress style of
     * the existing one. Returns null when none exists and the fragment has no view, so callers
     * chain on the result with safe calls.
     */
    fun showSnackbar(text: String, indeterminate: Boolean): Snackbar? {
        if (snackbar == null) {
            view?.let {
                snackbar = AppSettings.makeSnackbar(
                    requireContext(),
                    it,
                    text,
                    indeterminate,
                    Snackbar.LENGTH_INDEFINITE
                ).also { snackbar -> snackbar.show() }
            }
        } else {
            snackbar?.let {
                SnackbarUtils.update(it, text, indeterminate)
            }
        }
        return snackbar
    }

    fun dismissSnackbar() {
        snackbar?.let {
            it.dismiss()
            snackbar = null
        }
    }

    /**
     * Result holder for collectViews, one list per view kind.
     */
    class MyPageViews(
        val myPageViews: List<CardSection>,
        val profileBanners: List<ProfileBannerView>,
        val admobViews: List<AdMobView>
    )

    /**
     * For each child from ViewHierarchy.childViews, the child is added to every list whose type it
     * matches, and if it is a ViewGroup the lists from its own recursive call are appended after
     * it.
     */
    private fun collectViews(view: View): MyPageViews {
        val result: MutableList<CardSection> = ArrayList()
        val banners: MutableList<ProfileBannerView> = ArrayList()
        val admobViews: MutableList<AdMobView> = ArrayList()
        /**
         * The root passed in is never added itself, only the views found under it; a non-group
         * root gives three empty lists.
         */
        if (view is ViewGroup) {
            for (childView in ViewHierarchy.childViews(view)) {
                if (childView is CardSection) {
                    result.add(childView)
                }
                if (childView is ProfileBannerView) {
                    banners.add(childView)
                }
                if (childView is AdMobView) {
                    admobViews.add(childView)
                }
                if (childView is ViewGroup) {
                    val collectViews = collectViews(childView)
                    result.addAll(collectViews.myPageViews)
                    banners.addAll(collectViews.profileBanners)
                    admobViews.addAll(collectViews.admobViews)
                }
            }
        }
        return MyPageViews(result, banners, admobViews)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Loading starts here and ends only in onChanged, because the user observer registered
        // below is this fragment.
        setLoading(true)

        viewModel.getUser().observe(lifecycleOwner(), this)
        viewModel.getForYou().observe(lifecycleOwner(), { answer: ForYouAnswer? ->
            // signed out, the session-based load answers null: nothing to bind
            answer?.let { notifyForYouAnswer(it) }
        })
        // When the confirm-email banner is in the list, the navigator switches to the search login
        // source and, if the banner has a button URL, opens it in a ProBenefitsFragment titled
        // with the banner title. Every profile banner view is then bound to the whole list.
        viewModel.getBanners().observe(lifecycleOwner(), {
            it.find {
                it.name == getString(R.string.banner_name_needs_confirm_email)
            }?.let { banner ->
                navigator.navigateToLoginSource(LoginSource.SEARCH)
                banner.buttonUrl?.let { url ->
                    navigator.openFragment(
                        ProBenefitsFragment.createFragment(
                            url,
                            banner.title,
                            true
                        ), null
                    )
                }
            }

            // A new formatter is created on each emission here, while the notify methods reuse the
            // field.
            profileBanners?.forEach { view ->
                view.bind(oax, OAGlide.with(this), OoiFormatter.create(requireContext()), it)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is scoped to this fragment, so it is kept across configuration changes of
        // the fragment.
        viewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        formatter = OoiFormatter.create(requireContext())

        // The feature impression is recorded only when UserSession has no user at creation.
        if (UserSession.user == null) {
            AnalyticsFacade.trackFeatureImpression(AnalyticsFacade.FeatureImpression.MY_PAGE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LayoutBinding.inflate(R.layout.fragment_my_page_module, inflater, container)

        toolbar = binding!!.findView(R.id.toolbar)
        setupToolbar(toolbar)

        contentContainer = binding!!.findView(R.id.content_container)

        loadingStateView = binding!!.findView(R.id.loading_state)
        // Content stays hidden behind a busy loading view until onChanged delivers the first user.
        loadingStateView?.state = LoadingStateView.State.BUSY

        swipeRefreshLayout = binding!!.findView(R.id.swipe_refresh_layout)
        // Value is in pixels; the gesture stays disabled until onChanged or the idle sync branch
        // enables it.
        swipeRefreshLayout?.setDistanceToTriggerSync(600)
        swipeRefreshLayout?.isEnabled = false
        swipeRefreshLayout?.setOnRefreshListener { triggerManualSync() }

        // collectViews scans the whole inflated tree once; card sections and banners then get this
        // fragment as their listener so their events come back here.
        val views = collectViews(binding!!.root)
        myPageViews = views.myPageViews.also {
            it.forEach { cardSection -> cardSection.attachListener(this) }
        }
        profileBanners = views.profileBanners.also {
            it.forEach { profileBanner -> profileBanner.setListener(listener = this) }
        }
        admobViews = views.admobViews

        userGroupView = binding!!.findView(R.id.view_usergroup)
        // Disabled until onStatusChanged reaches the idle branch with a known user.
        userGroupView?.isEnabled = false

        synchronizeButton = binding!!.findView(R.id.button_synchronize)
        synchronizeButton?.setOnClickListener {
            triggerManualSync()
        }

        // Made visible only by setLoading(false).
        contentContainer?.visibility = View.INVISIBLE
        contentContainer?.let { setupRootView(it) }

        return binding!!.root
    }

    override fun onDestroyView() {
        // Dismissed before the view goes, so the snackbar field holds nothing anchored to a
        // destroyed view and the next showSnackbar builds a fresh one.
        dismissSnackbar()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so sync callbacks arrive only while the
        // fragment is resumed.
        RepositoryManager.instance(context).unregisterSyncStatusListener(this)
    }

    override fun onResume() {
        super.onResume()
        RepositoryManager.instance(context)
            .registerSyncStatusListener(this)
        // The current status is read and fed to onStatusChanged at once, so the UI matches it
        // without waiting for the next change.
        val syncStatus = RepositoryManager.instance(context)
            .getSyncStatus(SyncAuthority.COMMUNITY)
        onStatusChanged(SyncAuthority.COMMUNITY, syncStatus)
    }

    //region sync status
    override fun onStatusChanged(authority: SyncAuthority, syncStatus: SyncStatus) {
        // Acts only on community status, only on the main thread, and not while the logout child
        // exists; calls from other threads are dropped, not posted to the main thread.
        if (authority == SyncAuthority.COMMUNITY &&
            Looper.myLooper() == Looper.getMainLooper() &&
            childFragmentManager.findFragmentByTag("logout_fragment") == null
        ) {
            // A sync of only the buddy beacon repository is not shown as busy
            val isOnlyBeaconSync = syncStatus.queriedRepositories.size == 1
                    && syncStatus.queriedRepositories[0] == Repository.Type.BUDDY_BEACON

            // Busy state: the login dialog is closed, refresh controls and the user group are
            // disabled, and a one-line indeterminate snackbar names what is syncing. Example:
            // queried repositories of just [BUDDY_BEACON] skip this branch even while running.
            if (syncStatus.isRunning && !isOnlyBeaconSync) {
                // UI state for busy sync
                dismissDialogFragment("login_dialog_fragment")

                swipeRefreshLayout?.isRefreshing = false
                swipeRefreshLayout?.isEnabled = false
                synchronizeButton?.isEnabled = false
                userGroupView?.isEnabled = false

                // After the user taps show less, busy updates leave the snackbar away until
                // triggerManualSync clears the flag.
                if (!snackbarDismissed) {
                    val syncSnackbar = showSnackbar(getSyncMessage(syncStatus.currentRepositories), true)
                        ?.setAction(NavR.string.showLess) {
                            snackbarDismissed = true
                            dismissSnackbar()
                        }
                    SnackbarUtils.setMaxLines(syncSnackbar, 1)
                }

                // Update user group section
                val syncManager = RepositoryManager.instance(context)
                // The user section is rebound during a busy sync only when a user is known.
                user?.let {
                    notifyUserSync(it, syncManager.getSyncStatus(SyncAuthority.COMMUNITY))
                }
            } else if (this.user != null) {
                // UI state when no sync is running
                swipeRefreshLayout?.isEnabled = true
                synchronizeButton?.isEnabled = true
                userGroupView?.isEnabled = true

                // Idle with no error: the pending count leaves out social and beacon entries.
                // Example: 7 unsynced ids while recording, with 2 following and 1 beacon entry,
                // gives 7 - 1 - 2 - 1 = 3, so the snackbar shows the plural for 3 and its View
                // action opens the pending list.
                if (syncStatus.syncError == null) {
                    // Check sync status while app was busy
                    var unsyncedContentCount = syncStatus.unsyncedObjectIdsCount

                    // Subtract pending track recording from count
                    if (TrackingSettings(requireContext()).isRecording()) {
                        unsyncedContentCount -= 1
                    }
                    unsyncedContentCount -= syncStatus.unsyncedObjectIds[Repository.Type.SOCIAL_FOLLOWING]?.size
                        ?: 0
                    unsyncedContentCount -= syncStatus.unsyncedObjectIds[Repository.Type.SOCIAL_FOLLOWERS]?.size
                        ?: 0
                    unsyncedContentCount -= syncStatus.unsyncedObjectIds[Repository.Type.SOCIAL_BLOCKING]?.size
                        ?: 0
                    unsyncedContentCount -= syncStatus.unsyncedObjectIds[Repository.Type.SOCIAL_BLOCKERS]?.size
                        ?: 0
                    unsyncedContentCount -= syncStatus.unsyncedObjectIds[Repository.Type.BUDDY_BEACON]?.size
                        ?: 0

                    // A result of zero or below, which the subtractions can produce, dismisses the
                    // snackbar instead.
                    if (unsyncedContentCount > 0 && this@CommunityFragment.user != null) {

                        showSnackbar(
                            LocalizedText.fromPlural(
                                requireContext(),
                                NavR.plurals.sync_pending_element_quantity,
                                unsyncedContentCount
                            ).build(),
                            indeterminate = false
                        )?.setAction(NavR.string.view) {
                            navigator.openFragment(PendingSyncElementsModule.newInstance(), null)
                        }
                    } else {
                        dismissSnackbar()
                    }
                    // Update user group section
                    val syncManager = RepositoryManager.instance(context)
                    notifyUserSync(user, syncManager.getSyncStatus(SyncAuthority.COMMUNITY))
                    // Banners are refreshed only on this error-free idle path.
                    viewModel.refreshBanners()
                } else {
                    // An error with no user-facing message just clears the snackbar; with one, a
                    // three-line snackbar offers a reload that runs triggerManualSync.
                    val errorMessage = syncStatus.syncError?.userErrorMessage(requireContext())
                    if (errorMessage != null) {
                        val errorSnackbar = showSnackbar(errorMessage, indeterminate = false)
                        SnackbarUtils.setMaxLines(errorSnackbar, 3)
                        errorSnackbar?.setAction(NavR.string.action_try_reload) { triggerManualSync() }

                        // Update user group section
                        val syncManager = RepositoryManager.instance(context)
                        notifyUserSync(user, syncManager.getSyncStatus(SyncAuthority.COMMUNITY))
                    } else {
                        dismissSnackbar()
                    }
                }
            } else {
                // No user: refresh is stopped and disabled and any snackbar is removed, whether or
                // not a sync is running.
                swipeRefreshLayout?.isRefreshing = false
                swipeRefreshLayout?.isEnabled = false
                dismissSnackbar()
            }
        }
    }

    /**
     * Names the repository only when exactly one is syncing and its type is in the mapping; an
     * empty list, several types or any other type give the generic running message. Example:
     * [TOURS] gives the syncing string with the tours name as its argument, while [TOURS, IMAGES]
     * gives the generic one.
     */
    private fun getSyncMessage(types: List<Repository.Type>): String {
        val type = if (types.size == 1) types.firstOrNull() else null
        return if (type != null) {
            val typeStringResId = when (type) {
                Repository.Type.PURCHASES -> NavR.string.community_purchases
                Repository.Type.USER_PROFILE -> NavR.string.profile
                Repository.Type.TOURS -> NavR.string.tours
                Repository.Type.COMMENTS -> NavR.string.comments
                Repository.Type.CONDITIONS -> NavR.string.currentConditions
                Repository.Type.OFFLINE -> NavR.string.offline_content
                Repository.Type.IMAGES -> NavR.string.images
                Repository.Type.BASKETS -> NavR.string.lists
                Repository.Type.STARRED_BASKETS -> NavR.string.starredLists
                else -> return getString(NavR.string.sync_running)
            }
            LocalizedText.create(
                requireContext(),
                NavR.string.syncing
            ).arg(typeStringResId).build()
        } else
            getString(NavR.string.sync_running)
    }
    //endregion

    override fun onChanged(user: User?) {
        // Every user emission ends loading, applies the signed-in or no-user UI, then replays the
        // current sync status so the controls and snackbar match the new user.
        loadingStateView?.state = LoadingStateView.State.IDLE

        val syncManager = RepositoryManager.instance(context)

        setLoading(false)
        // Ad views are updated only when a user exists, with the pro flag; a null membership
        // counts as not pro.
        val isProUser = user?.membership?.isProUser == true
        if (user != null) {
            admobViews?.let {
                AdMobViews.update(context, isProUser, it)
            }
        }

        if (user == null) {
            // Cleared before the onStatusChanged call below so that call takes the no-user branch.
            this.user = null
            synchronizeButton?.visibility = View.GONE
            swipeRefreshLayout?.isEnabled = false

            // Reset home
            val currentSection = navigator.loginSource
            // Without a user, the login dialog is shown under the "login_dialog_fragment" tag. If
            // the community section is current, SEARCH is its failure target instead of it.
            showDialog(
                LoginDialogFragment.newInstance(
                    waitForProfileSync = true,
                    successTarget = LoginSource.COMMUNITY,
                    failureTarget = if (currentSection == LoginSource.COMMUNITY)
                        LoginSource.SEARCH
                    else
                        currentSection,
                    showBackButton = true,
                ),
                "login_dialog_fragment"
            )
        } else {
            // User is logged in...
            this.user = user
            // The login dialog shown by an earlier null emission is closed once a user arrives.
            synchronizeButton?.visibility = View.VISIBLE
            swipeRefreshLayout?.isEnabled = true
            dismissDialogFragment("login_dialog_fragment")
        }
        // this.user is assigned above before this call, so onStatusChanged sees the new user.
        val syncStatus = syncManager.getSyncStatus(SyncAuthority.COMMUNITY)
        onStatusChanged(SyncAuthority.COMMUNITY, syncStatus)

        notifyUserSync(user, syncManager.getSyncStatus(SyncAuthority.COMMUNITY))
    }

    /**
     * Gathers elements from every card section that is itself a SharedElementProvider, forwarding
     * the extras; other sections add nothing, and before onCreateView the list is empty.
     */
    override fun getSharedElements(vararg extras: Any?): List<Pair<View, String>> {
        val elements = mutableListOf<Pair<View, String>>()
        myPageViews?.forEach { cardSection ->
            (cardSection as? SharedElementProvider)?.getSharedElements(*extras)?.let {
                elements.addAll(it)
            }
        }
        return elements
    }

    /**
     * Does nothing until both views exist; otherwise toggles content visibility and the loading
     * indicator together.
     */
    private fun setLoading(isLoading: Boolean) {
        if (contentContainer == null || loadingStateView == null) {
            return
        }
        if (isLoading) {
            contentContainer?.visibility = View.INVISIBLE
            loadingStateView?.state = LoadingStateView.State.BUSY
        } else {
            contentContainer?.visibility = View.VISIBLE
            loadingStateView?.state = LoadingStateView.State.IDLE
        }
    }

    /**
     * Logs the request, warns with a raised toast when the image-sync-over-mobile-data setting is
     * off and Wi-Fi is unavailable, then either shows the low-storage dialog or requests a
     * user-triggered community sync. The toast does not stop the sync request.
     */
    private fun triggerManualSync() {

        RepositoryManager.instance(this.requireContext().applicationContext)
            .syncLogger.d(
                CommunityFragment::class.java.simpleName,
                "Sync triggered manually by the user"
            )

        // Resets the show-less choice so the busy snackbar appears again for this sync.
        snackbarDismissed = false
        if (!RepositoryManager.instance(requireContext())
                .get(RepositoryManager.BoolSyncSetting.SYNC_IMAGES_WITH_MOBILE_DATA) &&
            !ConnectivityUtils.isWifiAvailable(requireContext())
        ) {
            val toast =
                Toast.makeText(context, NavR.string.sync_error_need_wifi, Toast.LENGTH_LONG)
            // 120 dp converted to pixels lifts the toast above the bottom edge.
            val yOffset =
                DimensionUtils.dpToPx(requireContext(), 120f)
            toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, yOffset)
            toast.show()
        }
        val settings = LaunchCounter(requireContext())
        val isLowMemory = MemoryHelper.isLowStorage(requireContext())
        RepositoryManager.instance(requireContext().applicationContext)
            .syncLogger.d(
                CommunityFragment::class.java.simpleName,
                "User has low storage: $isLowMemory"
            )
        // When storage is low and LaunchCounter allows it, the dialog is marked and shown instead
        // of syncing, and its positive button requests the sync in onDialogResult. Otherwise the
        // sync starts directly, and the mark is reset only when storage is not low.
        if (isLowMemory && settings.shouldShow("memory_sync_dialog")) {
            settings.markShown("memory_sync_dialog")
            AnalyticsFacade.startSession()
            AlertDialogBuilder.builder()
                .title(getString(NavR.string.android_insufficient_space))
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .positiveButton(getString(NavR.string.insufficient_space_confirm))
                .build()
                .run {
                    showDialog(this, "memory_sync_dialog")
                }
        } else {
            if (!isLowMemory) {
                settings.reset("memory_sync_dialog")
            }
            RepositoryManager.instance(context)
                .requestCommunitySync(SyncTrigger.USER)
        }
    }

    /** The toolbar's Settings opens the settings. */
    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean =
        item.itemId == R.id.item_settings && navigator.navigateToLoginSource(LoginSource.SETTINGS_STATIC)

    override fun performAction(menuAction: MenuAction) {
        // Every menu action receives this fragment, the last known user, which may be null, and
        // the current shared elements.
        menuAction.perform(this, user, getSharedElements())
    }

    companion object {
        @JvmStatic
        fun newInstance(): CommunityFragment {
            val fragment =
                CommunityFragment()
            // The toolbar menu and title are passed as resource ids in the arguments, which the
            // framework keeps when the fragment is recreated.
            val arguments = Bundle()
            arguments.putInt(
                "module_toolbar_menu_id",
                R.menu.my_page_menu
            )
            arguments.putInt(
                "module_title_id",
                NavR.string.myPage
            )
            fragment.arguments = arguments
            return fragment
        }
    }
}
