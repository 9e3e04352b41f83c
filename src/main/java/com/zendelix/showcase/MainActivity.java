/*
 * Hosts the app's main screen: a drawer, a bottom navigation bar and a shared map fragment, with
 * content fragments swapped into one container through MainFragmentAdapter. onCreate registers
 * every menu with the adapter and restores or picks the selected bottom-bar item. It also observes
 * user and purchase state and routes the launch intent. On a fresh start only, it runs app setup,
 * start tracking, and then either the track recorder or the splash screen. Map callbacks are
 * fanned out to the registered mapListeners. Receivers active between onStart and onStop react to
 * the splash or login dialog closing by calling showStartupDialogs, which takes only one branch of
 * a fixed order per call.
 */
package com.zendelix.showcase;

import app.offline.OfflineMapsIndex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendelix.showcase.modules.OnboardingFragment;
import onboarding.RatingFragment;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.zendelix.navigation.R;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.api.sync.workmanager.queue.Queue;
import com.zendelix.sdk.api.sync.workmanager.queue.QueueManager;
import com.zendelix.sdk.api.sync.workmanager.queue.queues.ContentReachReportQueue;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.geojson.edit.Segment;
import com.zendelix.sdk.objects.ooi.LogonOrganization;
import com.zendelix.sdk.objects.ooi.Permission;
import com.zendelix.sdk.objects.ooi.snippet.KnowledgePageSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.verbose.User;
import com.zendelix.showcase.framework.AppFragment;
import com.zendelix.showcase.framework.BaseFragment;
import com.zendelix.showcase.framework.navigation.MenuLayout;
import com.zendelix.showcase.framework.views.StandardButton;
import com.zendelix.showcase.map.MapBoxFragment;
import com.zendelix.showcase.map.MapConfig;
import com.zendelix.showcase.map.MapFragment;
import com.zendelix.showcase.map.MapTypeOption;
import com.zendelix.showcase.modules.TrackRecorderFragment;
import com.zendelix.showcase.settings.AppVersionInfo;
import com.zendelix.showcase.settings.LaunchCounter;
import com.zendelix.showcase.settings.PaywallAppStartSettings;
import com.zendelix.showcase.settings.SubscriptionEndReminder;
import com.zendelix.showcase.settings.VersionInstall;
import com.zendelix.showcase.settings.VersionUpdate;
import com.zendelix.showcase.settings.VersionState;
import com.zendelix.showcase.trackrecorder.TrackRecorder;
import com.zendelix.showcase.trackrecorder.TrackRecorderStore;

import tracking.TrackingState.TrackingStatus;

import de.SubscriptionEndReminderFragment;

import app.comments.ui.DialogConfig;
import app.comments.ui.KnowledgePageSliderDialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.midalor.MidaLorViewModel;

import kotlin.Unit;

import utils.AppSettings;
import utils.UiUtils;
import utils.ColorFormatter;
import util.ResourceLookup;

import deeplink.DeepLinkRouter;
import deeplink.UserSession;

import dialogs.AlertDialogBuilder;
import dialogs.AlertDialogData;
import dialogs.EventReceiver;

import app.detail.UserLiveData;

import app.extensions.FragmentStateKt;
import app.extensions.ContrastKt;
import extensions.MembershipChecks;

import navigation.FooterMenuBuilder;
import app.navigation.LoginSource;
import navigation.MainFragmentAdapter;
import navigation.MapLayoutParams;
import app.navigation.OoiNavigation;
import navigation.RemoteMenuFragment;

import viewmodel.StartupChecks;
import app.viewmodel.StartupViewModel;
import app.viewmodel.UserViewModel;

import ud.PayedContentType;
import paywall.PaywallAvailability;
import billing.SubscriptionRenewals;

import app.community.login.LoginDialogFragment;
import login.LoginSupport;

import features.NavigationFeature;
import dimensions.DimensionUtils;
import splash.SplashScreenDialog;
import dialogs.ActionDialogs;
import telemetry.Telemetry;
import setup.AppSetup;
import purchase.PurchaseSuccessDialog;

/**
 * Fragments (through AppFragment.InteractionListener and FragmentActionHandler), the map fragment
 * (events and lock mode), the drawer, the bottom bar, the mirror and activities menus and the
 * remote menu fragment all call back into this one activity.
 */
public class MainActivity extends AppCompatActivity
        implements AppFragment.Updatable, AppFragment.InteractionListener, NavigationView.OnNavigationItemSelectedListener,
        BaseFragment.FragmentActionHandler, MapFragment.MapEventListener, MapFragment.LockModeListener,
        NavigationBarView.OnItemSelectedListener, RemoteMenuFragment.Listener {

    // general views
    public DeepLinkRouter mIntentHandler;
    /**
     * Maps the items of the bottom bar, drawer, static footer and activities menus to
     * destinations, tracks the current fragment and performs most navigation. Other members reach
     * fragments through it.
     */
    public MainFragmentAdapter mFragmentAdapter;
    public DrawerLayout mDrawerLayout;
    public NavigationView mNavigationView;
    public BottomNavigationView mBottomNavigationView;
    public MapFragment mMapFragment;
    public LinearLayout mProMembershipLayout;
    /**
     * Vertical offset of the bottom bar in pixels: 0 while shown, the bar height while hidden. It
     * is saved in instance state and reapplied in onCreate, so the bar reappears where it was
     * after recreation.
     */
    public int mBottomBarTranslation;
    public StartupViewModel appSettingsModel;
    public MenuLayout mBottomBarMirrorMenu;
    public MenuLayout mActivitiesMenu;
    public LinearLayout mHeaderLayout;
    public View mStatusBarPlaceholder;
    public TextView mOrganizationLabel;
    public TextView mSubscriptionTierLabel;
    public StandardButton loginButton;
    public ImageView mHeaderImage;
    /**
     * Destination that was selected before the latest selectBottomBarItem call. getLoginSource
     * returns it, and it is saved in instance state as a serializable value.
     */
    public LoginSource previousBottomBarItem;
    /**
     * Set when the registration screen was requested while the splash dialog was still attached.
     * tutorialListener then starts registration instead of the startup dialogs. It is saved across
     * recreation.
     */
    public boolean forceRegistrationPending;

    /**
     * Created only when in-app purchases are enabled and null otherwise, which is why onResume and
     * checkPurchaseOnStart test it before use.
     */
    public SubscriptionRenewals iapViewModel;

    /**
     * Receivers of every map callback, called in registration order. addMapListener keeps each
     * listener in the list once.
     */
    public final List<MapFragment.MapEventListener> mapListeners = new ArrayList<>();

    /**
     * The running support action mode, or null. finishActionMode ends it before each navigation so
     * an action bar from the old screen does not stay on top of the new one.
     */
    public ActionMode actionMode;
    /**
     * Held in a field so the very same instance is passed to registerListener in onStart and
     * unregisterListener in onStop; a fresh lambda each time could not be unregistered.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (preferences, key) -> MainActivity.this.onPreferencesChanged(preferences, key);

    /**
     * Order matters here. The theme must be set before super.onCreate and setContentView. All
     * menus must be registered with the adapter before it restores state or navigates to the first
     * bottom-bar item, and the adapter must exist before the intent handler and startup code
     * navigate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Reads the application theme from the package info and applies it, so the views inflated
        // below use that theme.
        applyThemeFromManifest();

        super.onCreate(savedInstanceState);

        Window window = getWindow();
        AppSettings.applyWindowFlags(window, getApplicationContext());
        AppSettings.applyWindowColors(window, getApplicationContext());
        setContentView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.activity_main);

        // True only when saved state recorded a registration that was still waiting for the splash
        // screen; a fresh start always begins with false.
        forceRegistrationPending = savedInstanceState != null
                && savedInstanceState.getBoolean("state_show_force_registration_after_splash_screen", false);

        // Activity-scoped view model that survives configuration changes; trackAppStart passes it
        // the recorded version state.
        appSettingsModel = new ViewModelProvider(this).get(StartupViewModel.class);

        // android bottom bar translation
        mBottomBarTranslation = savedInstanceState != null ? savedInstanceState.getInt("state_translation_bottom_bar") : 0;

        // map fragment
        mMapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_fragment);

        // Add menu items
        mNavigationView = findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.nav_view);
        // The main drawer menu is found by resource name. An app without it gets 0 and its drawer
        // shows only the static footer. menuResId is reused below when registering menus with the
        // adapter.
        int menuResId = ResourceLookup.getIdentifier(this, "appbuilder__menu__main", "menu");
        if (menuResId != 0) {
            mNavigationView.inflateMenu(menuResId);
        }

        // Get header layout parent
        mDrawerLayout = findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.drawer_layout);
        // The drawer's first header view contains all the header controls looked up below: mirror
        // menu, activities menu, login button, labels, image and search field.
        mHeaderLayout = (LinearLayout) mNavigationView.getHeaderView(0);
        mStatusBarPlaceholder = mHeaderLayout.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.status_bar_placeholder);

        // main Bottom bar mirror menu
        mBottomBarMirrorMenu = mHeaderLayout.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.header_layout_bottom_navigation_mirror_menu);
        // The mirror menu always receives the bottom-bar menu, and its selections go to
        // onNavigationItemSelected like drawer selections. A boolean resource can hide it.
        mBottomBarMirrorMenu.inflateMenu(R.menu.appbuilder__menu__bottom_bar);
        mBottomBarMirrorMenu.setOnNavigationItemSelectedListener(this);
        if (!getResources().getBoolean(R.bool.menu__mirror_bottom_bar_to_main_menu) && mBottomBarMirrorMenu != null) {
            mBottomBarMirrorMenu.setVisibility(View.GONE);
        }

        // activities menu
        mActivitiesMenu = mHeaderLayout.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.header_layout_activities_menu);
        // Optional like the main menu: when the resource is missing the activities menu stays
        // empty, and the 0 check below also skips registering it with the adapter.
        int activitiesMenuResId = ResourceLookup.getIdentifier(this, "appbuilder__menu__activities", "menu");
        if (activitiesMenuResId != 0) {
            mActivitiesMenu.inflateMenu(activitiesMenuResId);
        }
        mActivitiesMenu.setOnNavigationItemSelectedListener(this);


        // login button
        loginButton = mHeaderLayout.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.btn_login);
        loginButton.setOnClickListener(this::onLoginClicked);

        // organization and subscription labels
        mOrganizationLabel = mHeaderLayout.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.label_organization);
        // Both labels start hidden. onUserChanged shows them only in DMS apps, for an active
        // organization or a membership title.
        mOrganizationLabel.setVisibility(View.GONE);
        mSubscriptionTierLabel = mHeaderLayout.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.label_subscription_tier);
        mSubscriptionTierLabel.setVisibility(View.GONE);

        // header image
        mHeaderImage = mHeaderLayout.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.image_view_visual);
        // The header drawable is also optional and found by name; the image view is hidden when
        // the app has none.
        int headerResId = ResourceLookup.getIdentifier(this, "menu__header", "drawable");
        if (headerResId != 0) {
            mHeaderImage.setImageResource(headerResId);
            mHeaderImage.setVisibility(View.VISIBLE);
        } else {
            mHeaderImage.setVisibility(View.GONE);
        }

        // DMS header
        if (getResources().getBoolean(R.bool.dms__enabled)) {
            // DMS apps hide the header image even when one was found above, and use their own
            // hamburger icon.
            mHeaderImage.setVisibility(View.GONE);

            // set DMS hamburger icon
            ImageView hamburgerIcon = this.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.hamburger_footer);
            hamburgerIcon.setImageResource(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.zendelix_dms_hamburger);
        }
        // In every variant the hamburger footer button opens the drawer on the start side.
        findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.hamburger_footer).setOnClickListener(view -> openDrawer());

        // search start
        EditText startSearchEditText = mHeaderLayout.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.edit_text_start_search);
        // The search field behaves as a button. A click opens the search screen, and gaining focus
        // performs the same click, so focus from the keyboard or accessibility also leads to
        // search.
        startSearchEditText.setOnClickListener(this::onSearchClicked);
        startSearchEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                startSearchEditText.performClick();
            }
        });

        // become pro member button
        mProMembershipLayout = mHeaderLayout.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.btn_layout_start_pro_membership);
        // Tapping the pro membership button leads to onProMembershipClicked; onUserChanged
        // controls the visibility of the surrounding layout.
        Button proMembershipButton = mHeaderLayout.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.btn_start_pro_membership);
        proMembershipButton.setOnClickListener(this::onProMembershipClicked);

        // add all of the navigation Items to the navigation view
        mNavigationView.setNavigationItemSelectedListener(this);
        // Bottom-bar selections go to the same onNavigationItemSelected as drawer selections,
        // through the NavigationBarView listener interface.
        mBottomNavigationView = findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.bottom_navigation_view);
        mBottomNavigationView.setOnItemSelectedListener(this);

        // Needs mBottomNavigationView, so it must come after the lookup above.
        applyBottomBarColors();

        // restore bottom bar translation
        mBottomNavigationView.setTranslationY(mBottomBarTranslation);

        // main Fragment adapter with menu items
        mFragmentAdapter = new MainFragmentAdapter(this, getSupportFragmentManager(), de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.main_fragment_container);
        mFragmentAdapter.setListener(this);
        // Menus are registered in this order: bottom bar, main drawer menu if present, static
        // footer, then activities menu if present. The adapter uses these registrations to map
        // item ids to destinations.
        mFragmentAdapter.addMenu(R.menu.appbuilder__menu__bottom_bar, mBottomNavigationView.getMenu());

        if (menuResId != 0) {
            mFragmentAdapter.addMenu(menuResId, mNavigationView.getMenu());
        }

        // static footer menu
        final Menu navigationViewMenu = mNavigationView.getMenu();
        // The footer menu is built once for the adapter and also inflated into the drawer below.
        // The drawer therefore lists it after the main items, while the adapter keeps its own
        // built copy.
        Menu footerHeaderMenu = new FooterMenuBuilder(this)
                .inflate(de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.menu_main_static_footer)
                .build();
        mFragmentAdapter.addMenu(de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.menu_main_static_footer, footerHeaderMenu);

        mNavigationView.inflateMenu(de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.menu_main_static_footer);
        // If the footer has an emergency call item, it is tinted red. Clearing the drawer-wide
        // icon tint first stops the common tint from overriding that red.
        MenuItem emergencyCallFooterMenuItem = navigationViewMenu.findItem(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.menu_main_static_footer_emergency_call);
        if (emergencyCallFooterMenuItem != null) {
            mNavigationView.setItemIconTintList(null); // keep non grey icon color
            AppSettings.tintMenuItem(this, emergencyCallFooterMenuItem, de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_red_delete);
        }

        if (activitiesMenuResId != 0) {
            mFragmentAdapter.addMenu(activitiesMenuResId, mActivitiesMenu.getMenu());
        }

        // When the adapter changes items of one of its menus, refreshMenu redraws the view that
        // shows that menu.
        mFragmentAdapter.setOnMenuChangedListener(this::refreshMenu);

        // Restoring: the adapter state comes first. Then the saved bottom-bar id is reselected
        // only visually, since the restored fragments are already in place; -1 means none was
        // checked. Without saved state, the adapter navigates to the first bottom-bar item and
        // that item is marked selected.
        if (savedInstanceState != null) {
            mFragmentAdapter.restoreState(savedInstanceState.getParcelable("state_fragment_adapter"), getClassLoader());

            // bottom bar navigation selection init
            int selectedItem = savedInstanceState.getInt("state_selected_bottom_bar_item", -1);
            if (selectedItem != -1) {
                MenuItem item = mBottomNavigationView.getMenu().findItem(selectedItem);
                selectBottomBarItem(item);
            }

            // Null if nothing had been selected before the state was saved.
            previousBottomBarItem = (LoginSource) savedInstanceState.getSerializable("state_previous_selected_bottom_bar_item");
        } else {
            // navigate to the first item in main bottom navigation
            mFragmentAdapter.navigateTo(mBottomNavigationView.getMenu().getItem(0));

            // set first item selected
            selectBottomBarItem(mBottomNavigationView.getMenu().getItem(0));
        }

        // User changes drive header visibility, registration prompts and the DMS labels through
        // onUserChanged; the observer is bound to this activity's lifecycle.
        UserViewModel userModel = new ViewModelProvider(this).get(UserViewModel.class);
        userModel.getUser().observe(this, this::onUserChanged);

        // Purchase progress and successful purchases are observed only when in-app purchases are
        // enabled, matching the null rule for iapViewModel.
        if (getResources().getBoolean(R.bool.in_app_purchases__enabled)) {
            iapViewModel = new ViewModelProvider(this).get(SubscriptionRenewals.class);
            iapViewModel.getPurchaseState().observe(this, this::onPurchaseStateChanged);
            iapViewModel.getPurchasedContent().observe(this, this::showPurchaseSuccess);
        }

        // and intent handler
        mIntentHandler = new DeepLinkRouter(this, this);
        // An intent relaunched from the recents history counts as already handled and is not
        // routed again. Otherwise the intent handler is tried first, and the click action handler
        // only when that returns false.
        boolean isIntentHandled = DeepLinkRouter.hasFlag(getIntent(), Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

        isIntentHandled = isIntentHandled
                || mIntentHandler.handleIntent(this, getIntent(), mMapFragment)
                || mIntentHandler.handleClickAction(this, getIntent(), mMapFragment);

        // analytics depending on intent handling
        if (!isIntentHandled) {
            // The app_start event is labeled intent when the history flag or one of the handlers
            // accepted the intent, and default otherwise.
            AnalyticsFacade.trackEvent("app_start", "default");
        } else {
            AnalyticsFacade.trackEvent("app_start", "intent");
        }

        // Runs only on a real first creation and not after recreation with saved state: setup,
        // application and paywall initialization, start tracking, cleanup of pending sync data,
        // and the choice of the first screen.
        if (savedInstanceState == null) {
            AppSetup.run(this);

            OAApplication.initialize(this);

            PaywallAvailability.initialize(this);
            trackAppStart();

            TrackRecorder trackRecorder = new TrackRecorder(this);

            RepositoryManager manager = RepositoryManager.instance(this);
            // The ids of locally recorded tracks are passed to the cleanup, which runs
            // asynchronously with a null listener, so its outcome is not observed here.
            manager.utils().cleanupPendingSyncData(new TrackRecorderStore(this).recordedTrackIds()).async((ResultListener) null);

            // Any recorder status other than STOPPED takes priority. The track recorder
            // destination is selected, or pushed as a fragment when no menu item maps to it, and
            // the splash screen is not shown in that case.
            if (trackRecorder.getStatus() != TrackingStatus.STOPPED) {
                // Open track recorder
                if (!navigateToLoginSource(LoginSource.TRACK_RECORDER)) {
                    openFragment(TrackRecorderFragment.newInstance(this), null);
                }
            } else if (!isIntentHandled && getResources().getBoolean(R.bool.splash__enabled)
                    && getSupportFragmentManager().findFragmentByTag("tag_splash_screen_dialog") == null) {
                // The tag check keeps a second splash dialog from being added when one is already
                // attached. tutorialListener reacts when it closes.
                SplashScreenDialog.newInstance().show(getSupportFragmentManager(), "tag_splash_screen_dialog");
            }
        }

        // Sets the initial badge and icon of the track recorder item from the recorder's stored
        // mode and status.
        updateTrackRecorderMenuItem();

        // observe header Layout for status bar inset padding
        mHeaderLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The placeholder takes the status bar height on every layout pass. Once
                        // the activity is usable, the listener removes itself, so the remote menu
                        // fragment is added exactly once.
                        mStatusBarPlaceholder.getLayoutParams().height = DimensionUtils.getStatusBarHeight(MainActivity.this);
                        if (!FragmentStateKt.isActivityUsable(MainActivity.this)) {
                            return;
                        }

                        // remote menu
                        mHeaderLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        FragmentManager fm = MainActivity.this.getSupportFragmentManager();
                        // commitAllowingStateLoss lets the transaction run even when the layout
                        // pass happens after the state was saved.
                        fm.beginTransaction()
                                .replace(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.remote_menu_fragment_container, RemoteMenuFragment.newInstance(MainActivity.this))
                                .commitAllowingStateLoss();
                    }
                }
        );
    }

    // ############################################### Activity Life Cycle ##########################################

    @Override
    public void onNewIntent(Intent intent) {
        // Unlike onCreate, a new intent is always routed; the history flag is not checked here.
        super.onNewIntent(intent);

        boolean isIntentHandled = mIntentHandler.handleIntent(this, intent, mMapFragment)
                || mIntentHandler.handleClickAction(this, intent, mMapFragment);

        // analytics depending on intent handling
        if (!isIntentHandled) {
            AnalyticsFacade.trackEvent("app_start", "default");
        } else {
            AnalyticsFacade.trackEvent("app_start", "intent");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Content reach reports are synced whenever the activity pauses for a reason other than a
        // configuration change such as rotation.
        if (!isChangingConfigurations()) {
            QueueManager.Companion
                    .getInstance(this)
                    .sync(Queue.Type.CONTENT_REACH_REPORT);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (iapViewModel != null) {
            // Purchase data is refreshed on every resume, only when the purchase model exists.
            iapViewModel.refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are read back in onCreate; a renamed key must change in both places, or the
        // value silently falls back to its default.
        outState.putInt("state_translation_bottom_bar", mBottomBarTranslation);
        outState.putParcelable("state_fragment_adapter", mFragmentAdapter.saveState());
        // Writes -1 when no bottom-bar item is checked, which onCreate reads as nothing to
        // restore.
        outState.putInt("state_selected_bottom_bar_item", getCheckedBottomBarItemId());
        outState.putSerializable("state_previous_selected_bottom_bar_item", previousBottomBarItem);
        outState.putBoolean("state_show_force_registration_after_splash_screen", forceRegistrationPending);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // register broadcast listener
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(tutorialListener, EventReceiver.filterFor(SplashScreenDialog.class));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(tutorialDismissListener, EventReceiver.filterFor(LoginDialogFragment.class));

        // Track recorder preference changes reach onPreferencesChanged only while the activity is
        // started.
        TrackRecorder.registerListener(getApplicationContext(), preferenceListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        // remove broadcast listener
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(tutorialListener);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(tutorialDismissListener);

        TrackRecorder.unregisterListener(getApplicationContext(), preferenceListener);
    }

    // ############################################### Private helpers ##########################################

    public final void applyThemeFromManifest() {
        // A failed lookup of the app's own package info is rethrown unchecked, so onCreate stops
        // instead of continuing without a theme.
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
            setTheme(applicationInfo.theme);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Clearing the field after finish makes a second call do nothing; with no running action mode
     * the method has no effect.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Scans the bottom-bar menu for the checked item and returns its id. It returns -1 when none
     * is checked, which saved state and getSelectedLoginSource both pass on.
     */
    public final int getCheckedBottomBarItemId() {
        // we need to find out which item is selected
        Menu mainBottomBarMenu = mBottomNavigationView.getMenu();
        for (int i = 0; i < mainBottomBarMenu.size(); i++) {
            MenuItem menuItem = mainBottomBarMenu.getItem(i);
            if (menuItem != null && menuItem.isChecked()) {
                return menuItem.getItemId();
            }
        }

        return -1;
    }

    /**
     * Maps the checked bottom-bar id back to its destination through the adapter; what -1 yields
     * is up to getSourceForItemId.
     */
    public final LoginSource getSelectedLoginSource() {
        return mFragmentAdapter.getSourceForItemId(getCheckedBottomBarItemId());
    }

    /**
     * Every track recorder preference change refreshes its menu item, but only while the
     * navigation feature is enabled.
     */
    private void onPreferencesChanged(SharedPreferences preferences, String key) {
        if (NavigationFeature.isEnabled(getApplicationContext())) {
            updateTrackRecorderMenuItem();
        }
    }

    /**
     * Rebuilds the track recorder item's badge and icon from the recorder's current mode and
     * status. Example: mode NAVIGATION gives the short navigation badge text; status STARTED picks
     * one of two navigation-active icons, depending on whether the item is checked. Any other
     * status restores SRC_IN tinting and passes a null icon.
     */
    public final void updateTrackRecorderMenuItem() {
        // track recorder badge
        TrackRecorder trackRecorder = new TrackRecorder(this);
        boolean showBadge = trackRecorder.getMode() == TrackRecorder.Mode.NAVIGATION;
        boolean showIcon = trackRecorder.getStatus() == TrackingStatus.STARTED;

        String badgeText = null;
        if (showBadge) {
            badgeText = getString(R.string.nav_start_short);
        }

        Drawable iconDrawable = null;
        MenuItem menuItem = mFragmentAdapter.findMenuItem(LoginSource.TRACK_RECORDER);
        if (menuItem == null) {
            // No visible item to tint; the items of the type are still updated below.
        } else if (showIcon) {
            // DST tint mode keeps the drawable's own colors, so the navigation-active icons are
            // not recolored by the bar tint.
            MenuItemCompat.setIconTintMode(menuItem, PorterDuff.Mode.DST);
            iconDrawable = ContextCompat.getDrawable(
                    this.getApplicationContext(),
                    menuItem.isChecked()
                            ? de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.menu_track_recorder_icon_selected_and_navigation_active
                            : de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.menu_track_recorder_icon_not_selected_and_navigation_active
            );
        } else {
            MenuItemCompat.setIconTintMode(menuItem, PorterDuff.Mode.SRC_IN);
        }

        // Called even when no visible item was found, with null badge text or a null icon for the
        // cases that did not apply.
        mFragmentAdapter.updateItem(LoginSource.TRACK_RECORDER, badgeText, iconDrawable);
    }

    /**
     * Changes colors only when generated customer colors exist, the bar is not inverted, and the
     * selected text color has a contrast ratio below 4.5 against black. Then checked items turn
     * white and other enabled items use the generated text color. For example, a ratio of 3.0
     * triggers the override, while a ratio of 7.0 keeps the default colors.
     */
    public final void applyBottomBarColors() {
        Context c = getApplicationContext();
        // increase contrast of the selected item when the generated colors are too light
        if (AppSettings.hasGeneratedCustomerColors(c)
                && !c.getResources().getBoolean(R.bool.customer_colors__bottom_bar_inverted)
                && ContrastKt.contrastRatio(
                ContextCompat.getColor(c, R.color.customer_colors__appbuilder_generated_bottom_bar_text_selected),
                ContextCompat.getColor(c, R.color.oa_black)
        ) < 4.5) {
            int white = ContextCompat.getColor(c, R.color.oa_white);
            int gray = ContextCompat.getColor(c, R.color.customer_colors__appbuilder_generated_bottom_bar_text);
            // ColorStateList uses the first state set that matches. A checked item is also
            // enabled, so checked must come first or checked items would get the gray color.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{android.R.attr.state_enabled},
            };
            int[] colors = new int[]{
                    white,
                    gray,
            };
            mBottomNavigationView.setItemIconTintList(new ColorStateList(states, colors));
            mBottomNavigationView.setItemTextColor(new ColorStateList(states, colors));
        }
    }

    /**
     * Called only on a fresh start from onCreate. It records the version state, passes it to the
     * startup model and reports an install, an update or a plain start to content reach. The
     * analytics name joins orientation and device class, for example app_open_landscape_tablet.
     */
    public final void trackAppStart() {
        RepositoryManager manager = RepositoryManager.instance(this);
        AppVersionInfo versionInfo = new AppVersionInfo(this);
        VersionState versionState = versionInfo.recordVersionState();
        appSettingsModel.onVersionEvent(versionState);

        if (versionState instanceof VersionInstall) {
            manager.getContentReach()
                    .track(ContentReachReportQueue.InternalAspect.APP_INSTALLED);
        } else if (versionState instanceof VersionUpdate) {
            manager.getContentReach()
                    .track(ContentReachReportQueue.InternalAspect.APP_UPDATED);
        } else {
            manager.getContentReach()
                    .track(ContentReachReportQueue.InternalAspect.APP_STARTED);
        }

        Telemetry.start(this);

        AnalyticsFacade.trackEvent("app_open_"
                + (UiUtils.isLandscape(getApplicationContext()) ? "landscape_" : "portrait_")
                + (AppSettings.isTablet(this) ? "tablet" : "phone"), null);
    }

    /**
     * Closes the drawer and opens login from the current fragment; with no current fragment the
     * click only closes the drawer.
     */
    private void onLoginClicked(View view) {
        mDrawerLayout.closeDrawer(GravityCompat.START, true);
        final AppFragment appFragment = getCurrentFragment();
        if (appFragment != null) {
            OoiNavigation.showLogin(appFragment, false, LoginSource.COMMUNITY);
        }
    }

    /**
     * initializeAccount runs as the block step and showRegistrationScreen as the async result
     * callback, so the registration screen appears only after account initialization has finished.
     */
    public final void startRegistrationFlow() {
        new OAX(this)
                .util()
                .block(this::initializeAccount)
                .async(this::showRegistrationScreen);

    }

    private void initializeAccount() {
        LoginSupport.initialize(getApplicationContext());
    }

    private void onSearchClicked(View view) {
        mDrawerLayout.closeDrawer(GravityCompat.START, true);

        Intent intent = IntentFactory.createSearchIntent(this);
        startActivity(intent);
    }

    /**
     * The click is tracked under the MENU impression type before the drawer closes and the pro
     * screen opens from the current fragment.
     */
    private void onProMembershipClicked(View view) {
        AnalyticsFacade.trackEvent("click", AnalyticsFacade.ImpressionType.MENU.name());
        mDrawerLayout.closeDrawer(GravityCompat.START, true);
        OoiNavigation.openBecomePro(getCurrentFragment());
    }

    /**
     * Compares the changed menu by identity with the three views' menus. Changes to the separately
     * built footer menu match none of them and are ignored here.
     */
    private void refreshMenu(Menu m) {
        if (m == mBottomNavigationView.getMenu()) {
            mBottomNavigationView.invalidate();
        } else if (m == mNavigationView.getMenu()) {
            mNavigationView.invalidate();
        } else if (m == mActivitiesMenu.getMenu()) {
            mActivitiesMenu.invalidate();
        }
    }

    /**
     * A null user means no one is logged in. With a user, the login button hides, and the pro
     * promo shows only for non-pro users while the paywall is available; each such call records an
     * impression. Without a user, the promo hides, the login button shows, and registration starts
     * when the resource flag allows it and the launch counter agrees.
     */
    private void onUserChanged(User user) {
        if (user != null) {
            if ((user.getMembership() != null && user.getMembership().isProUser()) ||
                    !PaywallAvailability.isAvailable(this)) {
                mProMembershipLayout.setVisibility(View.GONE);
            } else {
                AnalyticsFacade.trackImpression(AnalyticsFacade.ImpressionType.MENU);
                mProMembershipLayout.setVisibility(View.VISIBLE);
            }

            loginButton.setVisibility(View.GONE);
        } else {
            LaunchCounter registrationPrefs = new LaunchCounter(getApplicationContext());
            if (getResources().getBoolean(R.bool.community__show_registration_on_launch) &&
                    registrationPrefs.shouldShow("registration_on_launch")) {
                // start dialog flow
                startRegistrationFlow();
            }

            mProMembershipLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }

        // The user is stored in the session before the DMS branch, null included.
        UserSession.setUser(user);

        // In DMS apps a missing user always starts registration. The launch-based prompt above may
        // already have started it in the same call.
        if (getResources().getBoolean(R.bool.dms__enabled)) {
            final RepositoryManager syncRepositoryManager = RepositoryManager.instance(this.getApplicationContext());
            if (user == null) {
                // For the DMS we immediately show the registration screen when there is no user.
                startRegistrationFlow();
            } else {
                // Organization org. membership
                String organizationId = syncRepositoryManager.get(RepositoryManager.StringSyncSetting.CMS_ACTIVE_LOGON_ORGANIZATION);
                // The active organization id comes from a sync setting. If an id is set but the
                // user has no matching logon organization, the label keeps whatever state it had
                // before.
                if (organizationId != null) {
                    LogonOrganization activeOrganization = MembershipChecks.findLogonOrganization(user, organizationId);
                    if (activeOrganization != null) {
                        mOrganizationLabel.setVisibility(View.VISIBLE);
                        mOrganizationLabel.setText(activeOrganization.getTitle());
                    }
                } else {
                    mOrganizationLabel.setVisibility(View.GONE);
                }

                // App subscription
                if (user.getMembership() != null && user.getMembership().getTitle() != null) {
                    // A pro subscription and a pro membership both put the pro icon at the start
                    // of the label; any other membership clears all compound drawables.
                    mSubscriptionTierLabel.setVisibility(View.VISIBLE);
                    mSubscriptionTierLabel.setText(user.getMembership().getTitle());

                    if (MembershipChecks.hasProSubscription(user.getMembership())) {
                        mSubscriptionTierLabel.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(this.getApplicationContext(), de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_pro_16dp),
                                null, null, null);
                    } else if (user.getMembership().isProUser()) {
                        mSubscriptionTierLabel.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(this.getApplicationContext(), de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_pro_16dp),
                                null, null, null);
                    } else {
                        mSubscriptionTierLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                } else {
                    mSubscriptionTierLabel.setVisibility(View.GONE);
                }

                // filter POI search permissions
                Set<Permission> poiPermissions = MembershipChecks.getPermissions(user, OoiType.FACILITY);

                // Builds {"parameters":[{"name":"type","value":"facility","type":"multiValue"}]}
                // for the search destination. The call after it enables the destination only when
                // the user's facility permissions include VIEW_OF.
                ObjectNode searchPOIParameters = (ObjectNode) ObjectMappers.getSharedMapper()
                        .createObjectNode()
                        .set("parameters", ObjectMappers.getSharedMapper()
                                .createArrayNode()
                                .add(ObjectMappers.getSharedMapper().createObjectNode()
                                        .put("name", "type")
                                        .put("value", "facility")
                                        .put("type", "multiValue")));

                // disable POI search if the login has no view permissions
                mFragmentAdapter.setItemParameters(LoginSource.SEARCH, searchPOIParameters, poiPermissions.contains(Permission.VIEW_OF));

                // Initializes the application again once a DMS user is known; onCreate also calls
                // it on a fresh start.
                OAApplication.initialize(this);
            }
        }
    }

    /**
     * Maps purchase state onto a single progress dialog. PREPARING_PURCHASE and FINISHING_PURCHASE
     * show it with their own message, and any other state, null included, hides it. The fixed tag
     * lets later states find the same dialog.
     */
    private void onPurchaseStateChanged(SubscriptionRenewals.PurchaseState purchaseState) {
        String tag = "tag_iap_progress_dialog";
        boolean showProgress = false;
        int progressMessageId = com.zendelix.wearcommunication.R.string.pleaseWait;
        if (purchaseState == SubscriptionRenewals.PurchaseState.PREPARING_PURCHASE) {
            showProgress = true;
            progressMessageId = R.string.alert_purchase_prepare;
        } else if (purchaseState == SubscriptionRenewals.PurchaseState.FINISHING_PURCHASE) {
            showProgress = true;
            progressMessageId = R.string.alert_purchase_complete;
        }

        showProgressDialog(showProgress, progressMessageId, tag);
    }

    /**
     * Finds an existing dialog by tag, so a second show does not stack dialogs and a hide without
     * one does nothing. A null show counts as hide. A dialog that is already shown keeps its first
     * message even if messageId changes.
     */
    public final void showProgressDialog(final Boolean show, final int messageId, String tag) {
        AlertDialogData progress = (AlertDialogBuilder) getSupportFragmentManager()
                .findFragmentByTag(tag);
        if (show != null && show) {
            if (progress == null) {
                AlertDialogBuilder.builder()
                        .progress(true)
                        .message(getResources().getString(messageId))
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .build()
                        .show(getSupportFragmentManager(), tag);
            }
        } else if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Only the two pro subscription products get the success dialog; other purchased content shows
     * nothing here.
     */
    private void showPurchaseSuccess(PayedContentType contentId) {
        if (contentId == PayedContentType.SUBSCRIPTION_PRO ||
                contentId == PayedContentType.SUBSCRIPTION_PRO_PLUS) {
            PurchaseSuccessDialog.newInstance().show(getSupportFragmentManager(), "tag_iap_success_dialog");
        }
    }

    private void showRegistrationScreen(Unit ignored) {
        // As this is a one-time action we check for the correct state here and re-try to show
        // the registration screen when the activity gets recreated.
        if (!FragmentStateKt.isActivityUsable(this)) {
            return;
        }

        // Show registration only when splash screen is not pending
        if (getSupportFragmentManager().findFragmentByTag("tag_splash_screen_dialog") != null) {
            // tutorialListener reads this flag when the splash screen closes, and
            // onSaveInstanceState keeps it across recreation.
            forceRegistrationPending = true;
        } else {
            // Clears the whole fragment back stack first, so registration opens from the root
            // screen of the selected destination.
            getSupportFragmentManager()
                    .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            AlertDialogData dialogFragment = LoginDialogFragment.newInstance(
                    true,
                    false,
                    true,
                    LoginSource.COMMUNITY,
                    getSelectedLoginSource(),
                    null,
                    false
            );
            // showDialog goes through the current fragment, so nothing is shown when there is
            // none.
            showDialog(dialogFragment, "tag_registration_screen_dialog");
        }
    }

    /**
     * Needs a current fragment to load the user through. When purchases are disabled or the
     * purchase model is missing nothing happens; otherwise the loaded user goes to
     * checkSubscription.
     */
    public final void checkPurchaseOnStart() {
        AppFragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }

        if (getResources().getBoolean(R.bool.in_app_purchases__enabled) && iapViewModel != null) {
            ActionDialogs.loadUser(fragment, this::checkSubscription);
        }
    }

    /**
     * Pro users may get a subscription end reminder, and everyone else, including a null user, may
     * get the paywall. It returns null to satisfy the Unit-returning function type of its caller.
     */
    private Unit checkSubscription(final User user) {
        // check if pro user for subscription end
        if (user != null && user.getMembership() != null && user.getMembership().isProUser()) {
            final SubscriptionEndReminder reminder = new SubscriptionEndReminder(getApplicationContext());
            if (!reminder.shouldShowReminder(getApplication())) {
                return null;
            }

            // Listens for the renewal list and removes the observer at its first delivery, so the
            // reminder logic runs once per call even if the list updates later.
            final LiveData<List<SubscriptionRenewals.RenewalItem>> iapItems = iapViewModel.getRenewalItems();
            iapItems.observe(this, new Observer<List<SubscriptionRenewals.RenewalItem>>() {
                @Override
                public void onChanged(List<SubscriptionRenewals.RenewalItem> renewalItems) {
                    iapItems.removeObserver(this);

                    // A null result means nothing is expiring. The reminder is marked shown
                    // whether or not the dialog opened.
                    String endDate = reminder.getExpiringSubscriptionProductId(renewalItems, user.getMembership().getSubscriptions());
                    if (endDate != null) {
                        // Show end of subscription dialog
                        MainActivity.this.openFragment(SubscriptionEndReminderFragment.newInstance(endDate), null);
                    }

                    reminder.markReminderShown();
                }
            });
        } else {
            // show paywall non-pro
            PaywallAppStartSettings appStartSettings = new PaywallAppStartSettings(this);
            if (appStartSettings.shouldShowPaywall(user)) {
                // The paywall is recorded as shown before it is opened from the current fragment.
                appStartSettings.markPaywallShown();
                OoiNavigation.openBecomePro(getCurrentFragment());
            }
        }

        return null;
    }

    // ############################################### MapEventListener interface ##########################################

    @Override
    public void onMapEvent(final MapFragment mapFragment, final MapFragment.MapEvent event) {
        // Every listener receives the event first. Fullscreen changes then rerun update so the
        // bottom bar, map padding and status bar color match the new mode.
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onMapEvent(mapFragment, event);
        }

        switch (event) {
            case FULLSCREEN_ENABLED:
            case FULLSCREEN_DISABLED: {
                update();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onSnippetNavigate(MapFragment sender, OoiSnippet snippet, LatLng currentPosition, LatLng destinationPosition) {
        // Like the other void map callbacks below, this passes the call to each listener in
        // registration order, and an empty list makes it a no-op.
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onSnippetNavigate(sender, snippet, currentPosition, destinationPosition);
        }
    }

    @Override
    public void onSnippetDetail(MapFragment sender, OoiSnippet snippet) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onSnippetDetail(sender, snippet);
        }
    }

    @Override
    public void onLocation(MapFragment mapFragment, Location location) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onLocation(mapFragment, location);
        }
    }

    @Override
    public View onMarkerView(MapFragment mapFragment, String title, Marker marker) {
        // The first non-null view wins and later listeners are not asked; null means no listener
        // supplied a view.
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            View view = eventListener.onMarkerView(mapFragment, title, marker);
            if (view != null) {
                return view;
            }
        }

        return null;
    }

    @Override
    public View onSnippetView(MapFragment mapFragment, OoiSnippet snippet) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            // Same first-non-null rule as onMarkerView, applied to snippet views.
            View view = eventListener.onSnippetView(mapFragment, snippet);
            if (view != null) {
                return view;
            }
        }

        return null;
    }

    @Override
    public void onMarkerClick(MapFragment mapFragment, String title, Marker marker) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onMarkerClick(mapFragment, title, marker);
        }
    }

    @Override
    public void onSnippetClick(MapFragment mapFragment, OoiSnippet snippet) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onSnippetClick(mapFragment, snippet);
        }
    }

    @Override
    public void onSnippetRoute(MapFragment mapFragment, OoiSnippet snippet, LatLng start, LatLng destination) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onSnippetRoute(mapFragment, snippet, start, destination);
        }
    }

    @Override
    public void onMarkerInfo(MapFragment mapFragment, String title, Marker marker) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onMarkerInfo(mapFragment, title, marker);
        }
    }

    @Override
    public void onMapFeaturesTap(MapFragment mapFragment, LatLng position, List<OoiSnippet> snippets) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onMapFeaturesTap(mapFragment, position, snippets);
        }
    }

    @Override
    public void onMapFeaturesSelected(MapFragment mapFragment, LatLng position, List<OoiSnippet> snippets) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onMapFeaturesSelected(mapFragment, position, snippets);
        }
    }

    @Override
    public void onMarkerTap(MapFragment mapFragment, String title, Marker marker) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onMarkerTap(mapFragment, title, marker);
        }
    }

    @Override
    public boolean onMapTapped(MapFragment mapFragment, LatLng position) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            // Stops at the first listener that consumes the tap. It returns false when none does,
            // including when the list is empty.
            if (eventListener.onMapTapped(mapFragment, position)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onBaseMapSelected(MapFragment mapFragment, OfflineMapsIndex offlineMapsIndex) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onBaseMapSelected(mapFragment, offlineMapsIndex);
        }
    }


    @Override
    public void onMapTypeSelected(MapFragment mapFragment, MapTypeOption type) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onMapTypeSelected(mapFragment, type);
        }
    }

    @Override
    public boolean onSnippetLongTouch(MapFragment mapFragment, OoiSnippet snippet, LatLng position) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            // The opposite rule: the first listener that returns false ends the loop and makes the
            // result false. With no listeners the result is true.
            if (!eventListener.onSnippetLongTouch(mapFragment, snippet, position)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onSnippetMapClick(MapFragment mapFragment, OoiSnippet snippet) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onSnippetMapClick(mapFragment, snippet);
        }
    }

    @Override
    public void onSnippetSelectedEvent(MapFragment mapFragment, OoiSnippet ooiSnippet) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onSnippetSelectedEvent(mapFragment, ooiSnippet);
        }
    }

    @Override
    public void onSegmentTap(MapFragment mapFragment, Segment segment, LatLng position) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onSegmentTap(mapFragment, segment, position);
        }
    }

    @Override
    public void onSegmentSelected(MapFragment mapFragment, Segment segment, LatLng position) {
        for (MapFragment.MapEventListener eventListener : mapListeners) {
            eventListener.onSegmentSelected(mapFragment, segment, position);
        }
    }

    // ############################################### Menu ##########################################

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handles drawer, mirror, activities and bottom-bar selections alike. The adapter
        // navigates and returns the item it ended up on, or null when the id has no destination.
        // Returning false then tells the menu not to mark the item as selected.
        mDrawerLayout.closeDrawer(GravityCompat.START, true);

        MenuItem navigateTo = mFragmentAdapter.navigateToItemId(menuItem.getItemId());

        if (navigateTo != null) {
            // close current action mode if we have one
            finishActionMode();

            // disable map accessibility also for this navigation
            setMapAccessibility(false);

            // reselecting the current bottom bar item resets the current fragment
            final boolean reopened = mBottomNavigationView != null &&
                    mBottomNavigationView.getSelectedItemId() == menuItem.getItemId();

            // A reselect counts only for items in the bottom bar. The adapter has already
            // navigated when the current fragment gets onReselected to reset its state.
            final boolean isBottomBarItem = mBottomNavigationView != null && mBottomNavigationView.getMenu().findItem(menuItem.getItemId()) != null;

            if (reopened && isBottomBarItem) {
                // same item selected, reset state
                AppFragment current = getCurrentFragment();
                if (current != null && FragmentStateKt.isFragmentUsable(current)) {
                    current.onReselected();
                }
            }

            // keep bottom bar menu selected item in sync
            selectBottomBarItem(navigateTo);
            return true;
        }

        return false;
    }

    @Override
    public void setMapAccessibility(boolean isAccessible) {
        // Hiding uses NO_HIDE_DESCENDANTS, which removes the map, the elevation profile and the
        // current fragment's map snippet child from accessibility together with their children.
        // Views that are missing are skipped.
        int accessibilityMode = isAccessible ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS;

        if (mMapFragment != null && mMapFragment.getView() != null) {
            mMapFragment.getView().setImportantForAccessibility(accessibilityMode);
        }
        View statisticProfileView = findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.elevation_profile_view);
        if (statisticProfileView != null) {
            statisticProfileView.setImportantForAccessibility(accessibilityMode);
        }

        AppFragment current = getCurrentFragment();
        if (current != null && FragmentStateKt.isFragmentUsable(current)) {
            Fragment fragment = current.getChildFragmentManager().findFragmentByTag("map_snippet_fragment");
            if (fragment != null && fragment.getView() != null) {
                fragment.getView().setImportantForAccessibility(accessibilityMode);
            }
        }
    }

    /**
     * Marks the item as selected in the bottom bar and the mirror menu without navigating.
     * Listeners are detached around setSelectedItemId, because with them attached the call would
     * route back into onNavigationItemSelected. previousBottomBarItem changes for any non-null
     * item, even one that is not in the bottom bar, in which case neither selection changes.
     */
    public final void selectBottomBarItem(MenuItem item) {
        // try to select the item in bottombar menu
        if (item != null && mBottomNavigationView != null) {
            previousBottomBarItem = getSelectedLoginSource();
            MenuItem bottomItem = mBottomNavigationView.getMenu().findItem(item.getItemId());
            if (bottomItem != null) {
                mBottomNavigationView.setOnItemSelectedListener(null);
                mBottomNavigationView.setSelectedItemId(item.getItemId());
                mBottomNavigationView.setOnItemSelectedListener(this);

                // Main Bottom bar menu mirror synchronisation
                if (mBottomBarMirrorMenu != null) {
                    mBottomBarMirrorMenu.setOnNavigationItemSelectedListener(null);
                    mBottomBarMirrorMenu.setSelectedItemId(item.getItemId());
                    mBottomBarMirrorMenu.setOnNavigationItemSelectedListener(this);
                }

                // The track recorder icon depends on whether its item is checked, so it is
                // refreshed after the selection changes.
                updateTrackRecorderMenuItem();
            }
        }
    }

    @Override
    public void onRemoteMenuSelected(RemoteMenuFragment fragment, com.zendelix.sdk.objects.project.menu.Menu remoteMenu) {
        // The adapter returns whether it navigated and which item to mark. A null result or false
        // leaves action mode, accessibility and selection untouched.
        mDrawerLayout.closeDrawer(GravityCompat.START, true);
        kotlin.Pair<Boolean, MenuItem> remoteMenuItem = mFragmentAdapter.navigateToRemoteMenu(remoteMenu);

        if (remoteMenuItem != null && remoteMenuItem.getFirst()) {
            // close current action mode if we have one
            finishActionMode();

            // disable map accessibility also for this navigation
            setMapAccessibility(false);

            // keep bottom bar menu selected item in sync
            selectBottomBarItem(remoteMenuItem.getSecond());
        }
    }

    // ############################################### BackStack and Activity Management ##########################################

    @Override
    public void onBackPressed() {
        // Back order: close an open drawer; otherwise let the current fragment consume back;
        // otherwise, with an empty adapter back stack, switch to the first bottom-bar item from
        // any other tab. On the first tab, the route planner rules below decide whether back
        // leaves the activity.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START, true);
        } else {
            // Back handling uses the adapter's current fragment; with none, the default back
            // behavior runs.
            BaseFragment fragment = mFragmentAdapter.getCurrentFragment();
            if (fragment == null) {
                super.onBackPressed();
            } else {
                // fragment does not handle back press
                if (!fragment.handleBackPress()) {
                    // nested back stack is empty
                    final MenuItem startItem = mBottomNavigationView.getMenu().getItem(0);
                    if (mFragmentAdapter.getBackStackCount() == 0
                            && startItem != null
                            && mBottomNavigationView.getSelectedItemId() != startItem.getItemId()) {
                        // The listener stays attached here, so setting the id runs
                        // onNavigationItemSelected and really navigates to the start destination.
                        mBottomNavigationView.setSelectedItemId(startItem.getItemId());
                    } else if (mFragmentAdapter.getBackStackCount() == 0
                            && startItem != null
                            && mBottomNavigationView.getSelectedItemId() == startItem.getItemId()) {

                        MainFragmentAdapter mainFragmentAdapter = mFragmentAdapter;

                        // default back handling if the route planner is the selected item
                        MenuItem routeplanner = mainFragmentAdapter.findMenuItem(LoginSource.ROUTE_PLANNER);
                        // This branch only runs on the first tab, so the check is true only when
                        // the route planner is itself the first bottom-bar item.
                        if (routeplanner != null
                                && mBottomNavigationView.getSelectedItemId() == routeplanner.getItemId()) {
                            super.onBackPressed();
                            return;
                        }

                        // below Android 12 the route planner shows an exit dialog
                        if (new ViewModelProvider(this).get(MidaLorViewModel.class).hasChanges() && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            Intent exitIntent = new Intent();
                            exitIntent.putExtra("show_exit_dialog", true);
                            // Instead of leaving, the route planner destination is selected with
                            // show_exit_dialog set, while that view model reports changes.
                            selectLoginSource(LoginSource.ROUTE_PLANNER, exitIntent);
                        } else {
                            super.onBackPressed();
                        }
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        }
    }

    // ############################################### Fragment navigation ##########################################

    @Override
    public MapLayoutParams update() {
        // Recomputes the screen chrome for the current fragment: screen tracking, bottom bar
        // visibility, map config and padding, and status bar color. It returns the layout params
        // passed to the map. Fragments call it through Updatable, and map fullscreen changes call
        // it too.
        MapLayoutParams layoutParams;
        AppFragment currentFragment = mFragmentAdapter.getCurrentFragment();

        // Every call reports the current fragment for tracking, null included and repeated calls
        // for the same fragment included.
        AnalyticsFacade.trackFragment(null, currentFragment);

        // 56 dp in pixels, for example 168 px at a density of 3.0; it is passed as map bottom
        // padding whether or not the bar is shown.
        int bottomPadding = DimensionUtils.dpToPx(this, 56.0F);

        // show bottom bar
        boolean showBar = !mMapFragment.isFullscreen()
                && currentFragment != null
                && currentFragment.showsBottomBar();
        // The bar shows only when the map is not fullscreen and a current fragment asks for it.
        // With no fragment it hides and the drawer locks closed.
        updateBottomBarVisibility(showBar);


        // Apply Map Config from current fragment
        layoutParams = MapLayoutParams.builder()
                .bottomBarVisible(showBar)
                .bottomPadding(bottomPadding)
                .build();

        MapConfig mapConfig;
        if (currentFragment != null) {
            mapConfig = currentFragment.getMapConfig();
        } else {
            // With no current fragment the map falls back to the default configuration.
            mapConfig = MapConfig.defaultConfig(this);
        }
        mMapFragment.applyMapConfig(mapConfig, layoutParams);

        // Adapt status bar color based on current fragment and map state
        Window window = getWindow();
        if (window != null) {
            int alpha;
            // Alpha on a 0 to 255 scale: 25 for a fullscreen map when the current fragment is not
            // navigable or missing; otherwise 225 for translucent configs and 255 for opaque ones.
            // The alpha is applied to a darkened app bar color.
            if (mMapFragment.isFullscreen() && !isCurrentFragmentNavigable()) {
                alpha = 25;
            } else {
                alpha = mapConfig.translucent ? 225 : 255;
            }
            int c = ContextCompat.getColor(this, R.color.customer_colors__app_bar);
            window.setStatusBarColor(ColorFormatter.withAlpha(alpha, ColorFormatter.darken(c)));
        }

        return layoutParams;
    }

    public boolean isCurrentFragmentNavigable() {
        BaseFragment f = getCurrentFragment();
        return f != null && f.isNavigable();
    }

    @Override
    public void setMapFullscreen(boolean enable) {
        // toggleFullscreen flips the mode, so it is called only when the current mode differs from
        // the request; a missing map fragment is ignored.
        if (mMapFragment != null && mMapFragment.isFullscreen() != enable) {
            mMapFragment.toggleFullscreen();
        }
    }

    /**
     * Hides the bar by sliding it down by its own height rather than changing its visibility. With
     * a 168 px bar, the translation is 168 when hidden and 0 when shown. The drawer is locked
     * closed while the bar is hidden, and canceling a running animation first lets the latest call
     * win.
     */
    public final void updateBottomBarVisibility(boolean show) {
        int barHeight = DimensionUtils.getBottomBarHeight(this);

        if (show) {
            mBottomBarTranslation = 0;
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mBottomBarTranslation = barHeight;
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        mBottomNavigationView.animate().cancel();
        mBottomNavigationView.animate().translationY(mBottomBarTranslation).start();
    }

    @Override
    public boolean selectLoginSource(LoginSource loginSource, Intent intent) {
        // The adapter shows the destination and returns its menu item, or null when the app has
        // none. Only then is the bottom bar synced, with the listener detached, and only for a
        // bottom-bar item that is not already checked. Unlike selectBottomBarItem, this does not
        // update previousBottomBarItem.
        MenuItem menuItem = mFragmentAdapter.select(loginSource, intent);
        if (menuItem != null) {
            // close current action mode if we have one
            finishActionMode();

            // keep bottom bar menu selected item in sync
            MenuItem bottomItem = mBottomNavigationView.getMenu().findItem(menuItem.getItemId());
            if (bottomItem != null && !bottomItem.isChecked()) {
                mBottomNavigationView.setOnItemSelectedListener(null);
                mBottomNavigationView.setSelectedItemId(bottomItem.getItemId());
                mBottomNavigationView.setOnItemSelectedListener(this);
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean navigateToLoginSource(LoginSource loginSource) {
        return selectLoginSource(loginSource, null);
    }

    @Override
    public void navigateBack() {
        // Pops only the top back stack entry, and does nothing when the back stack is empty.
        popFragment(null);
    }

    @Override
    public void withMapInteraction(ResultListener<MapBoxFragment.MapInteraction> listener) {
        mMapFragment.withMapInteraction(listener);
    }

    @Override
    public void onLockedModeEnabled() {
        // Lock-mode changes of the map go only to the adapter's current fragment, if any.
        AppFragment fragment = mFragmentAdapter.getCurrentFragment();
        if (fragment != null) {
            fragment.onMapLocked();
        }
    }

    @Override
    public void onLockedModeDisabled() {
        AppFragment fragment = mFragmentAdapter.getCurrentFragment();
        if (fragment != null) {
            fragment.onMapUnlocked();
        }
    }

    @Override
    public boolean isMapFullscreen() {
        return mMapFragment != null && mMapFragment.isFullscreen();
    }

    @Override
    public void openFragment(AppFragment fragment, List<Pair<View, String>> sharedElements) {
        // All three open variants funnel into openFragmentWithTag; a null tag or intent there
        // means the defaults.
        openFragmentWithIntent(fragment, null, sharedElements);
    }

    @Override
    public void openFragmentWithIntent(AppFragment fragment, Intent intent, List<Pair<View, String>> sharedElements) {
        openFragmentWithTag(fragment, null, intent, sharedElements);
    }

    @Override
    public void openFragmentWithTag(AppFragment fragment, String tag, Intent intent, List<Pair<View, String>> sharedElements) {
        // Nothing happens for a null fragment or when isActivityUsable reports the activity cannot
        // take the transaction.
        if (fragment == null || !FragmentStateKt.isActivityUsable(this)) {
            return;
        }

        // close current action mode if we have one
        finishActionMode();

        // close map in fullscreen
        setMapFullscreen(false);

        // Fragment shared element transitions require reordering to be allowed on the transaction.
        FragmentTransaction ta = getSupportFragmentManager().beginTransaction().setReorderingAllowed(true);

        if (sharedElements != null && !sharedElements.isEmpty()) {
            Set<String> transitionSet = new HashSet<>();
            // Pairs with a null view or a null name are skipped. A repeated name is skipped too,
            // because addSharedElement throws when the same target name is added twice.
            for (Pair<View, String> pair : sharedElements) {
                if (pair != null
                        && pair.first != null
                        && pair.second != null
                        && !transitionSet.contains(pair.second)) {
                    ta.addSharedElement(pair.first, pair.second);
                    // each transition name is added only once
                    transitionSet.add(pair.second);
                }
            }
        }
        // Intent extras are put into the fragment's arguments under intent_data. The arguments are
        // replaced only when the intent yields extras, so a fragment without arguments still has
        // none otherwise.
        if (intent != null) {
            Bundle fragmentBundle = fragment.getArguments();
            if (fragmentBundle == null) {
                fragmentBundle = new Bundle();
            }
            Bundle extras = DeepLinkRouter.bundleFromIntent(intent);
            if (extras != null) {
                fragmentBundle.putBundle("intent_data", extras);
                fragment.setArguments(fragmentBundle);
            }
        }

        // Without a tag, the fragment's class name becomes the back stack entry name, which
        // popFragment(toTag) can pop back to.
        if (tag == null) {
            tag = fragment.getClass().getName();
        }
        // Each opened fragment replaces the content of the main container and adds a back stack
        // entry.
        ta.replace(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.main_fragment_container, fragment)
                .addToBackStack(tag)
                .commit();
    }

    public void removeMapListener(MapFragment.MapEventListener listener) {
        mapListeners.remove(listener);
    }

    @Override
    public void popFragment(String toTag) {
        if (!FragmentStateKt.isActivityUsable(this)) {
            return;
        }

        // popBackStackImmediate puts the new top fragment in place before onBackStackPopped is
        // called. With a tag and flag 0, entries above the most recent entry of that name are
        // popped, and that entry stays.
        int stackSize = getSupportFragmentManager().getBackStackEntryCount();
        if (stackSize >= 1) {
            // close current action mode if we have one
            finishActionMode();

            // close map in fullscreen
            setMapFullscreen(false);

            if (toTag != null) {
                getSupportFragmentManager().popBackStackImmediate(toTag, 0);
            } else {
                getSupportFragmentManager().popBackStackImmediate();
            }

            AppFragment fragmentInstance = getCurrentFragment();
            if (fragmentInstance != null) {
                fragmentInstance.onBackStackPopped();
            }
        }
    }

    @Override
    public void closeActivity() {
        // Clears the whole fragment back stack while the activity can still take transactions,
        // then finishes in every case.
        finishActionMode();
        if (FragmentStateKt.isActivityUsable(this)) {
            int stackSize = getSupportFragmentManager().getBackStackEntryCount();
            if (stackSize > 0) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        finish();
    }

    @Override
    public AppFragment getCurrentFragment() {
        // Null before onCreate creates the adapter.
        return mFragmentAdapter != null ? mFragmentAdapter.getCurrentFragment() : null;
    }

    @Override
    public boolean openLoginSource(LoginSource source) {
        return openLoginSourceWithIntent(source, null);
    }

    @Override
    public boolean openLoginSourceWithIntent(LoginSource source, Intent intent) {
        return mFragmentAdapter.open(source, intent);
    }

    @Override
    public LoginSource getLoginSource() {
        // Returns the destination selected before the latest bottom-bar selection, not the current
        // one.
        return previousBottomBarItem;
    }

    @Override
    public void refreshMap() {
        mMapFragment.refreshMap();
    }

    @Override
    public void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START, true);
    }

    @Override
    public boolean hasLoginSource(LoginSource source) {
        return mFragmentAdapter.findMenuItem(source) != null;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Stored so later navigation can end it through finishActionMode.
        actionMode = startSupportActionMode(callback);
        return actionMode;
    }

    @Override
    public void showDialog(androidx.fragment.app.DialogFragment dialog, String tag) {
        // Dialogs are shown through the current fragment; with none, the dialog is not shown.
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.showDialog(dialog, tag);
        }
    }

    public void addMapListener(MapFragment.MapEventListener listener) {
        // A repeated registration is ignored, so no listener receives the same event twice.
        if (!mapListeners.contains(listener)) {
            mapListeners.add(listener);
        }
    }

    /**
     * Counts this launch, then runs only the first branch that applies. When showAppStartDialogs
     * is false, as after the login dialog, the last two branches (rating, and paywall or end of
     * subscription) are excluded.
     */
    public final void showStartupDialogs(boolean showAppStartDialogs) {
        // Startup dialogs in sequential order:
        // tutorial wizard, survey, onboarding, rating, paywall / end of subscription

        LaunchCounter appStartCounter = new LaunchCounter(getApplicationContext());
        appStartCounter.countLaunch();
        if (appStartCounter.shouldShow("tutorial_wizard_dialog")) {
            AppFragment currentFragment = getCurrentFragment();
            List<DialogConfig.ContentRightsArgs> pageArgs = new ArrayList<>();
            // The wizard always starts with the maps page; the route planner, track recorder and
            // navigation pages are added only when their features are enabled.
            pageArgs.add(new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.WIZARD_MAPS));

            if (getResources().getBoolean(R.bool.route_planner__enabled)) {
                pageArgs.add(new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.WIZARD_PAGE2));
            }
            if (getResources().getBoolean(R.bool.track_recorder__enabled)) {
                pageArgs.add(new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.WIZARD_PAGE3));
            }
            if (NavigationFeature.isEnabled(getApplicationContext())) {
                pageArgs.add(new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.NAVIGATION_TUTORIAL_PAGE_3));
            }

            User user = UserLiveData.Companion.getInstance(getApplication()).getValue();
            // The last page gets the finishing action. For no user or a non-pro user, while the
            // paywall is available, a pro page is appended and ends with BECOME_PRO; otherwise the
            // last existing page ends with CLOSE. Example: all features on and a pro user gives
            // four pages, the navigation page ending with CLOSE. The list always holds the maps
            // page, so the removal has an element to take.
            if (PaywallAvailability.isAvailable(this) &&
                    (user == null || user.getMembership() == null || !user.getMembership().isProUser())) {
                pageArgs.add(new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.WIZARD_PAGE5));

                // Become pro button
                DialogConfig.ContentRightsArgs lastPage = pageArgs.remove(pageArgs.size() - 1);
                pageArgs.add(new DialogConfig.ContentRightsArgs(lastPage.getPage(), DialogConfig.Action.BECOME_PRO));
            } else {
                // Close button
                DialogConfig.ContentRightsArgs lastPage = pageArgs.remove(pageArgs.size() - 1);
                pageArgs.add(new DialogConfig.ContentRightsArgs(lastPage.getPage(), DialogConfig.Action.CLOSE));
            }

            showDialog(KnowledgePageSliderDialogFragment.newInstance(pageArgs), "tag_tutorial_wizard_dialog");
            appStartCounter.markShown("tutorial_wizard_dialog");
        } else if (appStartCounter.isSurveyDue(getApplicationContext())) {
            // Survey
            int surveyId = ResourceLookup.getIdentifier(getApplicationContext(), "survey__url", "string");
            int surveyIcon = ResourceLookup.getIdentifier(getApplicationContext(), "survey__header", "drawable");
            if (surveyId != 0 && getString(surveyId) != null) {
                final Bundle bundle = new Bundle();
                bundle.putString("url", getString(surveyId));

                KnowledgePageSnippet.Builder snippetBuilder = new KnowledgePageSnippet.Builder()
                        .title(getString(R.string.popup_survey_title))
                        .teaserTitle(getString(R.string.popup_survey_title))
                        .teaserText(getString(R.string.popup_survey_text));

                if (surveyIcon != 0) {
                    snippetBuilder.teaserImage(IdObject.builder()
                            .id(ResourceLookup.getResourceUri(getApplicationContext(), surveyIcon))
                            .build());
                }

                AppFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    // Opened through the current fragment as a manual page with the OPEN_SURVEY
                    // action and the URL in its bundle; without a current fragment the survey is
                    // not opened.
                    OoiNavigation.openPage(
                            fragment,
                            new DialogConfig.ContentRightsArgs(
                                    OoiNavigation.HelpPage.MANUAL,
                                    DialogConfig.Action.OPEN_SURVEY,
                                    null,
                                    bundle,
                                    snippetBuilder.build()
                            )
                    );
                }
            }


        } else if (OnboardingFragment.shouldShow(getApplicationContext())) {
            // Onboarding
            BaseFragment fragment = getCurrentFragment();
            if (fragment != null) {
                // Onboarding is pushed with its class name as the back stack tag, and only when a
                // current fragment exists.
                openFragmentWithTag(
                        OnboardingFragment.newInstance(),
                        OnboardingFragment.class.getName(), null, null
                );
            }
        } else if (StartupChecks.shouldAskForRating(getApplication()) && showAppStartDialogs) {
            // Ask for rating
            openFragment(RatingFragment.newInstance(), null);
        } else if (showAppStartDialogs) {
            // Paywall / end of subscription dialog
            checkPurchaseOnStart();
        }
    }

    /**
     * Runs when the splash screen dialog reports that it closed. A registration deferred by
     * showRegistrationScreen is resumed and takes the place of the startup dialogs for this close.
     * Otherwise non-DMS apps notify the map and show the startup dialogs with every branch
     * allowed.
     */
    public final EventReceiver tutorialListener = new EventReceiver() {
        @Override
        public void onClosed() {
            if (forceRegistrationPending) {
                startRegistrationFlow();
            } else {
                // DMS app has a separate onboarding
                if (getResources().getBoolean(R.bool.dms__enabled)) {
                    return;
                }

                mMapFragment.withMapInteraction(MapBoxFragment.MapInteraction::onSplashScreenClosed);

                // show the other in app startup dialogs
                showStartupDialogs(true);
            }
        }
    };

    /**
     * Runs when the login dialog reports that it closed. Non-DMS apps notify the map and continue
     * with the startup dialogs, without the rating and paywall branches.
     */
    public final EventReceiver tutorialDismissListener = new EventReceiver() {
        @Override
        public void onClosed() {
            // DMS app has a separate onboarding
            if (getResources().getBoolean(R.bool.dms__enabled)) {
                return;
            }

            mMapFragment.withMapInteraction(MapBoxFragment.MapInteraction::onLoginDialogClosed);

            // show the other in app startup dialogs
            showStartupDialogs(false);
        }
    };
}
