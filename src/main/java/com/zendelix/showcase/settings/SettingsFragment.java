/*
 * A settings screen that hosts a child PreferenceFragment built from its own arguments. It runs
 * actions chosen in its dialogs: cache clearing, profile deletion, logout, copying support text
 * and sharing recorded track files. Nested preference screens and incoming settings intents each
 * open a fresh SettingsFragment rooted at the chosen key. While the cache-clear view model reports
 * busy, the child fragment shows a loading state. That ties onCreate (view model), onCreateView
 * (child fragment) and onActivityCreated (observer) in that order.
 */
package com.zendelix.showcase.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import logout.LogoutFragment;
import app.extensions.FragmentStateKt;
import app.viewmodel.CacheClearViewModel;

import binding.LayoutBinding;

import com.zendelix.navigation.R;
import com.zendelix.sdk.OAX;
import com.zendelix.showcase.AnalyticsFacade;
import com.zendelix.showcase.IntentFactory;
import com.zendelix.showcase.framework.AppFragment;
import com.zendelix.showcase.modules.ProfileDeletionModule;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

import dialogs.AlertDialogBuilder;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SettingsFragment extends AppFragment implements PreferenceFragmentCompat
        .OnPreferenceStartScreenCallback, AlertDialogBuilder.DialogListener, AlertDialogBuilder.MultiChoiceListener, Observer<Boolean> {

    // Found again or created in onCreateView; the observer and dialog handlers call it directly.
    public PreferenceFragment preferenceFragment;
    // Scoped to this fragment, so it lasts across configuration changes along with its busy state.
    public CacheClearViewModel viewModel;

    public SettingsFragment() {
    }

    // The root key goes under the key PreferenceFragmentCompat uses for a root screen. The title
    // is stored only when given.
    public static SettingsFragment newInstance(@Nullable String rootKey, @Nullable String title) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, rootKey);
        if (title != null) {
            args.putString("module_title", title);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(CacheClearViewModel.class);

        // The settings impression is tracked only when the fragment is not embedded.
        if (!isEmbedded()) {
            AnalyticsFacade.trackFeatureImpression(AnalyticsFacade.FeatureImpression.SETTINGS);
        }
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        final LayoutBinding binding = LayoutBinding.inflate(
                de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.fragment_settings_module, inflater, container);

        // After recreation the child fragment manager already holds the earlier child. Reusing it
        // avoids adding a second one to the container.
        preferenceFragment = (PreferenceFragment) getChildFragmentManager()
                .findFragmentById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.fragment_container);

        if (preferenceFragment == null && FragmentStateKt.isFragmentUsable(this)) {
            preferenceFragment = new PreferenceFragment();
            final Bundle arguments = getArguments();
            // The child gets this fragment's own arguments, so it shows the same root key.
            preferenceFragment.setArguments(arguments);
            getChildFragmentManager().beginTransaction()
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.fragment_container, preferenceFragment)
                    .commit();
        }

        setupToolbar((Toolbar) binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.toolbar));

        View root = binding.getRoot();
        setupRootView(root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs viewModel from onCreate and preferenceFragment from onCreateView to exist by now.
        viewModel.getBusy().observe(lifecycleOwner(), this);
    }

    @Override
    public void onChanged(@Nullable Boolean aBoolean) {
        // A null value is ignored, leaving the loading state unchanged.
        if (aBoolean != null) {
            preferenceFragment.setLoading(aBoolean);
        }
    }

    @Override
    public boolean onPreferenceStartScreen(final PreferenceFragmentCompat caller, final PreferenceScreen pref) {
        // A nested screen opens as a new SettingsFragment instead of replacing the current list.
        // Its title is taken as text, so it must be non-null. Returning true marks the event
        // handled.
        getNavigator()
                .openFragment(newInstance(pref.getKey(), pref.getTitle().toString()), null);
        return true;
    }

    @Override
    public boolean handleIntent(Bundle arguments) {
        // Only the settings action with a non-null root key is handled here. Everything else goes
        // to the superclass.
        if ("com.zendelix.showcase.SHOW_SETTINGS_INTENT_ACTION".equals(arguments.getString("intent_action"))) {
            if (arguments.containsKey(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT)) {
                final String rootKey = arguments.getString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT);

                if (rootKey != null) {
                    // If the key equals this fragment's own root, the screen is already showing
                    // and nothing opens.
                    if (rootKey.equals(getArguments() != null ? getArguments().getString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT) : null)) {
                        return true;
                    }

                    final Preference preference;
                    // The title is looked up in the current hierarchy. If the key is not found
                    // there, or there is no child yet, the new screen opens with a null title.
                    if (preferenceFragment != null && preferenceFragment.getPreferenceManager() != null) {
                        preference = preferenceFragment.getPreferenceManager().findPreference(rootKey);
                    } else {
                        preference = null;
                    }
                    final String preferenceTitle = preference != null ? preference.getTitle().toString() : null;
                    getNavigator()
                            .openFragment(SettingsFragment.newInstance(rootKey, preferenceTitle), null);
                    return true;
                }
            }
        }
        return super.handleIntent(arguments);
    }

    @Override
    public void onDialogResult(@NonNull AlertDialogBuilder dialog, int which) {

        // Each branch matches one dialog tag. Only the positive button acts, except in the
        // version-info and device-statistics dialogs, where negative copies the text. These two are
        // not dismissed here.
        if ("reset_sync".equals(dialog.getTag())) {
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The busy state from this call drives the loading indicator through onChanged.
                viewModel.clearCache();
            }
        } else if ("delete_profile".equals(dialog.getTag())) {
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The URL arrives asynchronously in showProfileDeletionDialog, possibly after this
                // fragment has left the screen.
                new OAX(requireContext())
                        .communityX()
                        .user()
                        .getProfileDeletionUrl().async(this::showProfileDeletionDialog);
            }
        } else if ("logout_dialog".equals(dialog.getTag())) {
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Loading is shown first, and the logout fragment is added only while this
                // fragment can still run transactions.
                preferenceFragment.setLoading(true);
                if (FragmentStateKt.isFragmentUsable(this)) {
                    getChildFragmentManager().beginTransaction()
                            .add(LogoutFragment.newInstance(), "logout_fragment")
                            .commit();
                }
            }
        } else if ("version_info_dialog_fragment".equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_NEGATIVE && getActivity() != null) {
                ClipboardManager clipboard = (ClipboardManager)
                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is rebuilt from AppVersionInfo rather than taken from the
                // dialog.
                ClipData clip = ClipData.newPlainText("Copied Text", AppVersionInfo.buildSupportInfo(requireContext()));

                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
            }
        } else if ("device_statistics".equals(dialog.getTag())) {
            // Negative copies the statistics the dialog shows.
            if (which == DialogInterface.BUTTON_NEGATIVE && getActivity() != null) {
                ClipboardManager clipboard = (ClipboardManager)
                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("Device statistics", dialog.getMessage()));
                }
            }
        }
    }

    private void showProfileDeletionDialog(@Nullable String result) {
        // The async result may come after the fragment is detached; it is dropped then.
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }
        // A null URL produces a generic error dialog instead of opening the deletion screen.
        if (result != null) {
            getNavigator()
                    .openFragment(ProfileDeletionModule.newInstance(result, getString(R.string.deleteUserProfile)), null);
        } else {
            showDialog(AlertDialogBuilder.builder()
                    .cancelable(true)
                    .title(getString(R.string.error))
                    .message(getString(R.string.error_unknown))
                    .positiveButton(getString(R.string.ok))
                    .build(), null);
        }
    }

    @Override
    public void onTrackEntriesSelected(@NonNull final AlertDialogBuilder dialog, int[] checkedItemPositions) {
        if ("gps_recording_entries".equals(dialog.getTag())) {
            dialog.dismiss();

            // Each checked item is a file name under the "tracks" folder of the app's external
            // files directory.
            File filesDir = requireContext().getExternalFilesDir(null);
            File tracksDir = new File(filesDir, "tracks");
            final String[] items = dialog.getItems();

            if (items == null) {
                return;
            }

            final ArrayList<File> selectedFiles = new ArrayList<>();
            for (int selectedPosition : checkedItemPositions) {
                // Positions outside the item array are skipped, and names with no file on disk are
                // dropped. Example: three checked, one missing file, so two files are shared.
                if (selectedPosition >= 0 && selectedPosition < items.length) {
                    final String item = items[selectedPosition];
                    File file = new File(tracksDir, item);
                    if (file.exists()) {
                        selectedFiles.add(file);
                    }
                }
            }

            // One file uses a single share with a MIME type guessed from its name. Several use a
            // multi-share, and none does nothing.
            if (selectedFiles.size() == 1) {
                File file = selectedFiles.get(0);
                final String type = URLConnection.guessContentTypeFromName(file.getName());
                Intent shareIntent = IntentFactory.createShareIntent(requireContext(), file, type, getString(R.string.share));
                // If no share intent could be built, nothing starts.
                if (shareIntent == null) {
                    return;
                }
                startActivity(shareIntent);
            } else if (selectedFiles.size() > 1) {
                Intent shareIntent = IntentFactory.createMultiShareIntent(requireContext(), selectedFiles, getString(R.string.share));
                if (shareIntent == null) {
                    return;
                }
                startActivity(shareIntent);
            }
        }
    }

}
