/*
 * Builds the account, app, storage, developer and info settings lists from one preference XML,
 * with each instance showing only the subtree named by its root key. onCreatePreferences hides or
 * removes entries and wires click and change listeners to the handlers below. Those handlers open
 * pages or show dialogs through the parent SettingsFragment, or write settings into the SDK sync
 * repository and loggers. A LifecycleHolder, driven by hand from the fragment's view callbacks,
 * scopes the user LiveData observer and the cache-progress receiver to the view. onChanged
 * reshapes the account entries whenever the user value changes, and several handlers chain
 * asynchronous SDK calls and react in their callbacks.
 */
package com.zendelix.showcase.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentKt;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import app.ui.BuddyBeaconSettingsFragment;
import accountsettings.ConnectedAccountsFragment;
import app.ui.LanguageRegionFragment;
import accountsettings.NotificationSettingsFragment;
import accountsettings.PrivacySettingsFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.mapbox.mapboxsdk.storage.FileSource;
import com.zendelix.navigation.R;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.OA;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.api.sync.SyncUtils;
import com.zendelix.sdk.api.util.DeviceStatistic;
import com.zendelix.sdk.logging.FileLogger;
import com.zendelix.sdk.logging.Logger;
import com.zendelix.sdk.logging.StackedLogger;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.sdk.objects.ooi.verbose.User;
import com.zendelix.showcase.IntentFactory;
import com.zendelix.showcase.OAApplication;
import com.zendelix.showcase.framework.AppFragment;
import com.zendelix.showcase.framework.BaseFragment;
import com.zendelix.showcase.framework.views.LoadingStateView;
import com.zendelix.showcase.modules.ChangePasswordFragment;
import com.zendelix.showcase.modules.OfflineMapsFragment;
import com.zendelix.showcase.modules.ProBenefitsFragment;
import com.zendelix.showcase.offline.MapDownloadTask;
import com.zendelix.showcase.offline.PackDatabaseService;

import core.AbTestingTokens;
import deeplink.AppFeatureSet;
import core.DebugCrash;
import core.PushMessaging;

import dialogs.AlertDialogBuilder;
import dialogs.AlertDialogData;

import hints.HintStore;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import licenses.NoticesDialog;

import logout.LogoutFragment;

import app.navigation.LoginSource;
import app.navigation.OoiNavigation;

import paywall.PaywallAvailability;

import receivers.PackDatabaseReceiver;

import storage.PhotoStorage;

import text.LocalizedText;

import utils.AppSettings;

import app.viewmodel.UserViewModel2;

/**
 * Also acts as the observer of the view model's user LiveData, registered in onActivityCreated. A
 * null user takes the signed-out path in onChanged, and any other value takes the signed-in path.
 */
public class PreferenceFragment extends PreferenceFragmentCompat implements Observer<User> {

    /**
     * The list view built by the superclass, kept so setLoading can hide it behind the overlay;
     * null until onCreateView has run.
     */
    public View contentView;
    /**
     * Centered overlay stacked above the list in the same FrameLayout; setLoading switches it
     * between BUSY and IDLE.
     */
    public LoadingStateView loadingView;

    /**
     * Non-null only between a show and the next hide in showCacheProgress, which lets repeated
     * start broadcasts reuse the snackbar already on screen.
     */
    public Snackbar snackbar;
    /**
     * Created in onCreate and scoped to this fragment. Its user LiveData drives onChanged and is
     * one of the two logged-in checks for the debug user token.
     */
    public UserViewModel2 viewModel;

    /**
     * Replaced in onDestroyView, because a LifecycleRegistry that has reached DESTROYED cannot
     * move back to CREATED; a recreated view therefore gets a fresh owner, and its observers start
     * from scratch.
     */
    public LifecycleHolder lifecycleOwner = new LifecycleHolder();

    /**
     * A single instance per fragment, so the same receiver object is registered and unregistered
     * each time the view lifecycle resumes and pauses.
     */
    public final PackDatabaseObserver packDatabaseObserver = new PackDatabaseObserver();

    /**
     * Lifecycle that follows the view rather than the fragment. The fragment's callbacks push
     * events into the registry by hand, from ON_CREATE in onViewCreated to ON_DESTROY in
     * onDestroyView.
     */
    public static class LifecycleHolder implements LifecycleOwner {
        public final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public LifecycleRegistry getLifecycle() {
            return registry;
        }
    }

    /**
     * Returns the parent's navigator, or null when there is no parent. The parent must be a
     * SettingsFragment, or the cast throws ClassCastException.
     */
    public final BaseFragment.FragmentActionHandler getFragmentCallback() {
        SettingsFragment fragment = (SettingsFragment) getCallbackFragment();
        return fragment != null ? fragment.getNavigator() : null;
    }

    /**
     * Show an app dialog for this fragment.
     *
     * @param alertDialogData the dialog to show
     * @param tag             the tag for this dialog
     */
    public final void showDialog(AlertDialogData alertDialogData, String tag) {
        // With no parent the dialog is dropped without feedback. The tag is passed on unchanged,
        // so each caller's tag names its own dialog.
        SettingsFragment fragment = (SettingsFragment) getCallbackFragment();
        if (fragment != null) {
            fragment.showDialog(alertDialogData, tag);
        }
    }

    /**
     * Open an app fragment for this preference screen.
     *
     * @param fragment the fragment to add
     */
    public final void openPage(AppFragment fragment) {
        // Pages open through the navigator with a null second argument; nothing happens when no
        // navigator is available.
        BaseFragment.FragmentActionHandler callback = getFragmentCallback();
        if (callback != null) {
            callback.openFragment(fragment, null);
        }
    }

    /**
     * Keys of the screens which observe the user.
     */
    public final Set<String> getRootScreenKeys() {
        // Built anew from string resources on every call. Only lists whose root key is in this set
        // show the overlay and observe the user in onActivityCreated.
        Set<String> keys = new HashSet<>();
        keys.add(getString(R.string.preference_key_root_screen));
        keys.add(getString(R.string.preference_key_account_membership_screen));
        keys.add(getString(R.string.preference_key_account_change_password));
        keys.add(getString(R.string.preference_key_account_notifications));
        keys.add(getString(R.string.preference_key_app_general_screen));
        keys.add(getString(R.string.preference_key_app_options));
        keys.add(getString(R.string.preference_key_app_developer_mode_screen));

        return keys;
    }

    /**
     * PreferenceFragmentCompat asks its callback fragment to handle requests such as starting
     * nested screens or fragments; returning the parent routes these to the enclosing settings
     * fragment.
     */
    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }

    /**
     * Hands out the view-scoped holder rather than the fragment itself, so LiveData observation
     * ends when the view is destroyed, not when the fragment is.
     */
    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /**
     * Runs after onViewCreated, so the holder is already CREATED here; observers added now receive
     * START and RESUME together with the fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Observe changes to user login status to enable or disable the debug user token, or
        // to toggle the sign-in and logout option and information
        if (getRootScreenKeys().contains(getPreferenceScreen().getKey())) {
            // The overlay stays up until the first user value reaches onChanged, which clears it
            // unless a logout is still running.
            setLoading(true);
            viewModel.getUser().observe(getLifecycleOwner(), this);
        }

        // Only the storage screen listens for pack broadcasts. Adding the observer to the holder
        // makes its ON_RESUME and ON_PAUSE methods register and unregister the receiver.
        if (getString(R.string.preference_key_app_storage_screen).equals(getPreferenceScreen().getKey())) {
            getLifecycleOwner().getLifecycle().addObserver(packDatabaseObserver);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is the store owner, so each settings list instance gets its own
        // UserViewModel2.
        viewModel = new ViewModelProvider(this).get(UserViewModel2.class);

        // Registered only when there is a parent. The fragment-ktx extension ties the listener to
        // the parent fragment, and onProfileDeleted starts the logout when a deletion result
        // arrives under this request key.
        if (getParentFragment() != null) {
            // Observe whether the profile has been deleted to start the logout
            FragmentKt.setFragmentResultListener(getParentFragment(), "profile_deletion_module_fragment_profile_deleted",
                    (requestKey, result) -> onProfileDeleted(requestKey, result));
        }
    }

    /**
     * Every block below looks up its preference by key and does nothing when the current root
     * key's subtree lacks it. That lets the same method serve every screen in the XML.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(de.alpstein.alpregio.HochschwarzwaldAndroid.R.xml.preferences, rootKey);

        // Hide all account preferences until the user is known
        PreferenceCategory accountCategory = (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.preference_key_account_category));
        // Every child starts hidden, so no account entry shows before onChanged has decided which
        // entries fit the current user.
        if (accountCategory != null) {
            for (int index = 0; index < accountCategory.getPreferenceCount(); index++) {
                accountCategory.getPreference(index).setVisible(false);
            }

            // With the feature flag off, the buddy beacon entry is removed from the category
            // outright, so the lookup in onChanged finds null and skips its listener.
            if (!getResources().getBoolean(R.bool.buddy_beacon__enabled)) {
                Preference buddy = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_buddybeacon_screen));
                accountCategory.removePreference(buddy);
            }
        }

        // Saving images to storage
        {
            // The SwitchPreference cast only checks the type; the listener is set on the base
            // Preference.
            Preference preference = (SwitchPreference) getPreferenceManager().findPreference(getString(R.string.preference_key_app_general_save_images_to_storage));

            if (preference != null) {
                // The handler always accepts the new value and then refreshes the photo directory
                // hint.
                preference.setOnPreferenceChangeListener(((Preference.OnPreferenceChangeListener) (pref, newValue) -> onSaveImagesChanged(pref, newValue)));
            }

            // Fills the hint's summary once at setup, so the directory shows before any change.
            updateCacheLocation();
        }

        // Mobile data sync setting
        {
            // Each change is mirrored into the SDK repository setting for syncing images over
            // mobile data.
            Preference preference = (SwitchPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_general_mobile_data_sync_images));

            if (preference != null) {
                preference.setOnPreferenceChangeListener((pref, newValue) -> onMobileDataSyncChanged(pref, newValue));
            }
        }

        // Reset hidden dialogs
        {
            // A click resets the stored state of dialogs, hints and tips in four separate stores.
            Preference preference = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_general_reset_dialogs));

            if (preference != null) {
                preference.setOnPreferenceClickListener(pref -> resetDialogs(pref));
            }
        }

        // Reset/resync all data
        {
            // A click only asks for confirmation, through a dialog tagged reset_sync.
            Preference preference = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_general_resync));

            if (preference != null) {
                preference.setOnPreferenceClickListener(pref -> confirmResync(pref));
            }
        }

        // Clear map cache
        {
            // A click starts the pack database service; PackDatabaseObserver reports progress and
            // result.
            Preference preference = findPreference(getString(R.string.preference_key_app_storage_clear_map_cache));
            if (preference != null) {
                preference.setOnPreferenceClickListener(pref -> clearMapCache(pref));
            }
        }

        // Enable SyncDebug when preference activate_sync_debug is set
        {
            // The sync debug entries stay visible only while the switch is stored as on. Hiding
            // needs both entries on this screen; when one is missing, nothing is hidden.
            SwitchPreference activateSyncDebug = (SwitchPreference) findPreference(getString(R.string.preference_key_app_general_activate_sync_debug));
            Preference showLastSyncLog = findPreference(getString(R.string.preference_key_app_general_show_sync_debug));

            if (activateSyncDebug != null) {
                if (!activateSyncDebug.isChecked()) {
                    if (showLastSyncLog != null) {
                        activateSyncDebug.setVisible(false);
                        showLastSyncLog.setVisible(false);
                    }
                }

                // Each toggle is written to the repository as WRITE_SYNC_LOG_TO_FILE;
                // deleteSyncLogs reads that same setting in onDestroy.
                activateSyncDebug.setOnPreferenceChangeListener((pref, newValue) -> onSyncDebugChanged(pref, newValue));
            }

            if (showLastSyncLog != null) {
                showLastSyncLog.setOnPreferenceClickListener(pref -> shareSyncLog(pref));
            }
        }

        // Write Support SDK logs to File, when preference activate_support_debug is set
        {
            // Same pattern as the sync debug entries, but the parent group is hidden too, so no
            // empty category header remains.
            SwitchPreference activateSupportDebug = (SwitchPreference) findPreference(getString(R.string.preference_key_app_general_activate_support_debug));
            Preference showSupportLog = findPreference(getString(R.string.preference_key_app_general_show_support_debug));

            if (activateSupportDebug != null) {
                if (!activateSupportDebug.isChecked()) {
                    if (showSupportLog != null) {
                        activateSupportDebug.setVisible(false);
                        showSupportLog.setVisible(false);
                        Preference dialogsCategory = activateSupportDebug.getParent();

                        if (dialogsCategory != null) {
                            dialogsCategory.setVisible(false);
                        }
                    }
                }

                // Each toggle is applied directly to the non-confidential file loggers of the
                // shared SDK configuration.
                activateSupportDebug.setOnPreferenceChangeListener((pref, newValue) -> onSupportDebugChanged(pref, newValue));
            }

            if (showSupportLog != null) {
                showSupportLog.setOnPreferenceClickListener(pref -> shareSupportLog(pref));
            }
        }

        // Write GPS coordinates to Files, when preference activate_tracking_gps_debugging_enabled is set
        {
            // With the switch off, its whole parent group is hidden. Only when the switch has no
            // parent are the switch and the export entry hidden one by one. With the switch on,
            // nothing changes.
            SwitchPreference activateGpsDebugging = (SwitchPreference) findPreference(getString(R.string.preference_key_app_tracking_gps_debugging_enabled));
            Preference exportGpsTracks = findPreference(getString(R.string.preference_key_app_tracking_recorded_gps_csv));

            if (activateGpsDebugging != null) {
                // Visibility is only set inside the unchecked branch, so every setVisible call
                // below passes false.
                boolean activated = activateGpsDebugging.isChecked();
                if (!activated) {
                    Preference trackingCategory = activateGpsDebugging.getParent();
                    if (trackingCategory != null) {
                        trackingCategory.setVisible(activated);
                    } else {
                        activateGpsDebugging.setVisible(activated);
                        if (exportGpsTracks != null) {
                            exportGpsTracks.setVisible(activated);
                        }
                    }
                }
            }

            // The export entry gets its click listener whether or not it is visible.
            if (exportGpsTracks != null) {
                exportGpsTracks.setOnPreferenceClickListener(pref -> exportRecordedGpsLogs(pref));
            }
        }

        // Offline content
        {
            Preference preference = findPreference(getString(R.string.preference_key_app_storage_offline_content));
            if (preference != null) {
                preference.setOnPreferenceClickListener(pref -> openOfflineContent(pref));
            }
        }

        // Change password
        {
            Preference preference = findPreference(getString(R.string.preference_key_account_change_password));
            if (preference != null) {
                preference.setOnPreferenceClickListener(pref -> openChangePassword(pref));
            }
        }

        // Offline maps
        {
            Preference preference = findPreference(getString(R.string.preference_key_app_storage_offline_maps));
            if (preference != null) {
                preference.setOnPreferenceClickListener(pref -> openOfflineMaps(pref));
            }
        }

        // Developer mode, shown only if the developer mode is enabled
        {
            // A null feature set hides the developer screen, just like developer mode being off.
            Preference preference = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_mode_screen));

            if (preference != null) {
                AppFeatureSet appFeatureSet = OAApplication.getFeatureSet(getContext());
                preference.setVisible(appFeatureSet != null && appFeatureSet.isDeveloperMode());
            }
        }

        // Device statistics
        {
            // A click builds the statistics text and shows it in a dialog.
            Preference deviceStatistics = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_show_device_statistics));

            if (deviceStatistics != null) {
                deviceStatistics.setOnPreferenceClickListener(pref -> showDeviceStatistics(pref));
            }
        }

        // Writing, priority and sending of the debugging log
        {
            // Preference whether to write a log
            CheckBoxPreference writeLog = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_write_log));
            // Preference which level of log should be written
            ListPreference logPriority = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_log_priority));
            // Preference to send log as file
            Preference sendLog = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_send_log));

            if (writeLog != null) {
                // The initial enabled state of the priority and send-log entries comes from the
                // app feature set, not from the checkbox's stored value. Later toggles follow the
                // checkbox's new value through onLogEnabledChanged.
                boolean appDebuggingEnabled = AppFeatureSet.isLogWritingEnabled();
                if (logPriority != null) {
                    logPriority.setEnabled(appDebuggingEnabled);
                }
                if (sendLog != null) {
                    sendLog.setEnabled(appDebuggingEnabled);
                }

                // Both targets are captured even when null; onLogEnabledChanged null-checks each
                // one.
                writeLog.setOnPreferenceChangeListener((pref, newValue) -> onLogEnabledChanged(logPriority, sendLog, pref, newValue));
            }

            // The summary tracks the label of the selected priority.
            if (logPriority != null) {
                bindPreferenceSummary(logPriority);
            }

            if (sendLog != null) {
                // Start sending debugging log if available
                sendLog.setOnPreferenceClickListener(pref -> shareLogFiles(pref));

                // Delete-log is wired only when the send-log entry exists on this screen.
                Preference deleteLog = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_delete_log));
                if (deleteLog != null) {
                    deleteLog.setOnPreferenceClickListener(pref -> deleteLogFiles(pref));
                }
            }
        }

        // Options for force to split screen on bigger devices or suppress split screen on small device
        {
            // The resource tells whether this device uses split screen. Only the option that would
            // change that default stays visible: suppress on split-screen devices and force on the
            // others.
            boolean isTablet = getResources().getBoolean(de.alpstein.alpregio.HochschwarzwaldAndroid.R.bool.use_split_screen);

            // force to split screen settings
            Preference forceSplitScreen = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_force_split_screen));
            if (forceSplitScreen != null && isTablet) {
                forceSplitScreen.setVisible(false);
            }

            Preference suppressSplitScreen = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_suppress_split_screen));
            if (suppressSplitScreen != null && !isTablet) {
                suppressSplitScreen.setVisible(false);
            }
        }

        // Setup the options for the offline directory change
        {
            // Developer choice of the directory that holds the map resource cache, listing the
            // app's internal and external files directories.
            ListPreference offlineDirectory = (ListPreference) findPreference(getString(R.string.preference_key_app_developer_offline_directory));

            if (offlineDirectory != null) {
                // The summary starts as the current cache path; applyChangeListener below replaces
                // it with the label for the stored value.
                offlineDirectory.setSummary(FileSource.getResourcesCachePath(requireContext()));

                // Collect the directories of the given context
                Map<String, File> directories = new LinkedHashMap<>();
                // LinkedHashMap keeps insertion order, so the internal directory is listed first.
                directories.put("Internal", requireContext().getFilesDir());

                // getExternalFilesDirs may return null elements for volumes that aren't available;
                // the loop below skips entries whose file is null.
                File[] filesDirs = requireContext().getExternalFilesDirs(null);
                if (filesDirs != null && filesDirs.length > 0) {
                    for (File dir : filesDirs) {
                        directories.put("External", dir);
                    }
                }

                List<String> entries = new ArrayList<>();
                List<String> entryValues = new ArrayList<>();

                // Each entry shows the label, a colon and the path, while the entry value holds
                // only the absolute path; that path is what gets stored and what
                // onOfflineDirectoryChanged receives.
                for (Map.Entry<String, File> entry : directories.entrySet()) {
                    if (entry != null && entry.getValue() != null) {
                        entries.add(entry.getKey().concat(": ").concat(entry.getValue().getAbsolutePath()));
                        entryValues.add(entry.getValue().getAbsolutePath());
                    }
                }

                // ListPreference takes CharSequence arrays, so both lists are copied into arrays
                // here.
                offlineDirectory.setEntries(entries.toArray(new CharSequence[0]));
                offlineDirectory.setEntryValues(entryValues.toArray(new CharSequence[0]));

                // applyChangeListener calls the wrapped listener once at once with the stored
                // value, so onOfflineDirectoryChanged also runs during setup.
                applyChangeListener(offlineDirectory, (pref, newValue) -> onOfflineDirectoryChanged(offlineDirectory, pref, newValue));
            }
        }

        // Setup the options for ApiServer (API endpoint)
        {
            // The list chooses the server, and the edit entry holds a custom hostname; both must
            // be present for either to be set up.
            ListPreference apiServerList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_api_server));
            EditTextPreference apiServerEdit = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_api_server_other_hostname));

            if (apiServerList != null && apiServerEdit != null) {
                // The edit keeps this summary listener, because setupApiServer sets a listener
                // only on the list; setupApiServer then sets the edit's starting summary to the
                // host of the chosen server.
                bindPreferenceSummary(apiServerEdit);
                setupApiServer(apiServerList, apiServerEdit);
            }
        }

        // Information about API server
        {
            // A click opens a page showing the configured API server's info.
            ButtonPreference currentServerInfo = (ButtonPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_api_server_info));

            if (currentServerInfo != null) {
                currentServerInfo.setOnPreferenceClickListener(pref -> showServerInfo(currentServerInfo, pref));
            }
        }

        // Set alternative user bearer token (auth token) for debug mode
        {
            // Runs again from onChanged, so the entry reacts to the signed-in state once the user
            // is known.
            EditTextPreference debugUserToken = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_api_debug_user_token));

            if (debugUserToken != null) {
                setupDebugUserToken(debugUserToken);
            }
        }

        // Setup the options for NavigationServer (custom hostname)
        {
            // bindPreferenceSummary sets the list's first summary, then setupNavigationServer
            // overrides it and replaces the change listener with its own.
            ListPreference navigationServerList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_navigation_server));
            EditTextPreference navigationServerEdit = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_navigation_server_other_hostname));

            if (navigationServerList != null && navigationServerEdit != null) {
                bindPreferenceSummary(navigationServerList);
                setupNavigationServer(navigationServerList, navigationServerEdit);
            }
        }

        // Add a "Help me Chuck" preference (if applicable)
        {
            // Free-text command field handled by onHelpMeChuckChanged; its text is never stored.
            EditTextPreference helpMeChuck = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_help_me_chuck));

            if (helpMeChuck != null) {
                setupHelpMeChuck(helpMeChuck);
            }
        }

        // Additional push token setting
        {
            // Set up only when push messaging is supported; the token arrives asynchronously.
            EditTextPreference pushToken = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_push_token));

            if (pushToken != null && PushMessaging.isSupported(requireContext())) {
                setupPushToken(pushToken);
            }
        }

        // Optional display the current firebase A/B testing token
        {
            // The A/B testing token is gated by the same push support check.
            EditTextPreference firebaseToken = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_firebase_ab_testing_token));

            if (firebaseToken != null && PushMessaging.isSupported(requireContext())) {
                setupFirebaseToken(firebaseToken);
            }
        }

        // Setup the options for custom map view FPS
        {
            // FPS and map theme lists only mirror their selected labels as summaries.
            ListPreference preferenceCustomMapViewFps = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_custom_map_view_fps));

            if (preferenceCustomMapViewFps != null) {
                bindPreferenceSummary(preferenceCustomMapViewFps);
            }
        }

        // Setup the options for different map themes
        {
            ListPreference preferenceMapTheme = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_map_theme));

            if (preferenceMapTheme != null) {
                bindPreferenceSummary(preferenceMapTheme);
            }
        }

        // App permissions, opens the system app details settings
        {
            // A click opens the system's app details screen for this package.
            Preference preference = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_permissions));
            if (preference != null) {
                preference.setOnPreferenceClickListener(pref -> openAppPermissions(pref));
            }
        }

        // Version information, the version is shown as summary
        {
            // The version string is the summary, and a click shows the longer support info in a
            // dialog.
            Preference preference = getPreferenceScreen().findPreference(getString(R.string.preference_key_info_version));

            if (preference != null) {
                preference.setSummary(AppVersionInfo.getVersion());
                preference.setOnPreferenceClickListener(pref -> showVersionInfo(pref));
            }
        }

        // Open library licenses
        {
            // A click shows the bundled licence notices.
            Preference preference = getPreferenceScreen().findPreference(getString(R.string.preference_key_info_licenses));

            if (preference != null) {
                preference.setOnPreferenceClickListener(pref -> showLicenses(pref));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the list container; it is kept in contentView so setLoading can
        // hide it.
        this.contentView = super.onCreateView(inflater, container, savedInstanceState);

        // The wrapper stacks the list and the overlay. It is the view this fragment returns, so
        // getView() later yields the wrapper, which showCacheProgress uses as the snackbar anchor.
        FrameLayout frameLayout = new FrameLayout(requireContext());
        frameLayout.addView(contentView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // WRAP_CONTENT with CENTER gravity centers the indicator over the full-size list.
        this.loadingView = new LoadingStateView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        frameLayout.addView(loadingView, layoutParams);

        // Zero durations make the visibility changes from onChanged take effect at once, so
        // entries don't animate in after the overlay goes away.
        if (getListView().getItemAnimator() != null) {
            getListView().getItemAnimator().setAddDuration(0);
            getListView().getItemAnimator().setChangeDuration(0);
            getListView().getItemAnimator().setRemoveDuration(0);
            getListView().getItemAnimator().setMoveDuration(0);
        }

        // Returns the wrapper, not the list, as the fragment's view.
        return frameLayout;
    }

    /**
     * Runs before super, while the fragment is still attached and requireContext works. Both calls
     * delete only when their debug setting is off.
     */
    @Override
    public void onDestroy() {
        deleteSyncLogs();
        deleteGpsTracks();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // ON_DESTROY is sent before the holder is replaced, so the LiveData observer and the pack
        // observer are detached from the old owner.
        this.lifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        this.lifecycleOwner = new LifecycleHolder();

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Downward events go out before super and upward ones after it, so the holder never
        // reports a state the fragment has not reached.
        this.lifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // RESUME reaches the pack observer here, which then registers its receiver.
        this.lifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();

        // STARTED lets the user LiveData deliver its current value to onChanged.
        this.lifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    public void onStop() {
        this.lifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_STOP);

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ON_CREATE is sent only once the view exists, just before onActivityCreated adds the
        // observers.
        this.lifecycleOwner.getLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    /**
     * Runs with the current user when observation starts and again on each later change.
     */
    @Override
    public void onChanged(User user) {
        // Keep the loading view visible while the logout fragment is present (the settings
        // screen that holds this list adds it beside the list)
        setLoading(getParentFragmentManager().findFragmentByTag("logout_fragment") != null);

        // Any of these may be null, depending on which subtree this list shows. The account
        // category branch takes precedence, and the sign-in category branch runs only without it.
        PreferenceCategory accountCategory = (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.preference_key_account_category));
        PreferenceCategory applicationCategory = (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_category));
        ButtonPreference signOut = (ButtonPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_account_sign_out));
        MultilinePreferenceCategory signInCategory = (MultilinePreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.preference_key_account_sign_in_category));

        // Used to tell the sign-in entry apart from all other account entries.
        String signInKey = getString(R.string.preference_key_account_sign_in);
        String emailString;

        if (accountCategory != null) {
            if (user == null) {
                // Signed out: only the sign-in entry stays visible. Every child needs a key, or
                // equals throws NullPointerException.
                for (int index = 0; index < accountCategory.getPreferenceCount(); index++) {
                    Preference preference = accountCategory.getPreference(index);
                    preference.setVisible(preference.getKey().equals(signInKey));
                }

                ButtonPreference signIn = (ButtonPreference) accountCategory.findPreference(getString(R.string.preference_key_account_sign_in));
                signIn.setVisible(true);
                // Not selectable, so the row itself does not react; only the button's click
                // listener opens the login.
                signIn.setSelectable(false);
                signIn.setClickListener(view -> openCommunity(view));

                // The app-level language entry is wired only while signed out; when signed in it
                // is hidden, and the account entry is used instead.
                Preference languageRegion = applicationCategory.findPreference(getString(R.string.preference_key_app_language_region));

                if (languageRegion != null) {
                    languageRegion.setOnPreferenceClickListener(pref -> openLanguageRegion(pref));
                }

            } else {
                // Signed in: every child except sign-in becomes visible, then the entries below
                // adjust their own visibility and listeners.
                for (int index = 0; index < accountCategory.getPreferenceCount(); index++) {
                    Preference preference = accountCategory.getPreference(index);
                    preference.setVisible(!preference.getKey().equals(signInKey));
                }
                // The membership is only shown when the paywall is available
                Preference preference = accountCategory.findPreference(getString(R.string.preference_key_account_membership_screen));
                // This setting overrides the visibility that the loop just gave the membership
                // entry.
                preference.setVisible(PaywallAvailability.isAvailable(requireContext()));
                preference.setOnPreferenceClickListener(pref -> openMembership(pref));

                Preference accountLanguage = accountCategory.findPreference(getString(R.string.preference_key_account_language_region));
                if (accountLanguage != null) {
                    accountLanguage.setOnPreferenceClickListener(pref -> openAccountLanguage(pref));
                }

                // Hide the app language preference, the account one is used instead
                applicationCategory
                        .findPreference(getString(R.string.preference_key_app_language_region))
                        .setVisible(false);

                accountCategory
                        .findPreference(getString(R.string.preference_key_account_notifications))
                        .setOnPreferenceClickListener(pref -> openNotifications(pref));

                accountCategory
                        .findPreference(getString(R.string.preference_key_app_privacy_screen))
                        .setOnPreferenceClickListener(pref -> openPrivacy(pref));

                Preference buddybeacon = accountCategory.findPreference(getString(R.string.preference_key_app_buddybeacon_screen));
                if (buddybeacon != null) {
                    buddybeacon.setOnPreferenceClickListener(pref -> openBuddyBeacon(pref));
                }

                Preference connectedAccounts = accountCategory.findPreference(getString(R.string.preference_key_account_connected_accounts));
                if (connectedAccounts != null) {
                    // The connected accounts entry shows only when the user has at least one
                    // connected account.
                    if (user.getConnectedAccounts().isEmpty()) {
                        connectedAccounts.setVisible(false);
                    } else {
                        connectedAccounts.setVisible(true);
                        connectedAccounts.setOnPreferenceClickListener(pref -> openConnectedAccounts(pref));
                    }
                }
            }
        } else if (signInCategory != null) {
            // The summary holds a welcome line and the email, and a third line with the backend ID
            // when that ID is non-null and non-empty.
            if (user != null) {
                // Add the user mail to the category
                emailString = getString(R.string.salutation_welcome) + "\n" + user.getContact().getEmail();

                // Add the backend ID to the category too, if available
                String backendId = SyncUtils.getBackendId(user);
                if (backendId != null && !backendId.isEmpty()) {
                    emailString += "\n" + backendId;
                }

                signInCategory.setSummary(emailString);
            }


            // Sign-out and deletion are handled only on screens that contain the sign-out entry.
            if (signOut != null) {
                if (user != null) {
                    // Enable (optional) account deletion
                    ButtonPreference profileDeletion = (ButtonPreference) findPreference(getString(R.string.preference_key_account_delete));

                    // Deletion is enabled only when a navigator exists; its dialog is tagged
                    // delete_profile.
                    if (profileDeletion != null && getFragmentCallback() != null) {
                        profileDeletion.setEnabled(true);
                        profileDeletion.setClickListener(view -> showDeleteAccountDialog(view));
                    }

                    // Enable sign out
                    signOut.setEnabled(true);
                    signOut.setSelectable(false);
                    signOut.setClickListener(view -> showSignOutDialog(view));

                } else {
                    // Signed out on this screen: it is left through the navigator when one exists;
                    // otherwise the sign-out and deletion buttons are disabled.
                    if (getFragmentCallback() != null) {
                        getFragmentCallback().navigateBack();
                    } else {
                        // Disable sign-out
                        signOut.setEnabled(false);

                        // Disable (optional) account deletion
                        ButtonPreference profileDeletion = (ButtonPreference) findPreference(getString(R.string.preference_key_account_delete));

                        if (profileDeletion != null) {
                            profileDeletion.setEnabled(false);
                        }
                    }
                }
            }
        }

        // Enable or disable the debug user token, based on the user session
        EditTextPreference debugUserToken = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.preference_key_app_developer_api_debug_user_token));
        // Runs again on every user change, so the token entry's summary and enabled state follow
        // the new session.
        if (debugUserToken != null) {
            setupDebugUserToken(debugUserToken);
        }
    }

    /**
     * Static helper through which the inner observer's callbacks reach showCacheProgress.
     */
    private static void setCacheProgress(PreferenceFragment fragment, boolean active) {
        fragment.showCacheProgress(active);
    }

    /**
     * Observer class for the cache progress feedback.
     */
    public class PackDatabaseObserver extends PackDatabaseReceiver implements LifecycleObserver {

        /**
         * A start broadcast shows the progress snackbar.
         */
        @Override
        public void onCacheStarted() {
            setCacheProgress(PreferenceFragment.this, true);
        }

        /**
         * A null errorMessage counts as success; any message gives the generic error text, not the
         * message itself.
         */
        @Override
        public void onCacheResult(String errorMessage) {
            setCacheProgress(PreferenceFragment.this, false);

            // The broadcast may arrive after the fragment has detached; then no toast is shown.
            Context context = PreferenceFragment.this.getContext();
            if (context == null) {
                return;
            }

            Toast.makeText(context,
                    PreferenceFragment.this.getString(errorMessage == null ? R.string.cache_setting_cleared : R.string.unknown_error),
                    Toast.LENGTH_LONG).show();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void registerBroadcastReceiver() {
            // The service state is read on resume, so a packing run that started while paused
            // still shows progress, since its broadcasts were missed.
            setCacheProgress(PreferenceFragment.this, PackDatabaseService.isPackingActive());

            // Registered with LocalBroadcastManager using the receiver's own filter, and paired
            // with the unregister on ON_PAUSE.
            LocalBroadcastManager.getInstance(PreferenceFragment.this.requireContext()).registerReceiver(this, PackDatabaseReceiver.intentFilter());
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void unregisterBroadcastReceiver() {
            LocalBroadcastManager.getInstance(PreferenceFragment.this.requireContext()).unregisterReceiver(this);
        }
    }

    /**
     * getView() returns the wrapper FrameLayout, which anchors the snackbar; with no view, no
     * snackbar is made.
     */
    public final void showCacheProgress(boolean show) {
        if (show) {
            View viewById = getView();
            // A new snackbar is made only when none is showing, so repeated start broadcasts keep
            // a single one on screen.
            if (snackbar == null || !snackbar.isShown()) {
                if (viewById != null) {
                    snackbar = AppSettings.makeSnackbar(requireContext(), viewById, getString(R.string.cache_setting_progress), true, 0);
                    snackbar.show();
                }
            }
        } else {
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
            }
            // Cleared even when the snackbar had already been dismissed, so the next show builds a
            // fresh one.
            snackbar = null;
        }
    }

    /**
     * Update the (new) cache location and display it in the preferences.
     */
    public final void updateCacheLocation() {
        Preference preference = getPreferenceScreen().findPreference(getString(R.string.preference_key_app_general_save_images_to_storage_hint));

        if (preference != null) {

            // With a null directory the summary becomes empty; otherwise the localized hint text
            // takes the path as its argument.
            File path = PhotoStorage.getDirectory(this, false);
            String pathString = path != null
                    ? LocalizedText.create(requireContext(), R.string.settings_save_photo_android_hint).arg(path.getPath()).build()
                    : "";

            preference.setSummary(pathString);
        }
    }

    /**
     * Show the loading view instead of the preferences, or the other way round.
     */
    public void setLoading(boolean loading) {
        // Both views exist only after onCreateView; calls made before then are ignored.
        View contentView = this.contentView;
        if (contentView != null && loadingView != null) {
            if (loading) {
                contentView.setVisibility(View.INVISIBLE);
                loadingView.setState(LoadingStateView.State.BUSY);
            } else {
                contentView.setVisibility(View.VISIBLE);
                loadingView.setState(LoadingStateView.State.IDLE);
            }
        }
    }

    /**
     * Open the community login.
     */
    private void openCommunity(View view) {
        // The login is opened from the parent fragment with COMMUNITY as source; nothing happens
        // without a parent.
        SettingsFragment fragment = (SettingsFragment) getCallbackFragment();
        if (fragment != null) {
            OoiNavigation.showLogin(fragment, false, LoginSource.COMMUNITY);
        }
    }

    /**
     * Shows a yes/no dialog through the parent, tagged delete_profile.
     */
    private void showDeleteAccountDialog(View view) {
        showDialog(AlertDialogBuilder.builder()
                .message(getResources().getString(R.string.alert_delete_account))
                .positiveButton(getString(R.string.yes))
                .negativeButton(getString(R.string.no))
                .build(), "delete_profile");
    }

    /**
     * Shows a yes/no dialog through the parent, tagged logout_dialog.
     */
    private void showSignOutDialog(View view) {
        showDialog(AlertDialogBuilder.builder()
                .message(getResources().getString(R.string.alert_signout))
                .positiveButton(getString(R.string.yes))
                .negativeButton(getString(R.string.no))
                .build(), "logout_dialog");
    }

    /**
     * Open the membership page.
     */
    private boolean openMembership(Preference preference) {
        openPage(SubscriptionFragment.newInstance());
        // Returns false, unlike the other open handlers, so the Preference's own click handling
        // still runs after the page opens.
        return false;
    }

    /**
     * Open the language/region selection fragment.
     */
    private boolean openLanguageRegion(Preference preference) {
        // openLanguageRegion and openAccountLanguage open the same page; returning true marks the
        // click as handled.
        openPage(LanguageRegionFragment.newInstance());
        return true;
    }

    /**
     * Open the account specific language/region selection fragment.
     */
    private boolean openAccountLanguage(Preference preference) {
        openPage(LanguageRegionFragment.newInstance());
        return true;
    }

    /**
     * Open the notifications settings page.
     */
    private boolean openNotifications(Preference preference) {
        openPage(NotificationSettingsFragment.create());
        return true;
    }

    /**
     * Open the privacy settings page.
     */
    private boolean openPrivacy(Preference preference) {
        openPage(PrivacySettingsFragment.create());
        return true;
    }

    /**
     * Open the buddy beacon settings page.
     */
    private boolean openBuddyBeacon(Preference preference) {
        openPage(BuddyBeaconSettingsFragment.newInstance());
        return true;
    }

    /**
     * Open the connected accounts settings page.
     */
    private boolean openConnectedAccounts(Preference preference) {
        openPage(ConnectedAccountsFragment.create());
        return true;
    }

    /**
     * Open the change password page for the signed-in user's session.
     */
    private boolean openChangePassword(Preference preference) {
        // A new OAX is built per click. Without an active session no page opens, but the click
        // still counts as handled.
        OAX oax = new OAX(requireContext());
        Session session = oax.communityX().user().getActiveSession();
        if (session != null) {
            openPage(ChangePasswordFragment.create(oax, session.getToken()));
        }
        return true;
    }

    /**
     * Offline content and offline maps share OfflineMapsFragment and differ only in download type:
     * OOI here and MAP below.
     */
    private boolean openOfflineContent(Preference preference) {
        openPage(OfflineMapsFragment.newInstance(requireContext(), MapDownloadTask.DownloadType.OOI));
        return true;
    }

    private boolean openOfflineMaps(Preference preference) {
        openPage(OfflineMapsFragment.newInstance(requireContext(), MapDownloadTask.DownloadType.MAP));
        return true;
    }

    /**
     * Handle changes to the images setting: asynchronously update the cache location.
     */
    private boolean onSaveImagesChanged(Preference preference, Object newValue) {
        // Posting defers the refresh until after this listener has returned true and the new value
        // has been stored.
        new Handler(Looper.getMainLooper())
                .post(() -> updateCacheLocation());

        return true;
    }

    private boolean onMobileDataSyncChanged(Preference preference, Object newValue) {
        // The cast assumes the Boolean that a SwitchPreference passes.
        boolean mobileData = (boolean) newValue;

        RepositoryManager.instance(getContext())
                .set(RepositoryManager.BoolSyncSetting.SYNC_IMAGES_WITH_MOBILE_DATA, mobileData);
        return true;
    }

    private boolean onSyncDebugChanged(Preference preference, Object newValue) {
        boolean syncDebug = (boolean) newValue;
        RepositoryManager.instance(getContext())
                .set(RepositoryManager.BoolSyncSetting.WRITE_SYNC_LOG_TO_FILE, syncDebug);

        return true;
    }

    private boolean resetDialogs(Preference preference) {
        // The stores get the application context; when the fragment is detached, nothing is reset
        // and no toast appears. Returning false leaves the click to the default handling.
        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            new DialogPreferences(getActivity().getApplicationContext()).reset();
            new HintPreferences(getActivity().getApplicationContext()).reset();
            new TipPreferences(getActivity().getApplicationContext()).reset();
            new HintStore(getActivity().getApplicationContext()).reset();
            Toast.makeText(getContext(), R.string.settings_dialogs_toast, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Only shows a cancelable confirmation through the parent, and only while an activity is
     * attached.
     */
    private boolean confirmResync(Preference preference) {
        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            showDialog(AlertDialogBuilder.builder()
                    .cancelable(true)
                    .title(getString(R.string.reset))
                    .message(getString(R.string.dialog_resync))
                    .positiveButton(getString(R.string.ok))
                    .negativeButton(getString(R.string.cancel))
                    .build(), "reset_sync");
        }
        return false;
    }

    private boolean clearMapCache(Preference preference) {
        // Started from the activity; progress and the result arrive as local broadcasts to
        // PackDatabaseObserver.
        requireActivity().startService(new Intent(requireActivity(), PackDatabaseService.class));
        return false;
    }

    /**
     * Share the supportDebugLog. A valid Intent is opened, if a log file is available.
     *
     * @param preference The Preference that invokes this method
     * @return Always true
     */
    private boolean shareSupportLog(Preference preference) {
        List<File> fileList = new ArrayList<>();
        // Without a shared configuration the method returns at once, with no toast.
        Configuration oaConfig = OA.getSharedConfiguration();
        if (oaConfig != null) {
            Logger configLogger = oaConfig.getLogger();
            // Files are collected only from non-confidential FileLoggers inside a StackedLogger;
            // any other logger type leaves the list empty and shows the no-log toast.
            if (configLogger instanceof StackedLogger) {
                List<Logger> loggers = ((StackedLogger) (configLogger)).getLoggers();
                for (Logger logger : loggers) {
                    if (!logger.isConfidentialLogger() && logger instanceof FileLogger) {
                        FileLogger fl = (FileLogger) logger;
                        File file = FileLogger.getLogFile(requireContext(), fl.getLogFileName());
                        if (file != null) {
                            fileList.add(file);
                        }
                    }
                }
            }
        } else {
            return true;
        }

        String mime;
        if (fileList.isEmpty()) {
            Toast.makeText(getContext(), "There is no support log available yet. Please try again later...", Toast.LENGTH_LONG).show();
            return true;
        } else if (fileList.size() > 1) {
            Intent intent = IntentFactory.createMultiShareIntent(requireContext(), fileList, getString(R.string.share));
            if (intent != null) {
                startActivity(intent);
                return true;
            }
        }

        File testFile = fileList.get(0);
        // The MIME type is guessed from the file name alone and may be null.
        mime = URLConnection.guessContentTypeFromName(testFile.getName());
        Intent intent = IntentFactory.createExtendedShareIntent(requireContext(), testFile, mime, getString(R.string.share), true);
        if (intent != null) {

            startActivity(intent);
            return true;
        }


        // Reached only when the single-file intent is null; the method still returns true.
        Toast.makeText(getContext(), "Sharing the log failed.", Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Share the sync log files. If more than one is in the list, a chooser intent will be created.
     *
     * @param preference The Preference that invokes this method
     * @return True if a log could be shared
     */
    private boolean shareSyncLog(Preference preference) {
        List<File> fileList = new ArrayList<>();
        // The sync logger may be a StackedLogger holding file loggers or a single FileLogger; any
        // other type yields no files.
        Logger syncLogger = RepositoryManager.instance(getContext()).getSyncLogger();
        if (syncLogger instanceof StackedLogger) {
            for (Logger logger : ((StackedLogger) syncLogger).getLoggers()) {
                if (logger instanceof FileLogger) {
                    File file = FileLogger.getLogFile(requireContext(), ((FileLogger) logger).getLogFileName());
                    if (file != null) {
                        fileList.add(file);
                    }
                }
            }
        } else if (syncLogger instanceof FileLogger) {
            File file = FileLogger.getLogFile(requireContext(), ((FileLogger) syncLogger).getLogFileName());
            if (file != null) {
                fileList.add(file);
            }
        }

        // Returns false with a hint toast when nothing can be shared.
        if (fileList.isEmpty()) {
            Toast.makeText(getContext(), "There is no sync log available yet. Please start syncing...", Toast.LENGTH_LONG).show();
            return false;
        }

        if (fileList.size() > 1) {
            Intent intent = IntentFactory.createMultiShareIntent(requireContext(), fileList, getString(R.string.share));
            if (intent == null) {
                return false;
            }

            startActivity(intent);
        } else {
            File file = fileList.get(0);
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            Intent intent = IntentFactory.createShareIntent(requireContext(), file, mime, getString(R.string.share));
            if (intent == null) {
                return false;
            }

            startActivity(intent);
        }

        return true;
    }

    /**
     * Show a dialog listing the recorded GPS csv logs.
     *
     * @param preference The Preference that invokes this method
     * @return True if the dialog was shown
     */
    private boolean exportRecordedGpsLogs(Preference preference) {
        // Tracks live in a tracks folder inside the app's external files directory, the same
        // folder deleteGpsTracks empties.
        File outFolder = requireContext().getExternalFilesDir(null);
        File inFile = new File(outFolder, "tracks");

        if (inFile.exists()) {
            // Only names ending in .csv are kept; the suffix check is case-sensitive.
            File[] files = inFile.listFiles((dir, name) -> {
                return name.endsWith(".csv");
            });

            if (files != null) {

                // Collect the file names
                List<String> entries = new ArrayList<>();
                for (File file : files) {
                    entries.add(file.getName());
                }

                if (entries.size() > 0) {

                    // Every item starts unchecked. The dialog goes to the parent under the tag
                    // gps_recording_entries, with the export label on its positive button.
                    boolean[] checkedItems = new boolean[entries.size()];
                    Arrays.fill(checkedItems, false);
                    AlertDialogData dialog = AlertDialogBuilder.builder()
                            .cancelable(true)
                            .title("CSV files")
                            .multiChoiceItems(entries, checkedItems)
                            .message("Recorded CSV Log files")
                            .positiveButton(getString(R.string.export_pois))
                            .build();

                    showDialog(dialog, "gps_recording_entries");
                    return true;
                } else {
                    Toast.makeText(getContext(), "No track csv files found.", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getContext(), "No track csv files found.", Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    private boolean showDeviceStatistics(Preference preference) {
        StringBuilder builder = new StringBuilder();
        Map<DeviceStatistic, String> allStatistics = DeviceStatistic.getAllStatistics(getContext());
        // The last key is taken so the final line gets no trailing newline. For example, three
        // statistics give three lines joined by two line breaks. Since the last key comes from the
        // same key set the loop walks, comparing ordinals finds the right last entry.
        DeviceStatistic lastStatistic = (DeviceStatistic) allStatistics.keySet().toArray()[allStatistics.keySet().toArray().length - 1];

        for (Map.Entry<DeviceStatistic, String> entry : allStatistics.entrySet()) {
            builder.append(entry.getKey().getDescription());
            builder.append(": ");
            builder.append(entry.getValue());
            // No line break after the last statistic
            if (lastStatistic.ordinal() != entry.getKey().ordinal()) {
                builder.append("\n");
            }
        }

        showDialog(AlertDialogBuilder.builder()
                .cancelable(true)
                .title("Device statistics")
                .message(builder.toString())
                .positiveButton(getString(R.string.ok))
                .negativeButton(getString(R.string.action_copy_to_clipboard))
                .build(), "device_statistics");
        return true;
    }

    /**
     * Share all log files. If more than one is in the list, a chooser intent will be created.
     *
     * @param preference The Preference that invokes this method
     * @return True if everything works fine
     */
    private boolean shareLogFiles(final Preference preference) {

        // A null folder means no log has been written yet.
        File logFolder = FileLogger.getLogFolder(getContext());
        if (logFolder == null) {
            Toast.makeText(getContext(), "There is no log available yet which can be shared.", Toast.LENGTH_LONG).show();
            return false;
        }

        // Only files whose names are guessed as text/plain are shared.
        File[] logFiles = logFolder.listFiles((dir, filename) -> isLogTextFile(new File(dir, filename)));

        if (logFiles.length > 1) {
            Intent intent = IntentFactory.createMultiShareIntent(requireContext(), Arrays.asList(logFiles), getString(R.string.share));
            if (intent == null) {
                return false;
            }

            startActivity(intent);
        } else if (logFiles.length == 1) {
            String mime = URLConnection.guessContentTypeFromName(logFiles[0].getName());
            Intent intent = IntentFactory.createShareIntent(requireContext(), logFiles[0], mime, getString(R.string.share));
            if (intent == null) {
                return false;
            }

            startActivity(intent);
        }

        return true;
    }

    /**
     * Options for deleting the logfiles
     *
     * @param pref The Preference that invokes this method
     * @return True if the log files could be listed
     */
    private boolean deleteLogFiles(final Preference pref) {
        File logFolder = FileLogger.getLogFolder(requireContext());
        if (logFolder == null) {
            return false;
        }

        // Only text files are removed; null from listFiles returns false with nothing deleted.
        File[] logFiles = logFolder.listFiles((dir, filename) -> isTextFile(new File(dir, filename)));
        if (logFiles == null) {
            return false;
        }

        for (File f : logFiles) {
            f.delete();
        }

        // Deleting a directory succeeds only when it is empty, so the toast appears only if no
        // non-text file was left; true is returned either way.
        boolean deleted = logFolder.delete();
        if (deleted) {
            Toast.makeText(getContext(), "Logfiles deleted successfully.", Toast.LENGTH_LONG).show();
        }

        return true;
    }

    /**
     * The type is guessed from the name alone through URLConnection's table; the file contents are
     * never read. isTextFile below performs the same check.
     */
    private static boolean isLogTextFile(File file) {
        return "text/plain".equals(URLConnection.guessContentTypeFromName(file.getName()));
    }

    private static boolean isTextFile(File file) {
        return "text/plain".equals(URLConnection.guessContentTypeFromName(file.getName()));
    }

    /**
     * Change the enabled state of the log priority and the send log preferences.
     *
     * @param mLogPriority Change the enable state of the log priority
     * @param mSendLog     Change the enable state of the send log trigger
     * @param preference   The Preference that invokes this method
     * @param newValue     The new value of the Preference (either true or false)
     * @return For all valid cases true
     */
    private static boolean onLogEnabledChanged(final ListPreference mLogPriority, final Preference mSendLog, Preference preference, Object newValue) {
        // Unboxes the Boolean that the CheckBoxPreference passes; each non-null target then
        // follows the new state.
        boolean on = (boolean) newValue;
        if (mLogPriority != null) {
            mLogPriority.setEnabled(on);
        }

        if (mSendLog != null) {
            mSendLog.setEnabled(on);
        }

        return true;
    }

    /**
     * Check if the enableSupportDebugLog is set and inform the Logger.
     * Only FileLogger are affected.
     *
     * @param preference The Preference that invokes this method
     * @param newValue   The new value of the Preference (e.g. true or false)
     * @return For all valid cases true
     */
    private static boolean onSupportDebugChanged(Preference preference, Object newValue) {
        // The cast assumes the Boolean that the SwitchPreference passes.
        boolean on = (boolean) newValue;

        Configuration oaConfig = OA.getSharedConfiguration();
        if (oaConfig != null) {
            Logger configLogger = oaConfig.getLogger();
            if (configLogger instanceof StackedLogger) {
                List<Logger> loggers = ((StackedLogger) (configLogger)).getLoggers();
                for (Logger logger : loggers) {
                    // Each matching logger gets a supplier that returns the captured value;
                    // another toggle installs a new supplier.
                    if (!logger.isConfidentialLogger() && logger instanceof FileLogger) {
                        ((FileLogger) logger).setLogEnabled(() -> (on));
                    }
                }
            }
        }

        return true;
    }

    private boolean onOfflineDirectoryChanged(ListPreference offlineDirectory, Preference preference, Object newValue) {
        // Returns true at once, so the list stores the new path before the asynchronous result
        // arrives; onError then puts back the path that is actually in use.
        FileSource.setResourcesCachePath(newValue.toString(), new FileSource.ResourcesCachePathChangeCallback() {
            @Override
            public void onError(String message) {
                Context context = PreferenceFragment.this.getContext();
                if (context == null) {
                    return;
                }

                AppFeatureSet appFeatureSet = OAApplication.getFeatureSet(context);
                // The error text is shown only in developer mode, but the value is restored either
                // way.
                if (appFeatureSet != null && appFeatureSet.isDeveloperMode()) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }

                // Restore the current directory
                offlineDirectory.setValue(FileSource.getResourcesCachePath(context));
            }

            @Override
            public void onSuccess(String path) {
            }
        });
        return true;
    }

    private boolean showServerInfo(ButtonPreference currentServerInfo, Preference preference) {
        // Falls back to "Server Info" when the title is null. The page is the "/api/showServerInfo" path
        // over HTTPS on the configured API host.
        String title = currentServerInfo.getTitle() != null ? currentServerInfo.getTitle().toString() : "Server Info";
        // Without a shared configuration no page opens; only a toast is shown.
        if (OA.getSharedConfiguration() != null) {
            openPage(ProBenefitsFragment.newInstance("https://" + OA.getSharedConfiguration().getApiServer().getValue() + "/api/showServerInfo", title));
        } else {
            Toast.makeText(requireContext(), "Could not determine Shared Configuration", Toast.LENGTH_LONG).show();
        }
        return true;
    }

    private boolean openAppPermissions(Preference preference) {
        Intent intent = new Intent();
        // This action opens the system app details screen, and the package URI picks this app;
        // without an activity nothing starts. Returns false.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        if (getActivity() != null) {
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            requireContext().startActivity(intent);
        }
        return false;
    }

    private boolean showVersionInfo(Preference preference) {
        // The dialog goes to the parent under the tag version_info_dialog_fragment, with a
        // copy-to-clipboard negative button.
        showDialog(AlertDialogBuilder.builder()
                .cancelable(true)
                .title(getString(R.string.version_info))
                .message(AppVersionInfo.buildSupportInfo(requireContext()))
                .positiveButton(getString(R.string.ok))
                .negativeButton(getString(R.string.action_copy_to_clipboard))
                .build(), "version_info_dialog_fragment");
        return true;
    }

    private boolean showLicenses(Preference preference) {
        // The notices dialog runs in the child fragment manager, tagged with the preference key.
        new NoticesDialog.Builder(requireContext())
                .notices(de.alpstein.alpregio.HochschwarzwaldAndroid.R.raw.notices)
                .build()
                .show(getChildFragmentManager(), preference.getKey());
        return true;
    }

    /**
     * Delete the sync log files when writing the sync log is disabled.
     */
    public final void deleteSyncLogs() {
        // Log files are deleted only when sync log writing is off; with it on, they are kept for
        // sharing.
        if (!RepositoryManager.instance(requireContext()).get(RepositoryManager.BoolSyncSetting.WRITE_SYNC_LOG_TO_FILE)) {
            Logger syncLogger = RepositoryManager.instance(requireContext()).getSyncLogger();
            if (syncLogger instanceof StackedLogger) {
                for (Logger logger : ((StackedLogger) syncLogger).getLoggers()) {
                    if (logger instanceof FileLogger) {
                        File logFile = FileLogger.getLogFile(requireContext(), ((FileLogger) logger).getLogFileName());
                        if (logFile != null && logFile.exists()) {
                            logFile.delete();
                        }
                    }
                }
            } else if (syncLogger instanceof FileLogger) {
                File logFile = FileLogger.getLogFile(requireContext(), ((FileLogger) syncLogger).getLogFileName());
                if (logFile != null && logFile.exists()) {
                    logFile.delete();
                }
            }
        }
    }

    /**
     * Delete the recorded GPS tracks when GPS debugging is disabled.
     */
    public final void deleteGpsTracks() {
        // Reads the switch on this screen; where the switch is missing, findPreference gives null
        // and nothing is deleted.
        TwoStatePreference gpsDebugging = (SwitchPreference) findPreference(getString(R.string.preference_key_app_tracking_gps_debugging_enabled));
        if (gpsDebugging != null && !gpsDebugging.isChecked()) {
            File outFolder = requireContext().getExternalFilesDir(null);
            File tracksFolder = new File(outFolder, "tracks");
            // Deletes only the files directly in the folder and keeps the folder; a null listing
            // returns early.
            if (tracksFolder.exists()) {
                File[] files = tracksFolder.listFiles();
                if (files == null) {
                    return;
                }
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Setup the debug user token; it can only be set without a logged in user.
     */
    public final void setupDebugUserToken(EditTextPreference preference) {
        // Counts as logged in when the SDK has an active session or the view model holds a user.
        OAX oax = new OAX(requireContext());
        boolean loggedIn = oax.communityX().user().getActiveSession() != null
                || (viewModel != null && viewModel.getUser().getValue() != null);

        // This only ever disables the entry; no path here enables it again.
        if (loggedIn) {
            preference.setSummary("You must logout from your user-account before setting an user token manually");
            preference.setEnabled(false);
        }

        // The listeners are replaced on each call. Both check the login state again when they run,
        // since the user may have signed in after setup.
        preference.setOnPreferenceClickListener(pref -> onDebugUserTokenClicked(oax, pref));
        preference.setOnPreferenceChangeListener((pref, newValue) -> onDebugUserTokenChanged(oax, pref, newValue));
    }

    private boolean onDebugUserTokenClicked(OAX oax, Preference preference) {
        boolean loggedIn = oax.communityX().user().getActiveSession() != null
                || (viewModel != null && viewModel.getUser().getValue() != null);

        // Returning true marks the click as handled, so the edit dialog does not open.
        if (loggedIn) {
            Toast.makeText(getContext(),
                    "Error: you must logout from your user-account before setting an user token manually", Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    private boolean onDebugUserTokenChanged(OAX oax, Preference preference, Object newValue) {
        // An EditTextPreference passes a String; any other type is rejected, so nothing is stored.
        if (!(newValue instanceof String)) {
            Toast.makeText(getContext(), "Error: invalid token type (not a string)", Toast.LENGTH_LONG).show();
            return false;
        }

        String token = (String) newValue;
        boolean loggedIn = oax.communityX().user().getActiveSession() != null
                || (viewModel != null && viewModel.getUser().getValue() != null);

        if (loggedIn) {
            Toast.makeText(getContext(),
                    "Error: you must logout from your user-account before setting an user token manually", Toast.LENGTH_LONG).show();
            return false;
        }

        // Returns true, so the token is stored before the asynchronous chain runs: canAutoLogin,
        // then validateToken, then prepareLogin, then onSessionPrepared.
        oax.communityX().user().canAutoLogin().async(canAutoLogin -> onCanAutoLoginChecked(oax, token, canAutoLogin));
        return true;
    }

    private void onCanAutoLoginChecked(OAX oax, String token, Boolean canAutoLogin) {
        // A true canAutoLogin is treated as already logged in; the check unboxes the Boolean, so
        // it must not be null.
        if (canAutoLogin) {
            Toast.makeText(getContext(),
                    "Error: you must logout from your user-account before setting an user token manually", Toast.LENGTH_LONG).show();
            return;
        }

        // The token is validated with a fixed name, and the resulting session goes on to
        // prepareLogin.
        oax.communityX().user().validateToken("ChuckNorris", token).async(session -> onTokenValidated(oax, session));
    }

    private void onTokenValidated(OAX oax, Session session) {
        // The prepared session, or null, decides between the success and failure toasts.
        oax.communityX().user().prepareLogin(session, false).async(preparedSession -> onSessionPrepared(preparedSession));
    }

    private void onSessionPrepared(Session session) {
        if (session != null) {
            Toast.makeText(getContext(), "Success. Chuck Norris hijacked " + session.getUserId(), Toast.LENGTH_LONG).show();
            // After a prepared session a community sync is requested, so data for that user is
            // loaded.
            RepositoryManager.instance(requireContext()).requestCommunitySync();
        } else {
            Toast.makeText(getContext(),
                    "That didn't work. Even Chuck Norris can't hijack the session with such a token", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Setup the API server list and the edit preference for a custom hostname.
     */
    public final void setupApiServer(ListPreference apiServerList, EditTextPreference apiServerEdit) {
        Configuration sharedConfiguration = OA.getSharedConfiguration();
        // Falls back to production when there is no shared configuration.
        Configuration.ApiServer apiServer = sharedConfiguration != null ? sharedConfiguration.getApiServer()
                : Configuration.ApiServer.production();

        String defaultValue = getString(R.string.preference_value_app_developer_api_server_default);
        String productionValue = getString(R.string.preference_value_app_developer_api_server_production);
        String approvalValue = getString(R.string.preference_value_app_developer_api_server_approval);
        String developmentValue = getString(R.string.preference_value_app_developer_api_server_development);
        String otherValue = getString(R.string.preference_value_app_developer_api_server_other);

        // Name of the server which is currently in use
        String currentServer = productionValue;
        // currentServer names the server actually configured. The default choice shows it in
        // parentheses; for example, with the configuration on development and the list at default,
        // the summary reads the default label followed by the development label in brackets.
        if (!apiServer.isProduction()) {
            if (apiServer.isApproval()) {
                currentServer = approvalValue;
            } else if (apiServer.isDevelopment()) {
                currentServer = developmentValue;
            } else {
                currentServer = otherValue;
            }
        }

        // Used only to read the stored custom hostname for the other choice.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Assumes the list has a value, which equals is called on; an unknown value falls to the
        // production branch.
        if (apiServerList.getValue().equals(defaultValue)) {
            apiServerEdit.setEnabled(false);
            apiServerEdit.setSummary(apiServer.getValue());
            apiServerList.setSummary(defaultValue.concat(" (").concat(currentServer).concat(")"));
        } else if (apiServerList.getValue().equals(approvalValue)) {
            apiServerEdit.setEnabled(false);
            apiServerEdit.setSummary(Configuration.ApiServer.approval().getValue());
            apiServerList.setSummary(apiServerList.getValue());
        } else if (apiServerList.getValue().equals(developmentValue)) {
            apiServerEdit.setEnabled(false);
            apiServerEdit.setSummary(Configuration.ApiServer.development().getValue());
            apiServerList.setSummary(apiServerList.getValue());
        } else if (apiServerList.getValue().equals(otherValue)) {
            // For the other choice the edit is enabled only in developer mode, and a null feature
            // set leaves its enabled state unchanged. The summary is the stored hostname, or null
            // when none is stored.
            AppFeatureSet appFeatureSet = OAApplication.getFeatureSet(getContext());
            if (appFeatureSet != null) {
                apiServerEdit.setEnabled(appFeatureSet.isDeveloperMode());
            }
            apiServerEdit.setSummary(preferences.getString(getString(R.string.preference_key_app_developer_api_server_other_hostname), null));
            apiServerList.setSummary(apiServerList.getValue());
        } else {
            apiServerEdit.setEnabled(false);
            apiServerEdit.setSummary(Configuration.ApiServer.production().getValue());
            apiServerList.setSummary(apiServerList.getValue());
        }

        // The copy is needed because currentServer is reassigned above, and lambdas may only
        // capture effectively final locals.
        String selectedServer = currentServer;
        apiServerList.setOnPreferenceChangeListener((pref, newValue) -> onApiServerChanged(apiServerList, defaultValue,
                apiServerEdit, apiServer, selectedServer, approvalValue, developmentValue, otherValue, pref, newValue));
    }

    private boolean onApiServerChanged(ListPreference apiServerList, String defaultValue, EditTextPreference apiServerEdit,
            Configuration.ApiServer apiServer, String currentServer, String approvalValue, String developmentValue,
            String otherValue, Preference preference, Object newValue) {
        // Returns false, so the list is not updated now; applyApiServer sets the value itself
        // after the asynchronous login check.
        new OAX(getContext()).communityX().user().canAutoLogin()
                .async(canAutoLogin -> applyApiServer(apiServerList, newValue, defaultValue, apiServerEdit, apiServer,
                        currentServer, approvalValue, developmentValue, otherValue, canAutoLogin));
        return false;
    }

    private void applyApiServer(ListPreference apiServerList, Object newValue, String defaultValue,
            EditTextPreference apiServerEdit, Configuration.ApiServer apiServer, String currentServer,
            String approvalValue, String developmentValue, String otherValue, Boolean canAutoLogin) {
        // A change is refused only when the dms flag is off and auto-login is possible. With the
        // flag on, the change goes through and a logout follows.
        if (!getResources().getBoolean(R.bool.dms__enabled) && canAutoLogin != null && canAutoLogin) {
            Toast.makeText(getContext(), "Error: you must logout from your user-account before changing the server", Toast.LENGTH_LONG)
                    .show();
        } else {
            // setValue stores the choice; the branches below mirror setupApiServer's summaries for
            // the new value.
            apiServerList.setValue(newValue.toString());
            if (newValue.equals(defaultValue)) {
                apiServerEdit.setEnabled(false);
                apiServerEdit.setSummary(apiServer.getValue());
                apiServerList.setSummary(newValue.toString().concat(" (").concat(currentServer).concat(")"));
            } else if (newValue.equals(approvalValue)) {
                apiServerEdit.setEnabled(false);
                apiServerEdit.setSummary(Configuration.ApiServer.approval().getValue());
                apiServerList.setSummary(newValue.toString());
            } else if (newValue.equals(developmentValue)) {
                apiServerEdit.setEnabled(false);
                apiServerEdit.setSummary(Configuration.ApiServer.development().getValue());
                apiServerList.setSummary(newValue.toString());
            } else if (newValue.equals(otherValue)) {
                apiServerEdit.setEnabled(true);
                // For a custom server the summary shows the edit's current text.
                apiServerEdit.setSummary(apiServerEdit.getText());
                apiServerList.setSummary(newValue.toString());
            } else {
                apiServerEdit.setEnabled(false);
                apiServerEdit.setSummary(Configuration.ApiServer.production().getValue());
                apiServerList.setSummary(newValue.toString());
            }

            Toast.makeText(getContext(), "Api-Server changed: You should force-restart the application", Toast.LENGTH_LONG).show();

            // When a stored login exists, LogoutFragment is added under the tag logout_fragment
            // and the overlay is shown.
            if (canAutoLogin != null && canAutoLogin) {
                setLoading(true);
                getChildFragmentManager().beginTransaction()
                        .add(LogoutFragment.newInstance(), "logout_fragment")
                        .commit();
            }
        }
    }

    /**
     * Setup the navigation server list and the edit preference for a custom hostname.
     */
    public final void setupNavigationServer(ListPreference navigationServerList, EditTextPreference navigationServerEdit) {
        String defaultValue = getString(R.string.preference_value_app_developer_navigation_server_default);
        String customValue = getString(R.string.preference_value_app_developer_navigation_server_custom);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

        // For the custom choice both summaries show the stored hostname and the list value; every
        // other value shows the default value in both.
        if (navigationServerList.getValue().equals(customValue)) {
            navigationServerEdit.setSummary(preferences.getString(getString(R.string.preference_key_app_developer_navigation_server_other_hostname), null));
            navigationServerList.setSummary(navigationServerList.getValue());
        } else {
            navigationServerEdit.setSummary(defaultValue);
            navigationServerList.setSummary(defaultValue);
        }

        navigationServerList.setOnPreferenceChangeListener((pref, newValue) -> onNavigationServerChanged(navigationServerList,
                customValue, navigationServerEdit, defaultValue, pref, newValue));
    }

    /**
     * Store the selected navigation server and update the summaries.
     *
     * @param preference        the navigation server list preference
     * @param customValue       the value for a custom navigation server
     * @param otherHostnamePref the custom server edit preference
     * @param defaultValue      the value for the default navigation server
     * @param contentPreference the preference that invokes this method
     * @param newValue          selected server value
     * @return always false, the value is stored here
     */
    private static boolean onNavigationServerChanged(ListPreference preference, String customValue, EditTextPreference otherHostnamePref, String defaultValue, Preference contentPreference, Object newValue) {
        // setValue stores the choice directly, and returning false keeps the framework from
        // storing it a second time.
        preference.setValue(newValue.toString());

        if (newValue.equals(customValue)) {
            otherHostnamePref.setSummary(otherHostnamePref.getText());
            preference.setSummary(newValue.toString());
        } else {
            otherHostnamePref.setSummary(defaultValue);
            preference.setSummary(defaultValue);
        }

        return false;
    }

    public final void setupHelpMeChuck(EditTextPreference preference) {
        preference.setOnPreferenceChangeListener((pref, newValue) -> onHelpMeChuckChanged(pref, newValue));
    }

    private boolean onHelpMeChuckChanged(Preference preference, Object newValue) {
        // Commands are matched exactly. Returning false means the text is never stored, and the
        // toast appears for any input.
        if (newValue instanceof String) {
            String command = (String) newValue;
            if (command.equals("#Chuck#Crash")) {
                DebugCrash.crash();
            } else if (command.equals("#Chuck#DumpSession")) {
                // The auto-login session, or null, is written to the clipboard as text.
                new OAX(requireContext()).communityX().user().autoLogin().async(session -> copySessionToClipboard(session));
            }
        }

        Toast.makeText(getContext(), "Chuck Norris knows what happened", Toast.LENGTH_SHORT).show();
        return false;
    }

    private void copySessionToClipboard(Session session) {
        ClipboardManager clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data;
        // The clip holds key=value lines for token, username, userId, accountId and lastLogin;
        // without a session it holds a fixed notice.
        if (session != null) {
            data = ClipData.newPlainText("Copied Text",
                    "token=" + session.getToken() + "\nusername=" + session.getUsername() + "\nuserId="
                    + session.getUserId() + "\naccountId=" + session.getAccountId() + "\nlastLogin="
                    + session.getLastAuthenticationAt());
        } else {
            data = ClipData.newPlainText("Copied Text", "No valid session");
        }

        // getSystemService may return null, and then nothing is copied.
        if (clipboardManager != null && data != null) {
            clipboardManager.setPrimaryClip(data);
        }
    }

    public final void setupFirebaseToken(EditTextPreference preference) {
        // The token arrives asynchronously, and applyUserToken fills the entry.
        AbTestingTokens.holder.getInstance(requireContext()).fetchToken(token -> applyUserToken(preference, token));
    }

    public final void setupPushToken(EditTextPreference preference) {
        // Same as for the A/B token, but applyPushToken fills the entry.
        PushMessaging.holder.getInstance(requireContext()).fetchToken(token -> applyPushToken(preference, token));
    }

    /**
     * Show the listener's value as summary; the given listener may reject the value first.
     */
    public static void applyChangeListener(Preference preference, Preference.OnPreferenceChangeListener listener) {
        // The wrapped listener runs first and may veto the summary update. The first call reads
        // the stored value with getString and an empty default, so it suits list and text
        // preferences; a stored non-string value would make getString throw ClassCastException.
        Preference.OnPreferenceChangeListener summaryListener = createSummaryListener(listener);
        preference.setOnPreferenceChangeListener(summaryListener);
        // Apply the stored value once to set the initial summary
        summaryListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    public static void bindPreferenceSummary(Preference preference) {
        // No extra listener, so every value is accepted and only the summary is kept up to date.
        applyChangeListener(preference, null);
    }

    public static Preference.OnPreferenceChangeListener createSummaryListener(Preference.OnPreferenceChangeListener listener) {
        // The returned lambda keeps the optional listener for onPreferenceChangedDefault.
        return (preference, value) -> onPreferenceChangedDefault(listener, preference, value);
    }

    /**
     * Handle changes to a settings page, change the preference summary.
     *
     * @param value  the new value for the preference, always a String
     * @param listener optional preference change listener
     * @return true if the value should be saved, false to not change the preference state
     */
    private static boolean onPreferenceChangedDefault(Preference.OnPreferenceChangeListener listener, Preference preference, Object value) {

        // A veto also skips the summary update, and the value is not stored.
        if (listener != null && !listener.onPreferenceChange(preference, value)) {
            // Preference listener takes precedence
            return false;
        }

        String stringValue = value.toString();

        if (preference instanceof ListPreference) {

            // Get the index of the selected value
            ListPreference preferenceList = (ListPreference) preference;
            // findIndexOfValue returns -1 for an unknown value, which gives a null summary. For
            // example, with values a,b and entries A,B, the value b gives index 1 and the summary
            // B.
            int index = preferenceList.findIndexOfValue(stringValue);

            // Set the summary to the value's description
            preference.setSummary(index >= 0 ? preferenceList.getEntries()[index] : null);

        } else {
            // Set the summary to the value itself
            preference.setSummary(stringValue);
        }

        return true;
    }

    /**
     * Set the token value to the given edit preference.
     *
     * @param preference the edit preference to store the value
     * @param token      the (optional) token value
     * @return always null
     */
    private static Unit applyUserToken(EditTextPreference preference, String token) {
        // Shows the token, or a dash summary with placeholder text when none is available. Returns
        // null to fill the Unit result of the Kotlin callback.
        if (token != null) {
            preference.setSummary(token);
            preference.setText(token);
        } else {
            preference.setSummary("-");
            preference.setText("No token available");
        }
        return null;
    }

    private static void applyPushToken(EditTextPreference preference, String token) {
        // Same handling as applyUserToken, for the push token callback, which returns nothing.
        if (token != null) {
            preference.setSummary(token);
            preference.setText(token);
        } else {
            preference.setSummary("-");
            preference.setText("No token available");
        }
    }

    /**
     * Start the logout when the profile has been deleted.
     */
    private Unit onProfileDeleted(String requestKey, Bundle result) {
        // Result returns true if the account has been deleted

        if (result.getBoolean("profile_deleted", false)) {
            // Keep the loading view visible and start the logout process
            setLoading(true);

            // Added to the child manager under logout_fragment, the same tag applyApiServer uses.
            getChildFragmentManager().beginTransaction()
                    .add(LogoutFragment.newInstance(), "logout_fragment")
                    .commit();
        }

        // Kotlin lambdas passed from Java must return Unit.INSTANCE.
        return Unit.INSTANCE;
    }

}
