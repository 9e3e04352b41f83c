/*
 * Hosts the map screen's control layer. It embeds a MapBoxFragment child, lays compass, location,
 * layer-selection, layer-filter, overflow and lock buttons over it, and implements
 * MapBoxFragment's listener interfaces so it can forward those callbacks to an injected
 * MapEventListener, either as its own named methods or as MapEvent values. The fullscreen flag
 * drives most behaviour: toggleFullscreen, the child back stack and two broadcast receivers switch
 * it, and padding, button visibility and the lock button all read it. Padding, visibility and lock
 * flags are saved to the instance-state Bundle and restored in onCreate, before onCreateView
 * applies them. Receivers and preference listeners live only between onStart and onStop; overflow
 * entries are rebuilt from resource flags, user access and live settings whenever any of those
 * change.
 */
package com.zendelix.showcase.map;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.zendelix.navigation.R;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.objects.geojson.edit.Segment;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.verbose.User;
import com.zendelix.showcase.AnalyticsFacade;
import com.zendelix.showcase.IntentFactory;
import com.zendelix.showcase.buddybeacon.BuddyBeaconHelper;
import tracking.BuddyBeaconStatus;
import com.zendelix.showcase.buddybeacon.BuddyBeaconPreferences;
import audio.AudioGuidePlayer;
import com.zendelix.showcase.framework.BaseFragment;
import com.zendelix.showcase.framework.OverflowMenuDialogFragment;
import com.zendelix.showcase.framework.views.SpeedDialFabButton;
import com.zendelix.showcase.modules.AudioguideFragment;
import com.zendelix.showcase.modules.OfflineModeFragment;
import com.zendelix.showcase.offline.OfflineModeEvent;
import com.zendelix.showcase.offline.SaveOfflineService;
import com.zendelix.showcase.settings.LaunchCounter;
import com.zendelix.showcase.settings.SkylineOnboardingSettings;
import com.zendelix.skyline.VECompatibilityCheck;

import audioguide.FormatterFactory;

import binding.LayoutBinding;

import dialogs.AlertDialogBuilder;
import dialogs.EventReceiver;

import dimensions.DimensionUtils;

import app.extensions.FragmentStateKt;
import app.extensions.LocationKt;

import features.FeatureAccess;

import app.comments.ui.DialogConfig;
import app.comments.ui.KnowledgePageSliderDialogFragment;

import layers.InteractionFragment;

import layout.ViewPaddingUtils;

import app.detail.CompositeLiveData;
import app.detail.MapContentLiveData;
import app.detail.OfflineMapsLiveData;

import location.LastLocationProvider;
import location.LocationPromptFragment;

import model.CompassState;
import state.OfflineSnippetsState;
import qd.OverlayContent;

import navigation.MapMenuBuilder;
import app.navigation.OoiNavigation;
import navigation.MapLayoutParams;

import app.offline.OfflineMapsIndex;

import app.offline.OfflineSettings;

import paywall.PaywallAvailability;

import permissions.PermissionUtils;

import geo.ProjectRegion;

import utils.AppSettings;
import utils.LocationButtonBinder;

import app.viewmodel.UserViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;

/**
 * Implementing the map, interaction, back-stack, alert-dialog, shared-preference and
 * knowledge-page callbacks lets one object hold all layout state, so every callback can read and
 * change the same fullscreen, lock and padding fields.
 */
public class MapFragment extends BaseFragment implements MapBoxFragment.MapListener,
    MapBoxFragment.InteractionListener, FragmentManager.OnBackStackChangedListener,
    AlertDialogBuilder.DialogListener, SharedPreferences.OnSharedPreferenceChangeListener,
    KnowledgePageSliderDialogFragment.Listener {

  /**
   * Child map fragment. After recreation it is looked up by MAP_BOX_FRAGMENT_TAG; otherwise
   * onCreateView creates it. It stays null only if the fragment was not usable at that point,
   * which is why click handlers and withMapInteraction check it for null.
   */
  public MapBoxFragment mapBoxFragment;

  /**
   * Container of all map buttons. Its padding follows the map padding, and setButtonsVisible fades
   * its alpha to hide every button at once.
   */
  public ViewGroup buttonLayout;

  /**
   * Only toggleFullscreen flips this. While it is true, setBottomButtonsVisible is ignored and the
   * padding methods substitute fullscreenPadding entries.
   */
  public boolean fullscreen;

  /**
   * Requested visibility of the whole button layer. It is saved in onSaveInstanceState and applied
   * again without animation in onCreateView.
   */
  public boolean buttonsVisible;

  /**
   * Separate flag for the location, layer-selection, overflow and filter buttons. Those buttons
   * are clickable only when this flag and buttonsVisible are both true.
   */
  public boolean bottomButtonsVisible;

  /**
   * Remembered scale-bar setting; toggleFullscreen sends it to the map again each time fullscreen
   * is entered.
   */
  public boolean mapScaleViewEnabled;

  /**
   * Base (non-fullscreen) padding in pixels. When -1 is passed to applyPadding or setMapPadding,
   * the stored value is kept. toggleFullscreen restores these values when fullscreen ends.
   */
  public int paddingStart;

  public int paddingTop;

  public int paddingEnd;

  public int paddingBottom;

  /**
   * Extra pixels added only to the map's top padding, never to the button layout.
   */
  public int additionalMapScalePadding;

  /**
   * Four overrides in the order left, top, right, bottom, used only while fullscreen. An entry of
   * -1 keeps the computed value, and null disables overriding; in applyPadding, null also skips
   * setting the map padding while fullscreen.
   */
  public int[] fullscreenPadding;

  /**
   * Target of every forwarded map callback. Each forwarder checks it for null and then does
   * nothing, except onSnippetTouch, which consumes the touch anyway.
   */
  @BaseFragment.InjectField
  @Nullable
  public MapEventListener listener;

  /**
   * Read by filterVisibleMenuItems to decide whether the offline entry counts as active.
   */
  @Nullable
  public OfflineSettings offlineManager;

  /**
   * Stores whether the skyline onboarding pages were already shown; startSkylineFlow reads it, and
   * the knowledge-page callbacks set it.
   */
  @Nullable
  public SkylineOnboardingSettings skylineSettings;

  /**
   * Holds the audioguide onboarding-completed flag that the menu dispatcher checks before opening
   * the audioguide screen.
   */
  @Nullable
  public FormatterFactory audioguideManager;

  /**
   * Receiver for LocationPromptFragment open and close events; it is registered only between
   * onStart and onStop.
   */
  @Nullable
  public EventReceiver mapModeListener;

  /**
   * Receiver for OfflineModeEvent open and close events, registered under the same lifecycle rule.
   */
  @Nullable
  public EventReceiver offlineModeListener;

  /**
   * Central dispatcher for overflow item ids. Mini fabs, the single-item fab and broadcasts from
   * the overflow dialog all end up in its onMenuItemClicked.
   */
  @Nullable
  public OverflowMenuDialogFragment.MenuClickListener menuClickListener;

  /**
   * Compass button. Camera and compass callbacks feed it rotations, and onLocateMeInteraction asks
   * it whether the map is rotated.
   */
  public FabCompass compass;

  public ImageButton locationButton;

  public ImageButton layerSelectionButton;

  public SpeedDialFabButton additionalOptionsFab;

  public SpeedDialFabButton layerFilterFab;

  public ImageButton mapLockButton;

  /**
   * Shared interactive-elements LiveData taken from the application-wide MapContentLiveData. The
   * selected layer filter option is kept there rather than in this fragment.
   */
  @Nullable
  public MapContentLiveData.InteractiveElementsLiveData selectionData;

  /**
   * Receives lock-mode callbacks; onMapLockClick and onMapClick choose between its two methods
   * based on the fullscreen flag.
   */
  @BaseFragment.InjectField
  @Nullable
  public LockModeListener lockModeListener;

  /**
   * While true, the button layout's touch listener consumes events. toggleFullscreen clears it
   * when leaving fullscreen.
   */
  public boolean mapLocked;

  /**
   * Set from MapConfig. The lock button appears only when this flag and the general map-lock
   * preference are both true.
   */
  public boolean mapLockButtonEnabled;

  /**
   * Latest user from UserViewModel; null is passed straight to the FeatureAccess checks.
   */
  @Nullable
  public User user;

  /**
   * Overflow menu resource taken from the last MapConfig. Null hides the overflow fab, and
   * applyMapConfig rebuilds the options only when this value changes.
   */
  @Nullable
  public Integer menuResId;

  /**
   * Public no-argument constructor, which the fragment framework needs in order to re-create the
   * fragment.
   */
  public MapFragment() {
  }

  /**
   * Binds every button, adds the MapBoxFragment child only when none exists under its tag, then
   * applies the padding and visibility fields. onCreate must have run first so those fields hold
   * saved or default values.
   */
  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    LayoutBinding binding = LayoutBinding.inflate(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.fragment_map, inflater, container);

    // 56dp in pixels, for example 168px at 3x density. In fullscreen it becomes negative top and
    // bottom padding of one standard button size.
    int buttonSize = DimensionUtils.dpToPx(requireContext(), 56);

    buttonLayout = (ViewGroup) binding.findView(R.id.button_layout);
    compass = (FabCompass) binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.button_compass);
    compass.setOnClickListener(this::onCompassClick);

    // Use non-expanded top margin for small (mini) compass variants
    if (compass.getFabSize() == 1) {
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) compass.getLayoutParams();
      // Halves the layout's top margin, for example 15px becomes Math.round(7.5) = 8px.
      params.topMargin = Math.round(params.topMargin / 2.0f);
      compass.setLayoutParams(params);
    }

    // Overlay a touch handler to prevent all touch interaction (incl. map) when the map is locked
    buttonLayout.setOnTouchListener(this::onButtonLayoutTouch);

    mapLockButton = (ImageButton) binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.button_map_lock);
    // Applies the preference and the restored flags straight away, without animation, so the
    // button does not fade on open.
    updateMapLockButton(false);
    mapLockButton.setOnClickListener(v -> onMapLockClick(v));

    additionalOptionsFab = (SpeedDialFabButton) binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.button_additional_map_options);
    additionalOptionsFab.setFabBackgroundColorRes(R.color.customer_colors__group_a);
    additionalOptionsFab.setFabImageResource(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_overflow_group_a_24dp);
    // Starts hidden; updateAdditionalOptions decides later whether it shows.
    additionalOptionsFab.setVisibility(View.GONE);

    layerFilterFab = (SpeedDialFabButton) binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.button_map_layer_filter_options);
    layerFilterFab.setFabBackgroundColorRes(R.color.oa_white);
    layerFilterFab.setFabImageResource(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_snowflake);
    layerFilterFab.setFabForceDarkAllowed(true);
    layerFilterFab.setup();
    layerFilterFab.setOnClickListener(this::onLayerFilterClick);

    layerSelectionButton = (ImageButton) binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.button_map_layer_selection);
    layerSelectionButton.setOnClickListener(v -> onLayerSelectionClick(v));

    locationButton = (ImageButton) binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.button_location);
    LocationButtonBinder.bind(locationButton, this::onLocationButtonClicked);

    // After a configuration change the child fragment manager restores the previous
    // MapBoxFragment, so looking it up by tag avoids adding a second map.
    mapBoxFragment = (MapBoxFragment) getChildFragmentManager().findFragmentByTag(MAP_BOX_FRAGMENT_TAG);
    // When the fragment is not usable, no child is added and mapBoxFragment stays null.
    if (mapBoxFragment == null && FragmentStateKt.isFragmentUsable(this)) {
      mapBoxFragment = MapBoxFragment.newInstance();
      getChildFragmentManager().beginTransaction()
          .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.fragment_container, mapBoxFragment, MAP_BOX_FRAGMENT_TAG)
          .commit();
    }

    // In fullscreen the top and bottom padding are minus one button size, shifting those rows
    // outward; otherwise the stored base padding applies.
    if (fullscreen) {
      buttonLayout.setPadding(paddingStart, -buttonSize, paddingEnd, -buttonSize);
    } else {
      buttonLayout.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    // Both calls pass animated=false, so restored state appears without a fade.
    setButtonsVisible(buttonsVisible, false);
    setBottomButtonsVisible(bottomButtonsVisible, false);

    return binding.getRoot();
  }

  /**
   * Bundle keys for the fields that onSaveInstanceState writes and onCreate reads back.
   */
  private static final String STATE_FULLSCREEN = "state_fullscreen";

  private static final String STATE_MAP_LOCKED = "state_map_locked";

  private static final String STATE_MAP_LOCK_BUTTON_ENABLED = "state_map_lock_button_enabled";

  private static final String STATE_BUTTONS_VISIBLE = "state_buttons_visible";

  private static final String STATE_BOTTOM_BUTTONS_VISIBLE = "state_bottom_buttons_visible";

  private static final String STATE_MAP_SCALE_VIEW_ENABLED = "state_map_scale_view_enabled";

  private static final String STATE_PADDING_START = "state_padding_start";

  private static final String STATE_PADDING_TOP = "state_padding_top";

  private static final String STATE_PADDING_END = "state_padding_end";

  private static final String STATE_PADDING_BOTTOM = "state_padding_bottom";

  private static final String STATE_ADDITIONAL_MAP_SCALE_PADDING = "state_additional_map_scale_padding";

  private static final String STATE_FULLSCREEN_PADDING = "state_fullscreen_padding";

  /**
   * Restores or defaults the layout state, creates the settings helpers and the three broadcast
   * receivers, and binds selectionData. All of these must exist before onCreateView, onStart and
   * onActivityCreated use them.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      fullscreen = savedInstanceState.getBoolean(STATE_FULLSCREEN);
      buttonsVisible = savedInstanceState.getBoolean(STATE_BUTTONS_VISIBLE);
      bottomButtonsVisible = savedInstanceState.getBoolean(STATE_BOTTOM_BUTTONS_VISIBLE);
      mapLocked = savedInstanceState.getBoolean(STATE_MAP_LOCKED);
      mapLockButtonEnabled = savedInstanceState.getBoolean(STATE_MAP_LOCK_BUTTON_ENABLED);
      mapScaleViewEnabled = savedInstanceState.getBoolean(STATE_MAP_SCALE_VIEW_ENABLED);
      paddingStart = savedInstanceState.getInt(STATE_PADDING_START);
      paddingTop = savedInstanceState.getInt(STATE_PADDING_TOP);
      paddingEnd = savedInstanceState.getInt(STATE_PADDING_END);
      paddingBottom = savedInstanceState.getInt(STATE_PADDING_BOTTOM);
      additionalMapScalePadding = savedInstanceState.getInt(STATE_ADDITIONAL_MAP_SCALE_PADDING);
      // Bundle.getIntArray returns null when the key is absent, which matches onSaveInstanceState
      // skipping a null array.
      fullscreenPadding = savedInstanceState.getIntArray(STATE_FULLSCREEN_PADDING);
    } else {
      // First creation: buttons visible, scale bar on, map unlocked, lock button off, zero
      // padding, no fullscreen overrides.
      fullscreen = false;
      buttonsVisible = true;
      bottomButtonsVisible = true;
      mapLocked = false;
      mapLockButtonEnabled = false;
      mapScaleViewEnabled = true;
      paddingStart = 0;
      paddingTop = 0;
      paddingEnd = 0;
      paddingBottom = 0;
      additionalMapScalePadding = 0;
      fullscreenPadding = null;
    }

    // Settings helpers built once per creation from the context; later methods read them without
    // null checks.
    offlineManager = new OfflineSettings(requireContext());
    skylineSettings = new SkylineOnboardingSettings(requireContext());
    audioguideManager = new FormatterFactory(requireContext());

    // Maps an overflow item id to its feature. Unknown ids fall through every branch and are
    // ignored.
    menuClickListener = new OverflowMenuDialogFragment.MenuClickListener() {
      @Override
      public void onMenuItemClicked(int itemId) {
        if (itemId == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_offline_mode) {
          // Offline access is checked only after the map hands out an interaction, because
          // handleSaveOffline needs that interaction's download state.
          withMapInteraction(this::handleOfflineInteraction);
        } else if (itemId == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_3d_flight) {
          if (listener != null) {
            listener.onMapEvent(MapFragment.this, MapEvent.FLIGHT_3D_BUTTON_CLICKED);
          }
        } else if (itemId == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_my_map) {
          FeatureAccess.requireMyMapAccess(MapFragment.this, this::handleMyMap);
        } else if (itemId == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_skyline) {
          startSkylineCheck();
        } else if (itemId == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_buddybeacon) {
          // Opened relative to the navigator's current fragment, not this one.
          BuddyBeaconHelper.openBuddyBeacon(getNavigator().getCurrentFragment(), null);
        } else if (itemId == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_audioguide) {
          // If onboarding is incomplete, the knowledge pages open under
          // DIALOG_AUDIOGUIDE_ONBOARDING; onDismissed or onOpenList later marks onboarding
          // completed.
          if (audioguideManager.isOnboardingCompleted()) {
            getNavigator().openFragment(AudioguideFragment.newInstance(), null);
          } else {
            OoiNavigation.openPageWithTag(MapFragment.this,
                new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.AUDIOGUIDE, DialogConfig.Action.OPEN_FEATURE),
                DIALOG_AUDIOGUIDE_ONBOARDING);
          }
        }
      }

      // Runs the offline access check, then hands its Boolean result and the interaction on to
      // handleSaveOffline.
      private void handleOfflineInteraction(MapBoxFragment.MapInteraction interaction) {
        FeatureAccess.requireOfflineAccess(MapFragment.this, (Boolean result) -> handleSaveOffline(interaction, result));
      }

      // Returns Unit as null to satisfy the callback type. Access granted opens My Map; otherwise
      // the My Map help page opens.
      private Unit handleMyMap(Boolean result) {
        if (result) {
          getNavigator().openFragment(MyMapFragment.create(requireContext()), null);
        } else {
          OoiNavigation.openPage(getNavigator().getCurrentFragment(), new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.MY_MAP));
        }

        return null;
      }

      // Opens the offline mode screen if any one of three conditions holds: access granted, a
      // download in progress, or both the destination-app and offline resource flags set.
      // Otherwise it opens the save-offline help page. For example, with access denied, no
      // download running and only the offline flag set, the help page opens.
      private Unit handleSaveOffline(MapBoxFragment.MapInteraction interaction, Boolean result) {
        if (result || interaction.isDownloading() || (getResources().getBoolean(R.bool.destination_app__enabled) && getResources().getBoolean(R.bool.offline__enabled))) {
          getNavigator().openFragment(OfflineModeFragment.newInstance(), null);
        } else {
          OoiNavigation.openPage(getNavigator().getCurrentFragment(), new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.SAVE_OFFLINE));
        }

        return null;
      }

    };

    // Opening the location prompt leaves fullscreen and closing it enters fullscreen; the
    // isFullscreen checks make repeated events harmless.
    mapModeListener = new EventReceiver() {
      @Override
      public void onOpened() {
        if (isFullscreen()) {
          toggleFullscreen();
        }
      }

      @Override
      public void onClosed() {
        if (!isFullscreen()) {
          toggleFullscreen();
        }
      }
    };

    // Same fullscreen switching as mapModeListener, plus a lock change: the map is unlocked
    // (setMapLocked(false)) while the offline screen is open and locked again when it closes.
    offlineModeListener = new EventReceiver() {
      @Override
      public void onOpened() {
        notifyInteraction(false);

        if (isFullscreen()) {
          toggleFullscreen();
        }
      }

      @Override
      public void onClosed() {
        notifyInteraction(true);

        if (!isFullscreen()) {
          toggleFullscreen();
        }
      }
    };

    // Bound here so that onActivityCreated and the filter methods can use it without null checks.
    selectionData = MapContentLiveData.Companion.getInstance(requireActivity().getApplication()).getInteractiveElementsData();
  }

  /**
   * Saves every layout field under its STATE_ key before calling super.
   */
  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    outState.putBoolean(STATE_FULLSCREEN, fullscreen);
    outState.putBoolean(STATE_BUTTONS_VISIBLE, buttonsVisible);
    outState.putBoolean(STATE_BOTTOM_BUTTONS_VISIBLE, bottomButtonsVisible);
    outState.putBoolean(STATE_MAP_LOCKED, mapLocked);
    outState.putBoolean(STATE_MAP_LOCK_BUTTON_ENABLED, mapLockButtonEnabled);
    outState.putBoolean(STATE_MAP_SCALE_VIEW_ENABLED, mapScaleViewEnabled);
    outState.putInt(STATE_PADDING_START, paddingStart);
    outState.putInt(STATE_PADDING_TOP, paddingTop);
    outState.putInt(STATE_PADDING_END, paddingEnd);
    outState.putInt(STATE_PADDING_BOTTOM, paddingBottom);
    outState.putInt(STATE_ADDITIONAL_MAP_SCALE_PADDING, additionalMapScalePadding);

    // A null array is not stored; on restore, getIntArray then yields null again.
    if (fullscreenPadding != null) {
      outState.putIntArray(STATE_FULLSCREEN_PADDING, fullscreenPadding);
    }

    super.onSaveInstanceState(outState);
  }

  /**
   * Lock-mode callbacks. Which one fires depends on the fullscreen flag, not directly on
   * mapLocked.
   */
  public interface LockModeListener {

    void onLockedModeEnabled();

    void onLockedModeDisabled();
  }

  /**
   * Values passed through MapEventListener.onMapEvent. DOWNLOAD_* come from onBackStackChanged and
   * FULLSCREEN_* from toggleFullscreen; the camera, scroll, scale, scale-view and offline-saving
   * values mirror MapBoxFragment callbacks; FLIGHT_3D and LOCATE_ME come from buttons.
   */
  public enum MapEvent {
    DOWNLOAD_SHOW,
    DOWNLOAD_HIDE,
    FULLSCREEN_ENABLED,
    FULLSCREEN_DISABLED,
    CAMERA_IDLE,
    CAMERA_CHANGED,
    MAP_SCROLL_BEGIN,
    MAP_SCROLL,
    MAP_SCROLL_END,
    MAP_SCALE_BEGIN,
    MAP_SCALE,
    MAP_SCALE_END,
    MAP_SCALE_VIEW_VISIBLE,
    MAP_SCALE_VIEW_INVISIBLE,
    OFFLINE_SAVING_AVAILABLE,
    OFFLINE_SAVING_UNAVAILABLE,
    FLIGHT_3D_BUTTON_CLICKED,
    LOCATE_ME_BUTTON_CLICKED,
  }

  /**
   * Outward interface. Several MapBoxFragment callbacks arrive here under different names, for
   * example onSegmentClick becomes onSegmentSelected and onMarkerInfoClick becomes onMarkerClick.
   */
  public interface MapEventListener {

    void onLocation(MapFragment fragment, Location location);

    void onSnippetClick(MapFragment fragment, OoiSnippet snippet);

    void onSnippetSelectedEvent(MapFragment fragment, OoiSnippet snippet);

    void onSnippetDetail(MapFragment fragment, OoiSnippet snippet);

    /**
     * The return value goes back to the map as whether the touch was consumed.
     */
    boolean onSnippetLongTouch(MapFragment fragment, OoiSnippet snippet, @Nullable LatLng touchLocation);

    void onSegmentTap(MapFragment fragment, Segment segment, @Nullable LatLng touchLocation);

    void onSegmentSelected(MapFragment fragment, Segment segment, @Nullable LatLng touchLocation);

    void onMarkerClick(MapFragment fragment, String customerKey, @Nullable Marker marker);

    void onMarkerTap(MapFragment fragment, String customerKey, @Nullable Marker marker);

    void onMarkerInfo(MapFragment fragment, String customerKey, @Nullable Marker marker);

    View onSnippetView(MapFragment fragment, OoiSnippet snippet);

    View onMarkerView(MapFragment fragment, String customerKey, @Nullable Marker marker);

    void onSnippetMapClick(MapFragment fragment, OoiSnippet snippet);

    void onSnippetRoute(MapFragment fragment, OoiSnippet snippet, @Nullable LatLng from, @Nullable LatLng to);

    void onSnippetNavigate(MapFragment fragment, OoiSnippet snippet, @Nullable LatLng from, @Nullable LatLng to);

    void onMapFeaturesTap(MapFragment fragment, LatLng coordinates, List<OoiSnippet> features);

    void onMapFeaturesSelected(MapFragment fragment, LatLng coordinates, List<OoiSnippet> features);

    void onBaseMapSelected(MapFragment fragment, OfflineMapsIndex configFile);

    void onMapTypeSelected(MapFragment fragment, MapTypeOption option);

    void onMapEvent(MapFragment fragment, MapEvent event);

    /**
     * Called from onMapLongClick; its result tells the map whether the long click was handled.
     */
    boolean onMapTapped(MapFragment fragment, LatLng location);

  }

  /**
   * Knowledge-page dialog tags that onDismissed and onOpenList compare to tell which flow ended.
   */
  private static final String DIALOG_BUDDYBEACON_SENDING_KNOWLEDGEPAGES = "dialog_bubbybeacon_sending_knowledgepages";

  private static final String DIALOG_BUDDYBEACON_WATCHING_KNOWLEDGEPAGES = "dialog_bubbybeacon_watching_knowledgepages";

  private static final String DIALOG_SKYLINE_ONBOARDING = "dialog_skyline_onboarding";

  private static final String DIALOG_AUDIOGUIDE_ONBOARDING = "dialog_audioguide_onboarding";

  /**
   * Alert dialog tags that onDialogResult uses to route button presses.
   */
  private static final String TAG_ACTIVATE_OFFLINE_MODE = "dialog_offline_mode_activate";

  private static final String TAG_DEACTIVATE_OFFLINE_MODE = "dialog_offline_mode_deactivate";

  private static final String TAG_SKYLINE_NOT_COMPATIBLE = "dialog_skyline_not_compatible";

  private static final String TAG_SKYLINE_OUTSIDE_BOUNDS = "dialog_skyline_outside_bounds";

  /**
   * LaunchCounter keys that control whether each offline hint dialog may still appear.
   */
  private static final String HINT_OFFLINE_MODE_ACTIVATION = "offline_mode_activation_hint_dialog";

  private static final String HINT_OFFLINE_MODE_DEACTIVATION = "offline_mode_deactivation_hint_dialog";

  /**
   * Tag under which the child map fragment is stored and found again after recreation.
   */
  private static final String MAP_BOX_FRAGMENT_TAG = "map_box_fragment";

  /**
   * Upper bound on mini fabs in the overflow speed dial. On tablets without a locked orientation
   * the limit becomes 0 instead.
   */
  private static final int MAX_MINI_BUTTONS = 4;

  /**
   * Shows the lock button only when the map-lock preference (default false) and
   * mapLockButtonEnabled are both true. It is usable only outside fullscreen or while locked, so
   * in fullscreen it stays reachable only to unlock. It returns early before the view exists or
   * once the fragment is detached.
   */
  public final void updateMapLockButton(boolean animated) {
    if (mapLockButton == null) {
      return;
    }

    Context context = getContext();

    if (context == null) {
      return;
    }

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    final boolean showButton = preferences.getBoolean(context.getString(R.string.preference_key_app_general_map_lock), false) &&
            mapLockButtonEnabled;

    mapLockButton.setVisibility(showButton ? View.VISIBLE : View.GONE);

    // Example: shown, fullscreen and unlocked gives false, so alpha is 0 and the button is not
    // clickable; shown and not fullscreen gives true, so alpha is 1.
    final boolean enabled = showButton && (!isFullscreen() || isMapLocked());
    final float alpha = enabled ? 1 : 0;

    if (animated) {
      // Cancels any running fade so a quick second call cannot be overridden by an earlier
      // animation.
      mapLockButton.animate().cancel();
      mapLockButton.animate().alpha(alpha).start();
    } else {
      mapLockButton.setAlpha(alpha);
    }

    // Alpha 0 alone would leave an invisible button that still receives taps, so clickability
    // follows the same flag.
    mapLockButton.setClickable(enabled);
    mapLockButton.setImageResource(isMapLocked() ? de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_lock
        : de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_unlock);
  }

  /**
   * Flips the lock. The listener is called only when the new lock state and the fullscreen state
   * differ, and the fullscreen flag alone picks the callback. The icon and visibility are then
   * refreshed with animation.
   */
  private void onMapLockClick(View view) {
    // XOR with true inverts the flag.
    mapLocked ^= true;

    if (lockModeListener != null && (mapLocked && !isFullscreen() || (!mapLocked && isFullscreen()))) {
      if (isFullscreen()) {
        lockModeListener.onLockedModeEnabled();
      } else {
        lockModeListener.onLockedModeDisabled();
      }
    }

    updateMapLockButton(true);
  }

  private static void setScaleViewEnabled(final boolean scaleViewEnabled, final MapBoxFragment.MapInteraction interaction) {
    interaction.setScaleViewEnabled(scaleViewEnabled);
  }

  /**
   * Sent through withMapInteraction, so nothing happens while mapBoxFragment is null.
   */
  public final void setMapScaleViewEnabled(boolean enabled) {
    withMapInteraction(interaction -> setScaleViewEnabled(enabled, interaction));
  }

  /**
   * The parameter shadows the field and is passed to the map interaction only; the mapLocked field
   * is not changed.
   */
  public final void notifyInteraction(final boolean mapLocked) {
    withMapInteraction(interaction -> setMapLocked(mapLocked, interaction));
  }

  private static void setMapLocked(final boolean locked, final MapBoxFragment.MapInteraction interaction) {
    interaction.setMapLocked(locked);
  }

  /**
   * Returning true from an OnTouchListener consumes the event, so the layout swallows touches only
   * while mapLocked is true.
   */
  private boolean onButtonLayoutTouch(View view, MotionEvent motionEvent) {
    return mapLocked;
  }

  /**
   * Calls mapBoxFragment without a null check, so the child must already exist.
   */
  public final void setLocationEnabled(boolean enabled) {
    mapBoxFragment.setLocationEnabled(enabled);
  }

  /**
   * Fades the whole layout, then sets clickability so transparent buttons do not react. The
   * compass follows only this flag; the others also need bottomButtonsVisible.
   */
  public final void setButtonsVisible(boolean visible, boolean animated) {
    buttonsVisible = visible;
    final float alpha = visible ? 1.0f : 0.0f;

    if (animated) {
      buttonLayout.animate()
          .alpha(alpha)
          .start();
    } else {
      buttonLayout.setAlpha(alpha);
    }

    // The "show compass" button should be displayed independent from the other buttons.
    compass.setClickable(visible);

    // Update click availability of the remaining buttons
    layerSelectionButton.setClickable(visible && bottomButtonsVisible);
    additionalOptionsFab.setClickable(visible && bottomButtonsVisible);
    layerFilterFab.setClickable(visible && bottomButtonsVisible);

    locationButton.setClickable(visible && bottomButtonsVisible);
  }

  /**
   * Does nothing in fullscreen or when the value is unchanged. Otherwise it fades the four bottom
   * buttons individually and sets their clickability to match.
   */
  public void setBottomButtonsVisible(boolean visible, boolean animated) {
    if (fullscreen) {
      return;
    }

    if (bottomButtonsVisible == visible) {
      return;
    }

    bottomButtonsVisible = visible;
    final float alpha = visible ? 1.0f : 0.0f;

    if (animated) {
      locationButton.animate()
          .alpha(alpha)
          .start();

      layerSelectionButton.animate()
          .alpha(alpha)
          .start();

      additionalOptionsFab.animate()
          .alpha(alpha)
          .start();

      layerFilterFab.animate()
          .alpha(alpha)
          .start();
    } else {
      locationButton.setAlpha(alpha);
      layerSelectionButton.setAlpha(alpha);
      additionalOptionsFab.setAlpha(alpha);
      layerFilterFab.setAlpha(alpha);
    }

    locationButton.setClickable(visible);
    layerSelectionButton.setClickable(visible);
    additionalOptionsFab.setClickable(visible);
    layerFilterFab.setClickable(visible);
  }

  /**
   * A null mapBoxFragment passes this guard, but withMapInteraction checks it again.
   */
  private void onCompassClick(View view) {
    // Don't start if map is not ready at the moment
    if (mapBoxFragment != null && !mapBoxFragment.isMapReady()) {
      return;
    }

    withMapInteraction(this::onLocateMeInteraction);
  }

  /**
   * If the compass reports a rotated map, the interaction proceeds; otherwise the location prompt
   * dialog opens. LOCATE_ME_BUTTON_CLICKED is reported in both cases.
   */
  private void onLocateMeInteraction(MapBoxFragment.MapInteraction interaction) {
    if (compass.isMapRotated()) {
      interaction.proceed();
    } else {
      getNavigator().showDialog(LocationPromptFragment.newInstance(), LocationPromptFragment.class.getName());
    }

    if (listener != null) {
      listener.onMapEvent(MapFragment.this, MapEvent.LOCATE_ME_BUTTON_CLICKED);
    }
  }

  /**
   * Reports the locate-me event before handing the chosen mode to the map; mapBoxFragment must
   * exist by then.
   */
  private void onLocationButtonClicked(LocationButtonBinder.LocationMode locationMode) {
    if (listener != null) {
      listener.onMapEvent(MapFragment.this, MapEvent.LOCATE_ME_BUTTON_CLICKED);
    }

    mapBoxFragment.setLocationMode(locationMode);
  }

  /**
   * Opens or closes the filter speed dial, but only once the map reports ready.
   */
  private void onLayerFilterClick(View view) {
    // Don't start if map is not ready at the moment
    if (mapBoxFragment != null && !mapBoxFragment.isMapReady()) {
      return;
    }

    toggleLayerFilter();
  }

  /**
   * Opens the layer selection dialog on the navigator's current fragment after the map grants an
   * interaction.
   */
  private void onLayerSelectionClick(View view) {
    // Don't start if map is not ready at the moment
    if (mapBoxFragment != null && !mapBoxFragment.isMapReady()) {
      return;
    }

    withMapInteraction(this::showInteractionFragment);
  }

  /**
   * The snippets state itself is unused; any change of offline layers rebuilds the overflow
   * options.
   */
  private void onLayerSourceChanged(OfflineSnippetsState snippetsState) {
    updateAdditionalOptions();
  }

  /**
   * Compares the stored offline-mode setting with the map's reported flag. Nothing happens before
   * the map is ready, and nothing happens while SaveOfflineService is running.
   */
  @Override
  public void onOfflineModeChanged(MapBoxFragment fragment, boolean enabled) {
    if (mapBoxFragment == null || !mapBoxFragment.isMapReady()) {
      return;
    }

    OfflineSettings offlineSettings = new OfflineSettings(requireContext());
    LaunchCounter launchCounter = new LaunchCounter(requireContext());

    // Now, when the offline mode changed show the hint dialog or a toast.
    if (!SaveOfflineService.isRunning() && offlineSettings.isOfflineMode() && !enabled) {
      if (launchCounter.shouldShow(HINT_OFFLINE_MODE_DEACTIVATION)) {
        showDialog(AlertDialogBuilder.builder()
            .message(getString(R.string.alert_offlinemode_textandroid))
            .positiveButton(getString(R.string.offline_mode_deactivate))
            .neutralButton(getString(R.string.alert_okay_got_it))
            .title(getString(R.string.alert_offline_mode_activated))
            .showCheckbox(true)
            .checked(false)
            .checkboxText(getString(R.string.notShowAnymore))
            .build(),
            TAG_DEACTIVATE_OFFLINE_MODE);
      } else {
        Toast toast = Toast.makeText(requireContext(), R.string.alert_offlinemode_notification, Toast.LENGTH_LONG);
        // Places the toast at the top, 125dp down (375px at 3x), so it does not cover the bottom
        // buttons.
        toast.setGravity(Gravity.TOP, 0, DimensionUtils.dpToPx(requireContext(), 125));
        toast.show();
      }
    } else if (!SaveOfflineService.isRunning() && !offlineSettings.isOfflineMode() && enabled && launchCounter.shouldShow(HINT_OFFLINE_MODE_ACTIVATION)) {
      showDialog(AlertDialogBuilder.builder()
          .message(getString(R.string.alert_map_downloaded_text))
          .positiveButton(getString(R.string.activate))
          .neutralButton(getString(R.string.alert_okay_got_it))
          .title(getString(R.string.offline_mode_offline_maps_available))
          .showCheckbox(true)
          .checked(false)
          .checkboxText(getString(R.string.notShowAnymore))
          .build(),
          TAG_ACTIVATE_OFFLINE_MODE);
    }
  }

  @Override
  public void onDialogResult(AlertDialogBuilder dialog, int which) {
    if (TAG_ACTIVATE_OFFLINE_MODE.equals(dialog.getTag())) {
      OfflineSettings offlineSettings = new OfflineSettings(requireContext());

      if (which == DialogInterface.BUTTON_POSITIVE) {
        offlineSettings.setOfflineMode(true);
      }

      if (dialog.isChecked()) {
        new LaunchCounter(requireContext()).markShown(HINT_OFFLINE_MODE_ACTIVATION);
      }
    }

    if (TAG_DEACTIVATE_OFFLINE_MODE.equals(dialog.getTag())) {
      OfflineSettings offlineSettings = new OfflineSettings(requireContext());

      if (which == DialogInterface.BUTTON_POSITIVE) {
        offlineSettings.setOfflineMode(false);
      }

      if (dialog.isChecked()) {
        new LaunchCounter(requireContext()).markShown(HINT_OFFLINE_MODE_DEACTIVATION);
      }
    }
  }

  /**
   * Simulates a tap on the overflow fab, which runs whichever click listener
   * updateAdditionalOptions last installed.
   */
  public void clickAdditionalOptions() {
    if (additionalOptionsFab != null) {
      additionalOptionsFab.callOnClick();
    }
  }

  /**
   * Shows the dialog on the navigator's current fragment; if there is none, nothing is shown.
   */
  private void showInteractionFragment(MapBoxFragment.MapInteraction interaction) {
    BaseFragment currentFragment = getNavigator().getCurrentFragment();

    if (currentFragment != null) {
      currentFragment.showDialog(InteractionFragment.newInstance(requireContext()), InteractionFragment.class.getName());
    }
  }

  /**
   * Observers are bound to lifecycleOwner(). User and offline-layer changes rebuild the overflow
   * options; selection changes rebuild the filter fab.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    UserViewModel.fromFragment(this).observe(lifecycleOwner(), this::onUserChanged);

    CompositeLiveData layersLiveData = OfflineMapsLiveData.getInstanceFromContext(requireContext());

    if (layersLiveData != null) {
      // The cast selects the Observer type that CompositeLiveData expects for offline snippet
      // state.
      layersLiveData.observe(lifecycleOwner(), (Observer<OfflineSnippetsState>) this::onLayerSourceChanged);
    }

    // selectionData was set in onCreate, so it is not null here.
    selectionData.observe(lifecycleOwner(), this::updateLayerFilter);
  }

  /**
   * Stores the user before the rebuild, because the FeatureAccess checks read this field.
   */
  private void onUserChanged(@Nullable User user) {
    this.user = user;
    updateAdditionalOptions();
  }

  /**
   * The || short-circuits: when the camera branch succeeds, the location result handler is not
   * called. Either success re-enters checkLocationAndStart.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if ((PermissionUtils.onCameraPermissionResult(requireContext(), requestCode, permissions, grantResults, R.string.skyline_no_camera_permission_description) &&
            PermissionUtils.hasCameraPermission(this)) ||
            (PermissionUtils.onLocationPermissionResult(requireContext(), requestCode, permissions, grantResults) &&
                    PermissionUtils.hasLocationPermission(this))) {
      checkLocationAndStart();
    }
  }

  /**
   * Rebuilds the overflow fab from menuResId. It sets each known item's visibility from access and
   * resource flags, splits the visible items into enabled and disabled, then shows nothing, a
   * single direct button, or a speed dial of mini fabs plus a full dialog.
   */
  public final void updateAdditionalOptions() {
    if (additionalOptionsFab == null || getContext() == null) {
      return;
    }

    Menu menu = null;

    // MapMenuBuilder inflates a fresh menu on every call, so visibility changes from earlier
    // passes do not carry over.
    if (menuResId != null) {
      menu = new MapMenuBuilder(requireContext())
          .inflate(menuResId)
          .build();
    }

    if (menu == null) {
      additionalOptionsFab.setVisibility(View.GONE);
      return;
    }

    final boolean showPremium = FeatureAccess.hasPremiumAccess(user);
    final boolean showFlight = FeatureAccess.hasFlightAccess(user);
    final boolean showMyMap = FeatureAccess.hasMyMapAccess(user);
    final boolean showPaywall = PaywallAvailability.isAvailable(requireContext());
    final boolean offlineEnabled = getResources().getBoolean(R.bool.offline__enabled);
    final boolean skylineEnabled = getResources().getBoolean(R.bool.skyline__enabled);
    final boolean buddyBeaconEnabled = getResources().getBoolean(R.bool.buddy_beacon__enabled);
    final boolean destinationAppEnabled = getResources().getBoolean(R.bool.destination_app__enabled);
    final boolean audioguideEnabled = getResources().getBoolean(R.bool.audioguide__enabled);

    List<MenuItem> enabledButtons = new ArrayList<>();
    List<MenuItem> disabledButtons = new ArrayList<>();
    List<MenuItem> premiumButtons = new ArrayList<>();
    List<MenuItem> regularButtons = new ArrayList<>();

    MenuItem mapOfflineMode = menu.findItem(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_offline_mode);
    if (mapOfflineMode != null) {
      // Offline is visible with premium or paywall access, or in the destination app when the
      // offline flag is on and at least one offline map exists.
      mapOfflineMode.setVisible(showPremium || showPaywall ||
          (destinationAppEnabled && offlineEnabled && OfflineMapsLiveData.countMaps(requireContext(), false) > 0));

      // Only potential premium item if the app is not the destination app
      if (!destinationAppEnabled) {
        premiumButtons.add(mapOfflineMode);
      }

      // regularButtons feeds both the mini fabs and the dialog's active ids. Flight and skyline
      // are never added to it, so they appear only through the dialog.
      regularButtons.add(mapOfflineMode);
    }

    MenuItem mapAudioguide = menu.findItem(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_audioguide);
    if (mapAudioguide != null) {
      mapAudioguide.setVisible(audioguideEnabled);
      regularButtons.add(mapAudioguide);
    }

    MenuItem mapMyMap = menu.findItem(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_my_map);
    if (mapMyMap != null) {
      // My Map is visible with its own access or a paywall, but is marked premium only with
      // premium or paywall access.
      mapMyMap.setVisible(showMyMap || showPaywall);

      if (showPremium || showPaywall) {
        premiumButtons.add(mapMyMap);
      }

      regularButtons.add(mapMyMap);
    }

    MenuItem map3dFlight = menu.findItem(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_3d_flight);
    if (map3dFlight != null) {
      // Flight needs flight access, a paywall or the destination app; unlike skyline and buddy
      // beacon it does not depend on a resource flag.
      map3dFlight.setVisible(showFlight || showPaywall || destinationAppEnabled);

      // Only potential premium item if the app is not the destination app
      if (!destinationAppEnabled) {
        premiumButtons.add(map3dFlight);
      }
    }

    MenuItem mapSkyline = menu.findItem(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_skyline);
    if (mapSkyline != null) {
      mapSkyline.setVisible((showPremium || showPaywall || destinationAppEnabled) && skylineEnabled);

      // Only potential premium item if the app is not the destination app
      if (!destinationAppEnabled) {
        premiumButtons.add(mapSkyline);
      }
    }

    MenuItem mapBuddyBeacon = menu.findItem(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_buddybeacon);
    if (mapBuddyBeacon != null) {
      mapBuddyBeacon.setVisible((showPremium || showPaywall || destinationAppEnabled) && buddyBeaconEnabled);
      regularButtons.add(mapBuddyBeacon);

      // Only potential premium item if the app is not the destination app
      if (!destinationAppEnabled) {
        premiumButtons.add(mapBuddyBeacon);
      }
    }

    // Walks the entire menu, including items with no special handling, so unknown visible items
    // also count towards the button mode.
    for (int j = 0; j < menu.size(); j++) {
      MenuItem menuItem = menu.getItem(j);
      if (menuItem.isVisible()) {
        enabledButtons.add(menuItem);
      } else {
        disabledButtons.add(menuItem);
      }
    }

    // Collapses the dial before it is rebuilt, so any open mini fabs are closed.
    additionalOptionsFab.collapse();

    // No visible items hides the fab.
    if (enabledButtons.size() == 0) {
      additionalOptionsFab.setVisibility(View.GONE);

    } else if (enabledButtons.size() == 1) {
      // Exactly one visible item turns the fab into that item: its icon, a text-colour tint, and a
      // click that dispatches the item id directly.
      additionalOptionsFab.setVisibility(View.VISIBLE);

      MenuItem menuItem = enabledButtons.get(0);
      int id = menuItem.getItemId();

      additionalOptionsFab.setFabImageDrawable(menuItem.getIcon());
      additionalOptionsFab.setFabColorFilter(ContextCompat.getColor(requireContext(), R.color.customer_colors__group_a_text));
      additionalOptionsFab.setOnClickListener(v -> onLayerOptionClicked(id, v));

    } else {
      // Mini fabs come only from regular items that filterVisibleMenuItems treats as currently
      // active.
      enabledButtons = filterVisibleMenuItems(regularButtons);

      // Create necessary buttons and hook up a click listener
      int maxMiniFabs = AppSettings.isTablet(requireContext()) && !AppSettings.isOrientationLocked(requireActivity()) ? 0 : MAX_MINI_BUTTONS;

      for (int j = 0; j < enabledButtons.size() && j < maxMiniFabs; j++) {
        MenuItem menuItem = enabledButtons.get(j);
        additionalOptionsFab.addMiniFab(
            menuItem.getTitle(),
            menuItem.getIcon(),
            true,
            false,
            false,
            ContextCompat.getColor(requireContext(), R.color.oa_white),
            v -> onOverflowItemClicked(menuItem, v));

        // Also stops once the fab itself reports the limit reached, whatever the loop index is.
        if (additionalOptionsFab.getMiniFabCount() >= maxMiniFabs) {
          break;
        }
      }

      additionalOptionsFab.setVisibility(View.VISIBLE);
      additionalOptionsFab.setFabImageResource(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_overflow_group_a_24dp);
      // Lists are captured by the lambda, so the dialog reflects this rebuild until the next one.
      additionalOptionsFab.setOnClickListener(v -> showMenuDialog(disabledButtons, premiumButtons, regularButtons, v));
    }
  }

  /**
   * Shows the selected map type's icon and applies its tint only when the option asks for one and
   * a context exists; otherwise any earlier tint is cleared.
   */
  public final void updateMapTypeButton(MapTypeOption selectedOption) {
    if (layerSelectionButton != null) {
      layerSelectionButton.setImageResource(selectedOption.getIconRes());

      if (selectedOption.isTinted() && getContext() != null) {
        layerSelectionButton.setColorFilter(ContextCompat.getColor(getContext(), selectedOption.getTintRes()));
      } else {
        layerSelectionButton.clearColorFilter();
      }
    }
  }

  /**
   * Rebuilds the filter fab from the overlay group. An empty or missing group hides the fab. The
   * group is stored as the fab's tag for showLayerFilterOptions.
   */
  public final void updateLayerFilter(OverlayContent overlayContent) {
    if (layerFilterFab == null) {
      return;
    }

    // Read before collapsing, because hideLayerFilter changes what this check returns.
    final boolean isOptionsVisible = hasVisibleLayerOptions();

    // Collapse before repopulating
    hideLayerFilter();

    OverlayContent.OverlayGroup overlayGroup = overlayContent != null ? overlayContent.getGroup() : null;

    if (overlayGroup != null && !overlayGroup.getItems().isEmpty()) {
      layerFilterFab.setVisibility(View.VISIBLE);
      layerFilterFab.setFabImageResource(overlayGroup.getIconRes());
      layerFilterFab.setTag(overlayGroup);

      // Reopens the options without animation if they were open before the rebuild, so a selection
      // refresh does not visibly close them.
      if (isOptionsVisible) {
        showLayerFilterOptions(false);
      }
    } else {
      layerFilterFab.setVisibility(View.GONE);
    }
  }

  /**
   * Registers the three broadcast receivers, the settings and preference listeners and the
   * back-stack listener. onStop removes each one, so callbacks reach this fragment only while it
   * is started.
   */
  @Override
  public void onStart() {
    super.onStart();

    // Wire up callbacks
    LocalBroadcastManager.getInstance(requireContext()).registerReceiver(menuClickListener, OverflowMenuDialogFragment.MenuClickListener.createFilter());
    LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mapModeListener, EventReceiver.filterFor(LocationPromptFragment.class));
    LocalBroadcastManager.getInstance(requireContext()).registerReceiver(offlineModeListener, EventReceiver.filterFor(OfflineModeEvent.class));

    OfflineSettings.registerListener(requireContext(), this);
    FormatterFactory.addListener(requireContext(), this);
    MapContentLiveData.registerPreferenceListener(requireContext(), this);
    BuddyBeaconPreferences.registerListener(requireContext(), this);

    PreferenceManager.getDefaultSharedPreferences(requireContext())
        .registerOnSharedPreferenceChangeListener(this);
    getChildFragmentManager().addOnBackStackChangedListener(this);
  }

  /**
   * Unregisters in the same grouping as onStart, before super.onStop.
   */
  @Override
  public void onStop() {
    // Remove callbacks again
    LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(menuClickListener);
    LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mapModeListener);
    LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(offlineModeListener);

    OfflineSettings.unregisterListener(requireContext(), this);
    FormatterFactory.removeListener(requireContext(), this);
    MapContentLiveData.unregisterPreferenceListener(requireContext(), this);
    BuddyBeaconPreferences.unregisterListener(requireContext(), this);

    PreferenceManager.getDefaultSharedPreferences(requireContext())
        .unregisterOnSharedPreferenceChangeListener(this);
    getChildFragmentManager().removeOnBackStackChangedListener(this);

    super.onStop();
  }

  /**
   * Any preference key triggers both refreshes, because the lock preference and the feature
   * settings behind the menu share this store.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    updateAdditionalOptions();
    updateMapLockButton(false);
  }

  /**
   * True only when the filter fab is visible and currently holds mini fabs, meaning its options
   * are open.
   */
  public final boolean hasVisibleLayerOptions() {
    return layerFilterFab.getVisibility() == View.VISIBLE &&
            layerFilterFab.getMiniFabCount() > 0;
  }

  /**
   * Converts the three item lists to id arrays and computes padding that keeps the dialog above
   * the bottom buttons before showing OverflowMenuDialogFragment.
   */
  private void showMenuDialog(List<MenuItem> disabledButtons, List<MenuItem> premiumButtons, List<MenuItem> regularButtons, View view) {
    int[] disabledButtonIds = new int[disabledButtons.size()];

    for (int i = 0, count = disabledButtons.size(); i < count; i++) {
      disabledButtonIds[i] = disabledButtons.get(i).getItemId();
    }

    int[] premiumButtonIds = new int[premiumButtons.size()];

    for (int i = 0, count = premiumButtons.size(); i < count; i++) {
      premiumButtonIds[i] = premiumButtons.get(i).getItemId();
    }

    // Recomputed at click time, so the active ids reflect the current offline, audioguide, My Map
    // and buddy beacon state.
    List<MenuItem> activeButtons = filterVisibleMenuItems(regularButtons);

    int[] activeButtonIds = new int[activeButtons.size()];

    for (int i = 0, count = activeButtons.size(); i < count; i++) {
      activeButtonIds[i] = activeButtons.get(i).getItemId();
    }

    float buttonMargin = DimensionUtils.dpToPx(requireContext(), 8);
    // Example at 3x density: a margin of 24px and a visible filter fab 168px high give 192; a
    // hidden fab gives 0.
    int buttonSize = layerFilterFab.getVisibility() == View.VISIBLE
        ? Math.round(layerFilterFab.getHeight() + buttonMargin)
        : 0;

    // Bottom padding = layer button height + filter space + 3 margins + base bottom padding, for
    // example 168 + 192 + 72 + 100 = 532px; the right side gets one margin.
    int[] padding = new int[] {
        0,
        0,
        Math.round(buttonMargin),
        layerSelectionButton.getHeight() + buttonSize + Math.round(buttonMargin * 3) + paddingBottom
    };

    OverflowMenuDialogFragment dialogFragment = OverflowMenuDialogFragment.newInstance(false, menuResId, padding, disabledButtonIds, premiumButtonIds, activeButtonIds);
    getNavigator().showDialog(dialogFragment, OverflowMenuDialogFragment.class.getName());
  }

  /**
   * Keeps visible items whose feature is live: offline mode on with no save running, audio
   * playing, My Map enabled, or buddy beacon enabled. Any other visible item, for example
   * audioguide while not playing, is left out.
   */
  public final List<MenuItem> filterVisibleMenuItems(List<MenuItem> buttons) {
    List<MenuItem> enabledButtons = new ArrayList<>();

    for (int i = 0; i < buttons.size(); i++) {
      MenuItem menuItem = buttons.get(i);

      if (menuItem.isVisible()) {
        // Filter items that should be selectively enabled
        if (menuItem.getItemId() == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_offline_mode
                && !SaveOfflineService.isRunning() && offlineManager.isOfflineMode()) {
          enabledButtons.add(menuItem);
        } else if (menuItem.getItemId() == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_audioguide
                && AudioGuidePlayer.Companion.getInstance(requireContext()).isPlaying()) {
          // Switches the audioguide icon to the activated variant on the shared MenuItem while
          // audio plays.
          menuItem.setIcon(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_headphones_activated_black_16dp);
          enabledButtons.add(menuItem);
        } else if (menuItem.getItemId() == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_my_map && MapContentLiveData.Companion.getInstance(
                (Application) requireContext().getApplicationContext()
        ).isMyMapEnabled()) {
          enabledButtons.add(menuItem);
        } else if (menuItem.getItemId() == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.map_buddybeacon
                && (BuddyBeaconStatus.isEnabled(requireContext()) ||
                MapContentLiveData.Companion.getInstance((Application) requireContext().getApplicationContext()).isBuddyBeaconEnabled())) {
          enabledButtons.add(menuItem);
        }
      }
    }

    return enabledButtons;
  }

  /**
   * On supported devices with both camera and location permission, continues to the location
   * check; without permission nothing happens here. Unsupported devices get a dialog listing
   * missing sensors.
   */
  public final void startSkylineCheck() {
    if (VECompatibilityCheck.isVirtualEyeSupported(requireContext())) {
      if (PermissionUtils.hasCameraPermission(this) && PermissionUtils.hasLocationPermission(this)) {
        checkLocationAndStart();
      }
    } else {
      showDialog(AlertDialogBuilder.builder()
              .title(getString(R.string.skyline_onboarding_notcompatible_message))
              .message(VECompatibilityCheck.getMissingSensorsMessage(requireContext(), getString(R.string.skyline_onboarding_notcompatible_description)))
              .positiveButton(getString(R.string.close))
              .cancelable(true)
              .build(),
          TAG_SKYLINE_NOT_COMPATIBLE);
    }
  }

  /**
   * Without location permission nothing happens. With permission: an unknown last location shows a
   * toast, a location outside the project region shows an alert, and any other location continues
   * to the skyline access check.
   */
  public final void checkLocationAndStart() {
    if (LastLocationProvider.hasPermission(requireContext())) {
      Location location = LastLocationProvider.getLastLocation(requireContext());

      if (location != null) {
        if (ProjectRegion.isOutside(requireContext(), LocationKt.toApiLocation(location))) {
          showDialog(AlertDialogBuilder.builder()
                  .message(getString(R.string.alert_not_in_project_region))
                  .positiveButton(getString(R.string.close))
                  .build(),
              TAG_SKYLINE_OUTSIDE_BOUNDS);
        } else {
          checkSkylineLocation();
        }
      } else {
        Toast.makeText(requireContext(), getString(R.string.error_geolocationFailed), Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * FeatureAccess calls startSkylineFlow with the access result.
   */
  public final void checkSkylineLocation() {
    FeatureAccess.requireSkylineAccess(MapFragment.this, this::startSkylineFlow);
  }

  /**
   * Access granted, or the destination-app flag set, either starts skyline directly (onboarding
   * already shown) or shows onboarding pages tagged for onOpenList and onDismissed. Otherwise
   * untagged help pages open and a checkout is tracked.
   */
  private Unit startSkylineFlow(Boolean result) {

    if (result || getResources().getBoolean(R.bool.destination_app__enabled)) {
      if (skylineSettings.isOnboardingShown()) {
        // The analytics flag is true only with an attached activity, the firebase resource flag
        // set and analytics enabled.
        startActivity(IntentFactory.createSkylineIntent(requireContext(), getActivity() != null && getResources().getBoolean(R.bool.firebase__enabled) &&
            AnalyticsFacade.isAnalyticsEnabled(getActivity().getApplication())));
      } else {
        OoiNavigation.openKnowledgePagesWithTag(MapFragment.this,
            Arrays.asList(new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.SKYLINE),
                new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.SKYLINE_OFFLINE, DialogConfig.Action.OPEN_FEATURE)),
            DIALOG_SKYLINE_ONBOARDING);
      }
      // The impression is tracked whether skyline or its onboarding opened.
      AnalyticsFacade.trackFeatureImpression(AnalyticsFacade.FeatureImpression.SKYLINE);
    } else {
      OoiNavigation.openKnowledgePages(getNavigator().getCurrentFragment(),
          Arrays.asList(new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.SKYLINE),
              new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.SKYLINE_OFFLINE)));
      AnalyticsFacade.trackCheckout();
    }

    return null;
  }

  /**
   * Adds one mini fab per overlay item, colouring the selected one with the item's colour and the
   * rest white. Without a stored group, or with an empty group, nothing is added.
   */
  public final void showLayerFilterOptions(boolean animated) {
    if (layerFilterFab == null || layerFilterFab.getTag() == null) {
      return;
    }

    OverlayContent.OverlayGroup overlayGroup = (OverlayContent.OverlayGroup) layerFilterFab.getTag();

    if (overlayGroup == null || overlayGroup.getItems().isEmpty()) {
      return;
    }

    OverlayContent.OverlayItem selected = selectionData.getSelectedFilterOption();

    if (selected == null) {
      // Clamps the default into range: with 3 items, -1 becomes 0 and 5 becomes 2.
      final int defaultIndex = Math.min(Math.max(0, overlayGroup.getDefaultIndex()), overlayGroup.getItems().size() - 1);
      selected = overlayGroup.getItems().get(defaultIndex);
    }

    for (OverlayContent.OverlayItem item : overlayGroup.getItems()) {
      int backgroundColor = item.equals(selected) ? item.getColor() : ContextCompat.getColor(requireContext(), R.color.oa_white);
      View button = layerFilterFab.addMiniFab(
              item.getLabel(), requireContext().getDrawable(item.getIconRes()), false,
              false, false, backgroundColor, v -> onLayerOptionSelected(item, v));

      // Animated opening starts each new mini fab at zero alpha and vertical scale and grows it to
      // full size.
      if (animated) {
        // Otherwise, buttons are added visibly
        button.setAlpha(0.0f);
        button.setScaleY(0.0f);
        button.animate()
                .scaleY(1.0f)
                .alpha(1.0f)
                .start();
      }
    }
  }

  /**
   * Stores the choice in the shared LiveData, then rebuilds from its value; because the options
   * were open, they reopen without animation showing the new highlight.
   */
  private void onLayerOptionSelected(OverlayContent.OverlayItem overlayItem, View view) {
    selectionData.setSelectedFilterOption(overlayItem);
    updateLayerFilter(selectionData.getValue());
  }

  /**
   * Mini fab taps reuse the overflow dispatcher with the item's id.
   */
  private void onOverflowItemClicked(MenuItem menuItem, View view) {
    menuClickListener.onMenuItemClicked(menuItem.getItemId());
  }

  private void onLayerOptionClicked(int itemId, View view) {
    menuClickListener.onMenuItemClicked(itemId);
  }

  /**
   * Opens the filter options with animation when closed, otherwise collapses them.
   */
  public final void toggleLayerFilter() {
    if (layerFilterFab == null) {
      return;
    }

    if (!hasVisibleLayerOptions()) {
      showLayerFilterOptions(true);
    } else {
      hideLayerFilter();
    }
  }

  /**
   * Collapsing is what hasVisibleLayerOptions reports as closed afterwards.
   */
  public final void hideLayerFilter() {
    if (layerFilterFab == null) {
      return;
    }

    layerFilterFab.collapse();
  }

  /**
   * Closing an onboarding dialog marks it as seen even if the feature was not opened: skyline and
   * audioguide set their flags, and both buddy beacon flows share one LaunchCounter key.
   */
  @Override
  public void onDismissed(@NonNull KnowledgePageSliderDialogFragment dialogFragment) {
    if (DIALOG_SKYLINE_ONBOARDING.equals(dialogFragment.getTag())) {
      skylineSettings.setOnboardingShown(true);
    } else if (DIALOG_BUDDYBEACON_SENDING_KNOWLEDGEPAGES.equals(dialogFragment.getTag()) ||
            DIALOG_BUDDYBEACON_WATCHING_KNOWLEDGEPAGES.equals(dialogFragment.getTag())) {
      new LaunchCounter(requireContext()).markShown("buddybeacon_knowledgepages");
    } else if (DIALOG_AUDIOGUIDE_ONBOARDING.equals(dialogFragment.getTag())) {
      audioguideManager.setOnboardingCompleted(true);
    }
  }

  /**
   * Opening the feature from an onboarding dialog marks onboarding done where a flag exists and
   * then launches that feature directly.
   */
  @Override
  public void onOpenList(@NonNull KnowledgePageSliderDialogFragment dialogFragment) {
    if (DIALOG_SKYLINE_ONBOARDING.equals(dialogFragment.getTag())) {
      skylineSettings.setOnboardingShown(true);
      startActivity(IntentFactory.createSkylineIntent(requireContext(), getActivity() != null
          && getResources().getBoolean(R.bool.firebase__enabled)
          && AnalyticsFacade.isAnalyticsEnabled(getActivity().getApplication())));
    } else if (DIALOG_BUDDYBEACON_SENDING_KNOWLEDGEPAGES.equals(dialogFragment.getTag())) {
      BuddyBeaconHelper.startSending(this, null, true);
    } else if (DIALOG_BUDDYBEACON_WATCHING_KNOWLEDGEPAGES.equals(dialogFragment.getTag())) {
      BuddyBeaconHelper.startWatching(this, true);
    } else if (DIALOG_AUDIOGUIDE_ONBOARDING.equals(dialogFragment.getTag())) {
      audioguideManager.setOnboardingCompleted(true);
      getNavigator().openFragment(AudioguideFragment.newInstance(), null);
    }
  }

  /**
   * Forwarded as onSnippetLongTouch; with no listener the touch is still reported as consumed.
   */
  @Override
  public boolean onSnippetTouch(MapBoxFragment mapBoxFragment, OoiSnippet snippet, @Nullable LatLng touchLocation) {
    if (listener != null) {
      return listener.onSnippetLongTouch(MapFragment.this, snippet, touchLocation);
    }

    // If nobody is taking care of this kind of event, consume it anyways
    return true;
  }

  /**
   * With no listener, null is returned.
   */
  @Override
  public View getSnippetView(MapBoxFragment mapBoxFragment, OoiSnippet snippet) {
    if (listener != null) {
      return listener.onSnippetView(MapFragment.this, snippet);
    }

    return null;
  }

  @Override
  public View getMarkerView(MapBoxFragment mapBoxFragment, String customerKey, @Nullable Marker marker) {
    if (listener != null) {
      return listener.onMarkerView(MapFragment.this, customerKey, marker);
    }

    return null;
  }

  @Override
  public void onMapScrollBegin(MapBoxFragment mapBoxFragment) {
    if (listener != null) {
      listener.onMapEvent(MapFragment.this, MapEvent.MAP_SCROLL_BEGIN);
    }
  }

  /**
   * Scrolling closes the filter options before the event is forwarded.
   */
  @Override
  public void onMapScroll(MapBoxFragment mapBoxFragment) {
    hideLayerFilter();

    if (listener != null) {
      listener.onMapEvent(MapFragment.this, MapEvent.MAP_SCROLL);
    }
  }

  @Override
  public void onMapScrollEnd(MapBoxFragment mapBoxFragment) {
    if (listener != null) {
      listener.onMapEvent(MapFragment.this, MapEvent.MAP_SCROLL_END);
    }
  }

  @Override
  public void onMapScaleBegin(MapBoxFragment mapBoxFragment) {
    if (listener != null) {
      listener.onMapEvent(MapFragment.this, MapEvent.MAP_SCALE_BEGIN);
    }
  }

  @Override
  public void onMapScale(MapBoxFragment mapBoxFragment) {
    if (listener != null) {
      listener.onMapEvent(MapFragment.this, MapEvent.MAP_SCALE);
    }
  }

  @Override
  public void onMapScaleEnd(MapBoxFragment mapBoxFragment) {
    if (listener != null) {
      listener.onMapEvent(MapFragment.this, MapEvent.MAP_SCALE_END);
    }
  }

  /**
   * The rotation is negated and rounded, for example 30.6 degrees becomes -31; a null state resets
   * it to 0.
   */
  @Override
  public void onCompassRotationChanged(MapBoxFragment mapBoxFragment, CompassState compassState) {
    // Inverted rotation of the compass state
    int rotation = compassState != null ? -Math.round(compassState.getRotation()) : 0;

    compass.setCompassRotation(rotation);
  }

  @Override
  public void onScaleViewVisibilityChanged(MapBoxFragment mapBoxFragment, boolean visible) {
    if (listener != null) {
      listener.onMapEvent(MapFragment.this, visible ? MapEvent.MAP_SCALE_VIEW_VISIBLE : MapEvent.MAP_SCALE_VIEW_INVISIBLE);
    }
  }

  @Override
  public void onOfflineSavingAvailability(MapBoxFragment mapBoxFragment, final boolean offlineSavingAvailable) {
    if (listener != null) {
      listener.onMapEvent(MapFragment.this, offlineSavingAvailable ? MapEvent.OFFLINE_SAVING_AVAILABLE : MapEvent.OFFLINE_SAVING_UNAVAILABLE);
    }
  }

  @Override
  public void onLocationChanged(MapBoxFragment mapBoxFragment, Location location) {
    if (listener != null) {
      listener.onLocation(MapFragment.this, location);
    }
  }

  /**
   * An empty child back stack means DOWNLOAD_HIDE and leaves fullscreen; any entry means
   * DOWNLOAD_SHOW and enters fullscreen. The event is forwarded after the switch.
   */
  @Override
  public void onBackStackChanged() {
    final MapEvent mapEvent = (getChildFragmentManager().getBackStackEntryCount() == 0) ? MapEvent.DOWNLOAD_HIDE : MapEvent.DOWNLOAD_SHOW;

    switch (mapEvent) {
      case DOWNLOAD_SHOW:
        if (!isFullscreen()) {
          toggleFullscreen();
        }

        break;

      case DOWNLOAD_HIDE:
        if (isFullscreen()) {
          toggleFullscreen();
        }

        break;

      default:
        break;
    }

    if (listener != null) {
      listener.onMapEvent(MapFragment.this, mapEvent);
    }
  }

  @Override
  public void onSnippetInfoClick(MapBoxFragment mapBoxFragment, OoiSnippet snippet) {
    if (listener != null) {
      listener.onSnippetDetail(MapFragment.this, snippet);
    }
  }

  @Override
  public void onSnippetMapClick(MapBoxFragment mapBoxFragment, OoiSnippet snippet) {
    if (listener != null) {
      listener.onSnippetMapClick(MapFragment.this, snippet);
    }
  }

  @Override
  public void onSnippetInfoWindowClick(MapBoxFragment mapBoxFragment, OoiSnippet snippet) {
    if (listener != null) {
      listener.onSnippetClick(MapFragment.this, snippet);
    }
  }

  @Override
  public void onSnippetSelected(MapBoxFragment mapBoxFragment, OoiSnippet snippet) {
    if (listener != null) {
      listener.onSnippetSelectedEvent(MapFragment.this, snippet);
    }
  }

  @Override
  public void onRouteSelected(MapBoxFragment mapBoxFragment, OoiSnippet snippet, @Nullable LatLng from, @Nullable LatLng to) {
    if (listener != null) {
      listener.onSnippetRoute(MapFragment.this, snippet, from, to);
    }
  }

  @Override
  public void onSnippetLongClick(MapBoxFragment mapBoxFragment, OoiSnippet snippet, @Nullable LatLng from, @Nullable LatLng to) {
    if (listener != null) {
      listener.onSnippetNavigate(MapFragment.this, snippet, from, to);
    }
  }

  /**
   * Map clicks and long clicks arrive under swapped listener names: click becomes
   * onSegmentSelected and long click becomes onSegmentTap.
   */
  @Override
  public void onSegmentClick(MapBoxFragment mapBoxFragment, Segment segment, @Nullable LatLng touchLocation) {
    if (listener != null) {
      listener.onSegmentSelected(MapFragment.this, segment, touchLocation);
    }
  }

  @Override
  public void onSegmentLongClick(MapBoxFragment mapBoxFragment, Segment segment, @Nullable LatLng touchLocation) {
    if (listener != null) {
      listener.onSegmentTap(MapFragment.this, segment, touchLocation);
    }
  }

  @Override
  public void onMarkerTap(MapBoxFragment mapBoxFragment, String markerId, @Nullable Marker marker) {
    if (listener != null) {
      listener.onMarkerTap(MapFragment.this, markerId, marker);
    }
  }

  @Override
  public void onMarkerSelected(MapBoxFragment mapBoxFragment, String markerId, @Nullable Marker marker) {
    if (listener != null) {
      listener.onMarkerInfo(MapFragment.this, markerId, marker);
    }
  }

  @Override
  public void onMarkerInfoClick(MapBoxFragment mapBoxFragment, String markerId, @Nullable Marker marker) {
    if (listener != null) {
      listener.onMarkerClick(MapFragment.this, markerId, marker);
    }
  }

  /**
   * A long click is forwarded as onMapFeaturesTap; a plain click is forwarded as
   * onMapFeaturesSelected.
   */
  @Override
  public void onMapFeaturesLongClick(MapBoxFragment mapBoxFragment, LatLng markerPosition, List<OoiSnippet> features) {
    if (listener != null) {
      listener.onMapFeaturesTap(MapFragment.this, markerPosition, features);
    }
  }

  @Override
  public void onMapFeaturesClick(MapBoxFragment mapBoxFragment, LatLng markerPosition, List<OoiSnippet> features) {
    if (listener != null) {
      listener.onMapFeaturesSelected(MapFragment.this, markerPosition, features);
    }
  }

  /**
   * With tinting enabled, the button backgrounds turn dark grey when the new base map is available
   * offline and white otherwise; null views are skipped.
   */
  @Override
  public void onBaseMapChanged(MapBoxFragment mapBoxFragment, OfflineMapsIndex configFile) {
    if (AppSettings.isTintingEnabled(requireContext())) {
      final boolean offlineAvailable = configFile.isOfflineAvailable(requireContext());

      for (View view : Arrays.asList(new View[] {locationButton, layerSelectionButton, layerFilterFab, compass})) {
        if (view != null) {
          view.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(),
              offlineAvailable ? de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_3f : R.color.oa_white));
        }
      }
    }

    if (listener != null) {
      listener.onBaseMapSelected(MapFragment.this, configFile);
    }
  }

  /**
   * Refreshes the layer button icon before telling the listener.
   */
  @Override
  public void onMapTypeChanged(MapBoxFragment mapBoxFragment, MapTypeOption option) {
    updateMapTypeButton(option);

    if (listener != null) {
      listener.onMapTypeSelected(MapFragment.this, option);
    }
  }

  @Override
  public void onCameraChanged(MapBoxFragment mapBoxFragment, CameraPosition cameraPosition, LatLngBounds visibleBounds) {
    if (listener != null) {
      listener.onMapEvent(MapFragment.this, MapEvent.CAMERA_CHANGED);
    }

    // Inverted camera bearing
    int rotation = (int) Math.round(-cameraPosition.bearing);

    // The bearing is negated and rounded, for example 45.4 becomes -45, so the compass turns
    // against the map.
    compass.setMapRotation(rotation);
  }

  @Override
  public void onCameraIdle(MapBoxFragment mapBoxFragment) {
    if (listener != null) {
      listener.onMapEvent(MapFragment.this, MapEvent.CAMERA_IDLE);
    }
  }

  /**
   * Open filter options take priority: the first tap only closes them. Next, a lock listener
   * consumes the click and receives a callback chosen by fullscreen. Otherwise the map handles it.
   */
  @Override
  public boolean onMapClick(MapBoxFragment fragment, LatLng point) {
    if (hasVisibleLayerOptions()) {
      hideLayerFilter();
      return true;
    }

    if (lockModeListener != null) {
      if (isFullscreen()) {
        lockModeListener.onLockedModeEnabled();
      } else {
        lockModeListener.onLockedModeDisabled();
      }

      return true;
    }

    return false;
  }

  /**
   * Returns false with no listener, so the map keeps its default long-click handling.
   */
  @Override
  public boolean onMapLongClick(MapBoxFragment fragment, LatLng point) {
    return listener != null && listener.onMapTapped(this, point);
  }

  public boolean isFullscreen() {
    return fullscreen;
  }

  public boolean isMapLocked() {
    return mapLocked;
  }

  /**
   * Enters or leaves fullscreen and reports the change. It needs an attached activity. Padding
   * goes through setMapPadding with updateConfig=false, so the stored base padding survives for
   * the way back.
   */
  public void toggleFullscreen() {
    if (getActivity() == null) {
      return;
    }

    fullscreen ^= true;

    if (fullscreen) {
      setButtonsVisible(false, true);
      updateMapLockButton(true);

      // Example: 90dp is 270px at 3x, so top and bottom get -270 before any fullscreenPadding
      // overrides.
      int offset = -DimensionUtils.dpToPx(requireContext(), 90);
      setMapPadding(0, offset, 0, offset, additionalMapScalePadding, false);

      setMapScaleViewEnabled(mapScaleViewEnabled);
    } else {
      setButtonsVisible(true, true);

      // Leaving fullscreen always unlocks, so the lock never outlives fullscreen.
      if (mapLocked) {
        mapLocked = false;
      }

      updateMapLockButton(true);

      setMapPadding(paddingStart, paddingTop, paddingEnd, paddingBottom, additionalMapScalePadding, false);
    }

    if (listener != null) {
      listener.onMapEvent(MapFragment.this, fullscreen ? MapEvent.FULLSCREEN_ENABLED : MapEvent.FULLSCREEN_DISABLED);
    }
  }

  /**
   * Applies one screen's map setup. The map's right padding is the compass's right edge plus 1dp.
   * Null optional fields leave the current setting alone. Needs an attached context and an
   * existing mapBoxFragment.
   */
  public void applyMapConfig(MapConfig mapConfig, MapLayoutParams controlsOffset) {
    if (getContext() == null) {
      return;
    }

    // Keep the map's right padding clear of the compass
    mapBoxFragment.setRightPadding(compass.getRight() + DimensionUtils.dpToPx(getContext(), 1));

    setLocationEnabled(mapConfig.locationEnabled);

    if (mapConfig.bottomButtonsVisible != null) {
      setBottomButtonsVisible(mapConfig.bottomButtonsVisible, true);
    }

    if (mapConfig.compassVisibility != null) {
      compass.setVisibility(mapConfig.compassVisibility);
    }

    if (mapConfig.mapLockButtonEnabled != null) {
      this.mapLockButtonEnabled = mapConfig.mapLockButtonEnabled;
      updateMapLockButton(false);
    }

    if (mapConfig.mapScaleViewEnabled != null) {
      mapScaleViewEnabled = mapConfig.mapScaleViewEnabled;
      setMapScaleViewEnabled(mapScaleViewEnabled);
    }

    // This is the config's own array, so the bottom adjustment below is written into
    // mapConfig.padding itself.
    int[] padding = mapConfig.padding;

    // Apply padding for potentially hidden controls
    if (controlsOffset.bottomBarVisible) {
      // Example with bottomPadding 150: -1 becomes 150, and 20 becomes 170.
      padding[3] = (padding[3] == -1)
          ? controlsOffset.bottomPadding
          : controlsOffset.bottomPadding + padding[3];
    }

    // Stored before applyPadding, because applyPadding reads the overrides.
    fullscreenPadding = mapConfig.fullscreenPadding;

    applyPadding(padding[0], padding[1], padding[2], padding[3],
        mapConfig.additionalScalePadding);

    // Apply the configured menu
    if (!Objects.equals(mapConfig.menuResId, this.menuResId)) {
      this.menuResId = mapConfig.menuResId;
      updateAdditionalOptions();
    }
  }

  public void refreshMap() {
    if (mapBoxFragment != null) {
      mapBoxFragment.refresh();
    }
  }

  /**
   * Does nothing silently while mapBoxFragment is null; otherwise the map decides when to call
   * back with an interaction.
   */
  public void withMapInteraction(ResultListener<MapBoxFragment.MapInteraction> mapInteractionListener) {
    if (mapBoxFragment != null) {
      mapBoxFragment.requestInteraction(mapInteractionListener);
    }
  }

  /**
   * Applies new padding to the map and positions the lock button. In fullscreen the arguments
   * update the stored base padding (-1 keeps a value), while the map gets only the fullscreen
   * overrides; outside fullscreen setMapPadding stores and applies them.
   */
  public final void applyPadding(final int left, final int top, final int right, final int bottom,
                                 final int additionalScalePadding) {
    final boolean isFullscreen = isFullscreen();

    // Update base configuration
    if (isFullscreen) {
      paddingStart = (left != -1) ? left : paddingStart;
      paddingTop = (top != -1) ? top : paddingTop;
      paddingEnd = (right != -1) ? right : paddingEnd;
      paddingBottom = (bottom != -1) ? bottom : paddingBottom;
      additionalMapScalePadding = (additionalScalePadding != -1) ? additionalScalePadding : additionalMapScalePadding;
    }

    int finalLeft = left;
    int finalRight = right;
    int finalTop = top;
    int finalBottom = bottom;

    if (isFullscreen) {
      if (fullscreenPadding != null) {
        if (fullscreenPadding[0] != -1) {
          finalLeft = fullscreenPadding[0];
        }

        if (fullscreenPadding[1] != -1) {
          finalTop = fullscreenPadding[1];
        }

        if (fullscreenPadding[2] != -1) {
          finalRight = fullscreenPadding[2];
        }

        if (fullscreenPadding[3] != -1) {
          finalBottom = fullscreenPadding[3];
        }

        // Runs only when overrides exist, so in fullscreen with a null array the map padding is
        // left untouched.
        mapBoxFragment.setPadding(finalLeft, finalTop + additionalScalePadding, finalRight, finalBottom);
      }
    } else {
      setMapPadding(left, top, right, bottom, additionalScalePadding, true);
    }

    // Care about the mapLockButton base padding
    int margin = DimensionUtils.dpToPx(requireContext(), 8);

    // The lock button's left inset is the left padding plus an 8dp margin.
    finalLeft = left + margin;

    int compassHeight = 0;

    if (compass.getVisibility() == View.VISIBLE) {
      compassHeight = compass.getMeasuredHeight();
    }

    // Example at 3x density with left 0: finalLeft is 24, spacing is 48 on a freely rotating
    // tablet and 72 otherwise.
    int spacing = AppSettings.isTablet(requireContext()) && !AppSettings.isOrientationLocked(requireActivity()) ? finalLeft * 2 : finalLeft * 3;

    // The top is the fullscreen top override, or else the top padding plus the compass height when
    // visible; spacing is added on top. Example: 100 + 168 + 72 = 340px.
    if (isFullscreen && fullscreenPadding != null && fullscreenPadding[1] != -1) {
      finalTop = fullscreenPadding[1];
    } else {
      finalTop = top + compassHeight;
    }

    finalTop += spacing;

    finalRight = right;
    finalBottom = bottom;

    ViewPaddingUtils.setViewPadding(mapLockButton, finalLeft, finalTop, finalRight, finalBottom);
  }

  /**
   * Pads the button layout with the raw values and the map with fullscreen overrides applied.
   * additionalScalePadding is added only to the map's top. With updateConfig true, values other
   * than -1 become the new base padding.
   */
  public final void setMapPadding(int left, int top, int right, int bottom,
                                  int additionalScalePadding, boolean updateConfig) {
    if (updateConfig) {
      paddingStart = (left != -1) ? left : paddingStart;
      paddingTop = (top != -1) ? top : paddingTop;
      paddingEnd = (right != -1) ? right : paddingEnd;
      paddingBottom = (bottom != -1) ? bottom : paddingBottom;
      additionalMapScalePadding = (additionalScalePadding != -1) ? additionalScalePadding : additionalMapScalePadding;
    }

    // The button layout always gets the given values, even in fullscreen, so buttons move with the
    // requested offsets.
    ViewPaddingUtils.setViewGroupPadding(buttonLayout, left, top, right, bottom);

    int finalLeft = left;
    int finalRight = right;
    int finalTop = top;
    int finalBottom = bottom;

    // Example: overrides {-1, 50, -1, -1}, top -270 and additional 20 give a map top of 70, while
    // the other sides keep the given values.
    if (fullscreen && fullscreenPadding != null) {
      if (fullscreenPadding[0] != -1) {
        finalLeft = fullscreenPadding[0];
      }

      if (fullscreenPadding[1] != -1) {
        finalTop = fullscreenPadding[1];
      }

      if (fullscreenPadding[2] != -1) {
        finalRight = fullscreenPadding[2];
      }

      if (fullscreenPadding[3] != -1) {
        finalBottom = fullscreenPadding[3];
      }

      mapBoxFragment.setPadding(finalLeft, finalTop + additionalScalePadding, finalRight, finalBottom);
    } else {
      // Outside fullscreen, or without overrides, the given values go to the map unchanged, apart
      // from the extra top.
      mapBoxFragment.setPadding(finalLeft, finalTop + additionalScalePadding, finalRight, finalBottom);
    }
  }

}
