/*
 * Turns each community menu entry into what happens when it is tapped. perform switches on the
 * entry and usually builds a screen, which it hands to the fragment's navigator along with any
 * shared views. Own-content lists share one pattern: a SnippetListFragment builder with an
 * empty-state view, optional action menus and a repository query passed through
 * RepositoryQueryMapper, wrapped by ContentListFragmentFactory. Other entries open help pages,
 * login or dialogs, and some are gated by one-time flags kept in LaunchCounter or
 * ChallengePreferences. The companion holds the shared page size, the plans list reused by
 * OPEN_PLANS, and the sign-out dialog.
 */
package app.menu

import dialogs.ActionDialogs
import dialogs.AlertDialogBuilder
import android.app.Application
import android.content.Context
import android.net.Uri
import android.view.View
import androidx.core.util.Pair
import challenge.ChallengeListFactory
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.query.CommentsRepositoryQuery
import com.zendelix.sdk.api.sync.query.ConditionsRepositoryQuery
import com.zendelix.sdk.api.sync.query.FacilitiesRepositoryQuery
import com.zendelix.sdk.api.sync.query.ImagesRepositoryQuery
import com.zendelix.sdk.api.sync.query.MyMapRepositoryQuery
import com.zendelix.sdk.api.sync.query.PoisRepositoryQuery
import com.zendelix.sdk.api.sync.query.PurchasesRepositoryQuery
import com.zendelix.sdk.api.sync.query.ToursRepositoryQuery
import com.zendelix.sdk.api.sync.query.TracksRepositoryQuery
import com.zendelix.sdk.modules.ProjectModuleX
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.sdk.utils.MemoryHelper
import com.zendelix.showcase.AnalyticsFacade
import com.zendelix.showcase.OAApplication
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.modules.BasketEditFragment
import com.zendelix.showcase.modules.CommunityFragment
import com.zendelix.showcase.modules.ContentListFragmentFactory
import com.zendelix.showcase.modules.MyChallengesFragment
import com.zendelix.showcase.modules.ProBenefitsFragment
import com.zendelix.showcase.modules.SocialFollowingModuleFragment
import com.zendelix.showcase.modules.SocialGroupsFragment
import com.zendelix.showcase.modules.UserProfileFragment
import com.zendelix.showcase.settings.ChallengePreferences
import com.zendelix.showcase.settings.LaunchCounter
import com.zendelix.showcase.settings.SettingsFragment
import com.zendelix.showcase.settings.SubscriptionFragment
import app.comments.ui.DialogConfig
import emptystate.EmptyStateBuilder
import app.extensions.observeOnce
import foryou.ForYouFragment
import app.list.decor.SnippetListFragment
import app.navigation.LoginSource
import app.navigation.OoiNavigation
import app.detail.OfflineMapsLiveData
import paywall.PaywallAvailability
import state.OfflineSnippetsState
import ui.BasketsFragment
import app.ui.TeamActivitiesFragment

/**
 * Menu entries a community screen can trigger; every value is handled by its own branch in
 * perform, so a new entry needs a matching branch there to do anything.
 */
enum class MenuAction {
    CREATE_BASKET,
    OPEN_BASKETS,
    OPEN_BASKET_CLIPBOARD,
    OPEN_BASKET_RECENTLY_VIEWED,
    OPEN_BASKET_MY_MAP,
    OPEN_COMMENTS,
    OPEN_CONDITIONS,
    OPEN_DOWNLOADS,
    OPEN_FACILITY_LOCATIONS,
    OPEN_FAVORITE_REGIONS,
    OPEN_FOLLOWERS,
    OPEN_FOLLOWING,
    OPEN_FOR_YOU,
    OPEN_IMAGES,
    OPEN_LOGIN,
    OPEN_MEMBERSHIP_PAGE,
    OPEN_ACCOUNT_OPTIONS_PAGE,
    OPEN_POIS,
    OPEN_PLANS,
    OPEN_PRO_LANDING,
    OPEN_PROFILE,
    OPEN_PURCHASES,
    OPEN_PRO_BENEFITS,
    OPEN_REGISTER,
    OPEN_ROUTES,
    OPEN_TOUR_PLANNER,
    OPEN_TRACKS,
    OPEN_USER_GROUPS,
    OPEN_CHALLENGES,
    OPEN_SOCIAL_GROUPS,
    OPEN_COMPLETED_CHALLENGES,
    OPEN_TEAM_ACTIVITIES,
    SHOW_NAVIGATION_KNOWLEDGE_PAGES,
    SIGN_OUT,
    ;

    /**
     * Needs the fragment to be attached, because requireContext throws otherwise, and SIGN_OUT
     * also needs its view to exist. sharedViews is forwarded to most openFragment calls, but
     * several branches pass null instead, so those screens open without shared views.
     */
    fun perform(fragment: CommunityFragment, currentUser: User?, sharedViews: List<Pair<View, String>>?) {
        val context = fragment.requireContext()
        // Fetched once per call and used only by the list branches that hand their query to
        // mapper.map; the my-map list and the baskets, profile and social screens do not use it.
        val mapper = RepositoryQueryMapper.getInstance(context)

        when (this) {
            CREATE_BASKET -> {
                // A null user or null membership counts as not pro, so logged-out users also get
                // the CREATE_LIST help page instead of the basket editor.
                val isProUser = currentUser?.membership?.isProUser == true
                if (isProUser) {
                    fragment.navigator.openFragment(BasketEditFragment.create(), sharedViews)
                } else {
                    OoiNavigation.openPage(
                        fragment,
                        DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.CREATE_LIST)
                    )
                }
            }
            OPEN_PLANS -> {
                // The key "plans_first_open_dialog" is shared by shouldShow and markShown, so both
                // must use the same string for the gate to work.
                val counter = LaunchCounter(fragment.requireContext())
                // While the counter still allows the dialog, the PLANS help page opens carrying
                // DialogConfig.Action.OPEN_PLANS, and the plans list is not opened in this branch.
                if (counter.shouldShow("plans_first_open_dialog")) {
                    OoiNavigation.openPage(
                        fragment,
                        DialogConfig.ContentRightsArgs(
                            OoiNavigation.HelpPage.PLANS,
                            DialogConfig.Action.OPEN_PLANS
                        )
                    )
                    // Marked only after the help page is opened, so later taps can fall through to
                    // openPlans once the counter stops allowing the dialog.
                    counter.markShown("plans_first_open_dialog")
                } else {
                    // Same list that external callers get through the companion's openPlans, so
                    // both paths show identical plan screens.
                    openPlans(
                        fragment.navigator,
                        fragment.requireContext(),
                        sharedViews,
                    )
                }
            }
            OPEN_PURCHASES -> {
                // Purchases list with a help text in its empty state; its query goes through the
                // mapper and uses the shared page size, like the other own-content lists.
                fragment.navigator.openFragment(
                    ContentListFragmentFactory.create(
                        fragment.getString(R.string.community_purchases),
                        true,
                        builder = SnippetListFragment.newBuilder()
                            .setEmptyViewConfiguration(
                                EmptyStateBuilder.create()
                                    .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.tours_empty)
                                    .title(fragment.getString(R.string.list_empty_title))
                                    .text(fragment.getString(R.string.clipboard_no_content))
                                    .build()
                            )
                            .setRepositoryQuery(mapper.map(PurchasesRepositoryQuery.builder().build()), OWN_CONTENT_CUSTOM_PAGE_SIZE)
                    ),
                    sharedViews,
                )
            }
            OPEN_PRO_BENEFITS -> {
                // url is a var because it is replaced when a session token exists; without a
                // session the plain portal page URL is opened.
                val oax = OAX(fragment.requireContext())
                var url = oax
                    .projectX()
                    .portalPageUrl(ProjectModuleX.PortalPage.PRO_BENEFITS)
                // if currently logged in => append token info
                val token: String? = oax.communityX().user().activeSession?.token
                if (token != null) {
                    // Uri.Builder encodes the token and appends it as a query parameter, using "?"
                    // or "&" depending on whether the portal URL already has a query. For example,
                    // token "abc" on a URL without a query yields the same URL ending in
                    // "?token=abc".
                    url = Uri.parse(url).buildUpon()
                        .appendQueryParameter("token", token)
                        .build()
                        .toString()
                }

                fragment.navigator.openFragment(
                    ProBenefitsFragment.newInstance(
                        url,
                        fragment.getString(R.string.pro_benefits)
                    ),
                    sharedViews,
                )
            }
            // Tour list that excludes Label.PLAN. openPlans shows only Label.PLAN tours, so each
            // tour appears in exactly one of the two lists.
            OPEN_ROUTES -> {
                // Non-null only when a feature set exists and reports debug enabled; a missing
                // feature set is treated like a non-debug one.
                val debugFeatureSet = OAApplication.getFeatureSet(fragment.requireContext())?.takeIf { it.isDebugEnabled() }
                fragment.navigator.openFragment(
                    ContentListFragmentFactory.create(
                        fragment.getString(R.string.community_myTours),
                        true,
                        // debug builds get their own create menu
                        toolbarMenu = when {
                            // Branch order matters: with debug enabled the debug create menu is
                            // chosen even when the route planner flag is off. With neither, 0 is
                            // passed, which is Resources.ID_NULL on Android and so names no menu
                            // resource.
                            debugFeatureSet != null ->
                                de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.create_route_menu_debug

                            fragment.resources.getBoolean(R.bool.route_planner__enabled) ->
                                de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.create_route_menu

                            else -> 0
                        },
                        builder = SnippetListFragment.newBuilder()
                            .setEmptyViewConfiguration(
                                EmptyStateBuilder.create()
                                    .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.tours_empty)
                                    .title(fragment.getString(R.string.tours_no_content))
                                    .build()
                            )
                            .setActionMenus(
                                de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.delete_menu,
                                de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.bookmark_menu
                            )
                            .setRepositoryQuery(
                                mapper.map(ToursRepositoryQuery.builder().notHavingLabel(Label.PLAN).build()),
                                OWN_CONTENT_CUSTOM_PAGE_SIZE
                            )
                    ),
                    sharedViews,
                )
            }
            OPEN_TRACKS -> {
                // Same debug-first menu choice as the routes list, but the fallback is gated by
                // the track recorder flag instead of the route planner flag.
                val debugFeatureSet = OAApplication.getFeatureSet(fragment.requireContext())?.takeIf { it.isDebugEnabled() }
                fragment.navigator.openFragment(
                    ContentListFragmentFactory.create(
                        fragment.getString(R.string.community_myTracks),
                        true,
                        toolbarMenu = when {
                            // Debug enabled wins. Otherwise the create-track menu appears only
                            // when track_recorder__enabled is true, and 0 is passed when it is
                            // false.
                            debugFeatureSet != null ->
                                de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.create_track_menu_debug

                            fragment.resources.getBoolean(R.bool.track_recorder__enabled) ->
                                de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.create_track_menu

                            else -> 0
                        },
                        builder = SnippetListFragment.newBuilder()
                            .setEmptyViewConfiguration(
                                EmptyStateBuilder.create()
                                    .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.tours_empty)
                                    .title(fragment.getString(R.string.myTracks_empty_title))
                                    .build()
                            )
                            .setActionMenus(
                                de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.delete_menu,
                                de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.bookmark_menu
                            )
                            .setRepositoryQuery(
                                mapper.map(TracksRepositoryQuery.builder().build()),
                                OWN_CONTENT_CUSTOM_PAGE_SIZE
                            )
                    ),
                    sharedViews,
                )
            }
            // Basket overview opened with editing, deleting and creating all switched on; unlike
            // the lists below, it uses no repository query.
            OPEN_BASKETS -> fragment.navigator.openFragment(
                BasketsFragment.builder()
                    .editable(true)
                    .deletable(true)
                    .creatable(true)
                    .title(R.string.community_myCollections)
                    .build(),
                sharedViews,
            )
            // The list is bound to the recently viewed basket by its local id instead of a
            // repository query. Its empty state offers a button that leads to the discover page.
            OPEN_BASKET_RECENTLY_VIEWED -> fragment.navigator.openFragment(
                ContentListFragmentFactory.create(
                    fragment.getString(R.string.recentlyViewed),
                    SnippetListFragment.newBuilder()
                        .setEmptyViewConfiguration(
                            EmptyStateBuilder.create()
                                .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.planned_empty)
                                .title(fragment.getString(R.string.clipboard_no_content))
                                .buttonText(fragment.getString(R.string.discover))
                                .buttonTarget(LoginSource.DISCOVER_PAGE)
                                .build()
                        )
                        .setSnippetIdString(BasketsRepository.BasketId.RECENTLY_VIEWED.localId)
                ),
                sharedViews
            )
            // The clipboard is the DEFAULT basket, addressed by local id; it offers only the
            // delete action menu.
            OPEN_BASKET_CLIPBOARD -> {
                // The impression is recorded before navigation, so it is counted on every tap even
                // if opening the screen fails afterwards.
                AnalyticsFacade.trackFeatureImpression(AnalyticsFacade.FeatureImpression.CLIPBOARD)
                fragment.navigator.openFragment(
                    ContentListFragmentFactory.create(
                        fragment.getString(R.string.basket),
                        SnippetListFragment.newBuilder()
                            .setEmptyViewConfiguration(
                                EmptyStateBuilder.create()
                                    .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.clipboard_empty)
                                    .title(fragment.getString(R.string.clipboard_no_content))
                                    .text(fragment.getString(R.string.clipboard_no_content_hint))
                                    .buttonText(fragment.getString(R.string.discover))
                                    .buttonTarget(LoginSource.DISCOVER_PAGE)
                                    .build()
                            )
                            .setActionMenus(de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.delete_menu)
                            .setSnippetIdString(BasketsRepository.BasketId.DEFAULT.localId)
                    ),
                    sharedViews
                )
            }
            // The my-map query is passed as built, without mapper.map and without the custom page
            // size. Its action menus offer select-all and delete.
            OPEN_BASKET_MY_MAP -> fragment.navigator.openFragment(
                ContentListFragmentFactory.create(
                    fragment.getString(R.string.myMap),
                    true,
                    builder = SnippetListFragment.newBuilder()
                        .setRepositoryQuery(MyMapRepositoryQuery.builder().build())
                        .setEmptyViewConfiguration(
                            EmptyStateBuilder.create()
                                .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.planned_empty)
                                .title(fragment.getString(R.string.clipboard_no_content))
                                .buttonText(fragment.getString(R.string.discover))
                                .buttonTarget(LoginSource.DISCOVER_PAGE)
                                .build()
                        )
                        .setActionMenus(
                            de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.select_all_menu,
                            de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.delete_menu
                        )
                ),
                sharedViews
            )
            // Comments list without action menus or toolbar menu; its mapped query is set without
            // the custom page size.
            OPEN_COMMENTS -> fragment.navigator.openFragment(
                ContentListFragmentFactory.create(
                    fragment.getString(R.string.comments),
                    true,
                    builder = SnippetListFragment.newBuilder()
                        .setEmptyViewConfiguration(
                            EmptyStateBuilder.create()
                                .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.comments_empty)
                                .title(fragment.getString(R.string.notice_no_comments))
                                .build()
                        )
                        .setRepositoryQuery(mapper.map(CommentsRepositoryQuery.builder().build()))

                ),
                sharedViews
            )
            // Register and login share one path: when storage is low, a warning dialog may appear
            // first instead of the login screen.
            OPEN_REGISTER, OPEN_LOGIN -> {
                val isLowStorage = MemoryHelper.isLowStorage(fragment.requireContext())
                val launchCounter = LaunchCounter(fragment.requireContext())
                // Short-circuiting means shouldShow is consulted only when storage is low. If
                // storage is low but the counter declines, execution still reaches the login in
                // the else branch.
                val isLowStorageDialogShown = isLowStorage
                    && launchCounter.shouldShow("memory_low_dialog")

                if (isLowStorageDialogShown) {
                    // Marking before showing ties the one-time behaviour to the key
                    // "memory_low_dialog", which is also used as the dialog tag below.
                    launchCounter.markShown("memory_low_dialog")

                    AnalyticsFacade.startSession()
                    fragment.showDialog(
                        AlertDialogBuilder.builder()
                            .message(fragment.getString(R.string.android_insufficient_space))
                            .cancelable(true)
                            .canceledOnTouchOutside(true)
                            .positiveButton(fragment.getString(R.string.insufficient_space_confirm))
                            .build(),
                        "memory_low_dialog"
                    )
                } else {
                    // Resetting only when storage is fine lets the warning appear again the next
                    // time storage runs low. While storage stays low the mark is kept, so the
                    // warning is not repeated.
                    if (!isLowStorage) {
                        launchCounter.reset("memory_low_dialog")
                    }

                    // Reached when storage is not low, or when it is low but the warning is no
                    // longer allowed; success leads back to the community target.
                    OoiNavigation.showLogin(
                        fragment = fragment,
                        successTarget = LoginSource.COMMUNITY,
                    )
                }
            }
            // Membership page opened directly, with no login or pro check in this branch.
            OPEN_MEMBERSHIP_PAGE -> {
                fragment.navigator.openFragment(
                    SubscriptionFragment.newInstance(),
                    sharedViews
                )
            }
            // Settings screen for the app-options preference key, titled with the options string.
            OPEN_ACCOUNT_OPTIONS_PAGE -> {
                fragment.navigator.openFragment(
                    SettingsFragment.newInstance(
                        fragment.getString(R.string.preference_key_app_options),
                        fragment.getString(R.string.options)
                    ),
                    sharedViews
                )
            }
            // POI list with a create menu in the toolbar and delete and bookmark actions. Its
            // mapped query uses the shared page size.
            OPEN_POIS -> fragment.navigator.openFragment(
                ContentListFragmentFactory.create(
                    fragment.getString(R.string.community_myPois),
                    true,
                    toolbarMenu = de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.create_poi_menu,
                    builder = SnippetListFragment.newBuilder()
                        .setEmptyViewConfiguration(
                            EmptyStateBuilder.create()
                                .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.pois_empty)
                                .title(fragment.getString(R.string.notice_noPois))
                                .build()
                        )
                        .setActionMenus(
                            de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.delete_menu,
                            de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.bookmark_menu
                        )
                        .setRepositoryQuery(
                            mapper.map(PoisRepositoryQuery.builder().build()),
                            OWN_CONTENT_CUSTOM_PAGE_SIZE
                        )
                ),
                sharedViews
            )
            // Images list with ads disabled and snippet titles hidden; its action menus offer
            // delete and download instead of bookmark.
            OPEN_IMAGES -> fragment.navigator.openFragment(
                ContentListFragmentFactory.create(
                    fragment.getString(R.string.community_myImages),
                    true,
                    toolbarMenu = de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.create_image_menu,
                    builder = SnippetListFragment.newBuilder()
                        .setMode(4)
                        .setEmptyViewConfiguration(
                            EmptyStateBuilder.create()
                                .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.images_empty)
                                .title(fragment.getString(R.string.notice_noImages))
                                .build()
                        )
                        .setActionMenus(
                            de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.delete_menu,
                            de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.download_menu
                        )
                        .setAdsEnabled(false)
                        .setRepositoryQuery(
                            mapper.map(ImagesRepositoryQuery.builder().build()),
                            OWN_CONTENT_CUSTOM_PAGE_SIZE
                        )
                        .setShowSnippetTitles(false)
                ),
                sharedViews
            )
            // Without a current user nothing is opened and no feedback is given.
            OPEN_PROFILE -> {
                if (currentUser != null) {
                    fragment.navigator.openFragment(
                        UserProfileFragment.newInstance(
                            fragment.requireContext(),
                            currentUser
                        ),
                        sharedViews
                    )
                }
            }
            // Conditions list, built like the POI list but with its own create menu, empty-state
            // image and empty-state title.
            OPEN_CONDITIONS -> fragment.navigator.openFragment(
                ContentListFragmentFactory.create(
                    fragment.getString(R.string.currentConditions),
                    true,
                    toolbarMenu = de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.create_condition_menu,
                    builder = SnippetListFragment.newBuilder()
                        .setEmptyViewConfiguration(
                            EmptyStateBuilder.create()
                                .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.conditions_empty)
                                .title(fragment.getString(R.string.conditions_no_content))
                                .build()
                        )
                        .setActionMenus(
                            de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.delete_menu,
                            de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.bookmark_menu
                        )
                        .setRepositoryQuery(
                            mapper.map(ConditionsRepositoryQuery.builder().build()),
                            OWN_CONTENT_CUSTOM_PAGE_SIZE
                        )
                ),
                sharedViews
            )
            OPEN_DOWNLOADS -> {
                // The callback's boolean drives the choice. It opens the help page only when it is
                // false, the destination-app or offline flag is off, and no maps are counted.
                // Every other case opens the storage settings, including true with zero maps.
                ActionDialogs.confirmWithProAccess(fragment) {
                    // without offline access and without saved maps, offer the offline help page instead
                    if (!it
                        && (!fragment.resources.getBoolean(R.bool.destination_app__enabled)
                            || !fragment.resources.getBoolean(R.bool.offline__enabled))
                        && OfflineMapsLiveData.countMaps(fragment.requireContext(), false) <= 0
                    ) {
                        // When the paywall is unavailable, nothing opens in this branch. For
                        // example, false access with offline disabled and zero maps, but no
                        // paywall, ends silently.
                        if (PaywallAvailability.isAvailable(fragment.requireContext())) {
                            OoiNavigation.openPage(
                                fragment,
                                DialogConfig.ContentRightsArgs(
                                    OoiNavigation.HelpPage.SAVE_OFFLINE
                                )
                            )
                        }
                    } else {
                        // Storage settings screen, titled with the my-downloads string; reached
                        // whenever the help-page condition above is false.
                        fragment.navigator.openFragment(
                            SettingsFragment.newInstance(
                                fragment.getString(R.string.preference_key_app_storage_screen),
                                fragment.getString(R.string.my_downloads)
                            ),
                            sharedViews
                        )
                    }
                }
            }
            // Facility list with only the delete action menu. Its mapped query uses the shared
            // page size.
            OPEN_FACILITY_LOCATIONS -> fragment.navigator.openFragment(
                ContentListFragmentFactory.create(
                    fragment.getString(R.string.my_facility),
                    true,
                    toolbarMenu = de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.create_facility_menu,
                    builder = SnippetListFragment.newBuilder()
                        .setEmptyViewConfiguration(
                            EmptyStateBuilder.create()
                                .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.facilities_empty)
                                .title(fragment.getString(R.string.facility_no_content))
                                .build()
                        )
                        .setActionMenus(de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.delete_menu)
                        .setRepositoryQuery(
                            mapper.map(FacilitiesRepositoryQuery.builder().build()),
                            OWN_CONTENT_CUSTOM_PAGE_SIZE
                        )
                ),
                sharedViews
            )

            // Navigation is fully delegated to OoiNavigation; shared views are not passed on.
            OPEN_PRO_LANDING -> {
                OoiNavigation.openBecomePro(fragment)
            }

            // Opens the same SocialGroupsFragment as OPEN_SOCIAL_GROUPS, but this branch forwards
            // sharedViews while the other passes null.
            OPEN_USER_GROUPS -> {
                fragment.navigator.openFragment(
                    SocialGroupsFragment.newInstance(),
                    sharedViews
                )
            }

            // The list is fed from the user's region ids. With no current user, asIdList receives
            // null, and the result depends on CollectionUtils.
            OPEN_FAVORITE_REGIONS -> {
                fragment.navigator.openFragment(
                    ContentListFragmentFactory.create(
                        fragment.getString(R.string.regions),
                        SnippetListFragment.newBuilder()
                            .setSnippetIdList(CollectionUtils.asIdList(currentUser?.regions))
                    ),
                    sharedViews
                )
            }
            // Delegated to OoiNavigation; the fragment is the only argument.
            OPEN_TOUR_PLANNER -> {
                OoiNavigation.openMidaLor(fragment)
            }
            // The onboarding page appears until the preference is set. After that, taps go
            // straight to the challenge list.
            OPEN_CHALLENGES -> {
                val prefs = ChallengePreferences(fragment.requireContext())
                if(prefs.isOnboardingShown()){
                    fragment.navigator.openFragment(MyChallengesFragment.newInstance(), null)
                } else {
                    // Opened with an explicit tag and the OPEN_LIST action, unlike the other help
                    // pages here, which use openPage without a tag.
                    OoiNavigation.openPageWithTag(
                        fragment,
                        DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.CHALLENGES ,
                            DialogConfig.Action.OPEN_LIST
                            ),
                        "challenge_knowlegde_page_dialog"
                    )
                    // Set right after the page is opened, not after the user finishes it, so
                    // closing the page early still counts as onboarding shown.
                    prefs.setOnboardingShown(true)
                }
            }
            OPEN_SOCIAL_GROUPS -> {
                fragment.navigator.openFragment(
                    SocialGroupsFragment.newInstance(),
                    null
                )
            }
            // currentUser?.id may be null when no user is present; the factory receives it
            // unchanged.
            OPEN_COMPLETED_CHALLENGES -> {
               fragment.navigator.openFragment(
                   ChallengeListFactory.newInstance(currentUser?.id),
                   null
               )
            }
            // Opened with null shared views.
            OPEN_TEAM_ACTIVITIES -> {
                fragment.navigator.openFragment(TeamActivitiesFragment.newInstance(), null)
            }
            // Opens one fixed tutorial help page and passes no action.
            SHOW_NAVIGATION_KNOWLEDGE_PAGES -> {
               OoiNavigation.openPage(
                   fragment,
                   DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.NAVIGATION_TUTORIAL_PAGE_3)
               )
            }
            // Returning leaves perform entirely, so with no current user the tap does nothing.
            OPEN_FOLLOWERS -> {
                if (currentUser == null) {
                    return
                }
                // Followers and following use the same fragment type for the same user, and only
                // the string passed as the second argument differs.
                fragment.navigator.openFragment(
                    SocialFollowingModuleFragment.createForUser(
                        currentUser,
                        "followers_fragment"
                    ),
                    sharedViews
                )
            }
            // Same null-user guard as OPEN_FOLLOWERS.
            OPEN_FOLLOWING -> {
                if (currentUser == null) {
                    return
                }
                fragment.navigator.openFragment(
                    SocialFollowingModuleFragment.createForUser(
                        currentUser,
                        "following_fragment"
                    ),
                    sharedViews
                )
            }
            // Opened with null shared views.
            OPEN_FOR_YOU -> {
                fragment.navigator.openFragment(
                    ForYouFragment.newInstance(),
                    null
                )
            }
            // The sign-out dialog waits for the offline maps state, so its wording can depend on
            // whether local content exists.
            SIGN_OUT -> {
                // getInstance takes an Application, so the application context is cast. The
                // observer is tied to viewLifecycleOwner, which throws when the fragment has no
                // view.
                OfflineMapsLiveData.getInstance(fragment.requireContext().applicationContext as Application)
                    .observeOnce(fragment.viewLifecycleOwner) {
                        // The observed value goes straight to showLogoutDialog, which also accepts
                        // null and then treats the local content count as zero.
                        showLogoutDialog(fragment, it)
                    }
            }
        }
    }

    companion object {

        /**
         * Page size passed with most mapped own-content queries; the recently viewed, clipboard,
         * my-map, comments and regions lists do not pass it.
         */
        private const val OWN_CONTENT_CUSTOM_PAGE_SIZE = 2500

        // Opens the list of the user's planned tours.
        fun openPlans(
            navigationDelegate: BaseFragment.FragmentActionHandler,
            context: Context,
            sharedViews: List<Pair<View, String>>? = null,
        ) {
            // Takes a navigation handler and a plain context instead of a CommunityFragment, so
            // callers outside the community screen can open the same list.
            val mapper = RepositoryQueryMapper.getInstance(context)
            // Same debug-first rule as the routes list: a debug-enabled feature set picks the
            // debug plan menu, the route planner flag picks the normal one, and otherwise 0 is
            // passed.
            val debugFeatureSet = OAApplication.getFeatureSet(context)?.takeIf { it.isDebugEnabled() }
            navigationDelegate.openFragment(
                ContentListFragmentFactory.create(
                    context.getString(R.string.community_myPlans),
                    true,
                    toolbarMenu = when {
                        debugFeatureSet != null ->
                            de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.create_plan_menu_debug

                        context.resources.getBoolean(R.bool.route_planner__enabled) ->
                            de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.create_plan_menu

                        else -> 0
                    },
                    builder = SnippetListFragment.newBuilder()
                        .setEmptyViewConfiguration(
                            EmptyStateBuilder.create()
                                .image(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.tours_empty)
                                .title(context.getString(R.string.myPlans_empty_title))
                                .build()
                        )
                        .setActionMenus(
                            de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.delete_menu,
                            de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.bookmark_menu
                        )
                        .setRepositoryQuery(
                            mapper.map(ToursRepositoryQuery.builder().havingLabel(Label.PLAN).build()),
                            OWN_CONTENT_CUSTOM_PAGE_SIZE
                        )
                ),
                sharedViews,
            )
        }

        /**
         * Both dialogs share the tag "logout_dialog", so whatever handles the answer sees one tag
         * and must not rely on the wording to tell them apart.
         */
        internal fun showLogoutDialog(fragment: CommunityFragment, offlineSnippetsState: OfflineSnippetsState?) {
            // A null state becomes 0. For example, countLocalContent(true) returning 3 gives the
            // yes/no warning, while a null state or 0 gives the basic OK/cancel dialog.
            val localContentCount = offlineSnippetsState?.countLocalContent(true) ?: 0

            // Local content present: the alert_signout message with yes and no buttons.
            if (localContentCount > 0) {
                fragment.showDialog(
                    AlertDialogBuilder.builder()
                        .message(fragment.requireContext().resources.getString(R.string.alert_signout))
                        .positiveButton(fragment.getString(R.string.yes))
                        .negativeButton(fragment.getString(R.string.no))
                        .build(),
                    "logout_dialog",
                )
            } else {
                // No local content: the basic sign-out message with OK and cancel buttons.
                fragment.showDialog(
                    AlertDialogBuilder.builder()
                        .message(fragment.requireContext().resources.getString(R.string.alert_signout_basic))
                        .positiveButton(fragment.getString(R.string.ok))
                        .negativeButton(fragment.getString(R.string.cancel))
                        .build(),
                    "logout_dialog"
                )
            }
        }
    }

}
