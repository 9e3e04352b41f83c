/*
 * Shows the detail screen for one piece of content, named by the id in its arguments, with a
 * Details tab and a Map tab. The screen first fills its header from the snippet, title, type and
 * image id that the static factories store. It then loads the full object through the view model
 * and receives it in onChanged. onChanged stores the object in detailedOoi, binds the content
 * views, updates the map and menus, and hands the fragment to detailedOoi.apply, whose per-type
 * handle methods add child fragments and buttons through the shared show helpers. Menu items,
 * dialogs, buttons and map events mostly end in onVerboseAction.
 */
package com.zendelix.showcase.modules;

import static app.comments.ui.OoiAction.*;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentKt;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Priority;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.zendelix.framework.views.TagCloudView;
import com.zendelix.navigation.R;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.GlideRequests;
import com.zendelix.sdk.OAGlide;
import com.zendelix.sdk.OAImage;
import com.zendelix.sdk.ResultListener;
import com.zendelix.sdk.api.adscampaign.AdsCampaignQuery;
import com.zendelix.sdk.api.community.query.content.ToursContentQuery;
import com.zendelix.sdk.api.contents.related.RelatedQuery;
import com.zendelix.sdk.api.sync.BasketsRepository;
import com.zendelix.sdk.api.sync.ChallengesRepository;
import com.zendelix.sdk.api.sync.Repository;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.api.sync.workmanager.queue.queues.ContentReachReportQueue;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.category.Icon;
import com.zendelix.sdk.objects.ooi.Author;
import com.zendelix.sdk.objects.ooi.ChallengeParticipant;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.MapContentOption;
import com.zendelix.sdk.objects.ooi.Meta;
import com.zendelix.sdk.objects.ooi.PageContent;
import com.zendelix.sdk.objects.ooi.Permission;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.zendelix.sdk.objects.ooi.RelatedPoi;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.objects.ooi.Source;
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet;
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.verbose.AccessibilityReport;
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport;
import com.zendelix.sdk.objects.ooi.verbose.Basket;
import com.zendelix.sdk.objects.ooi.verbose.Challenge;
import com.zendelix.sdk.objects.ooi.verbose.Comment;
import com.zendelix.sdk.objects.ooi.verbose.Condition;
import com.zendelix.sdk.objects.ooi.verbose.CrossCountrySkiRun;
import com.zendelix.sdk.objects.ooi.verbose.CustomPage;
import com.zendelix.sdk.objects.ooi.verbose.Document;
import com.zendelix.sdk.objects.ooi.verbose.Event;
import com.zendelix.sdk.objects.ooi.verbose.Facility;
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy;
import com.zendelix.sdk.objects.ooi.verbose.Guide;
import com.zendelix.sdk.objects.ooi.verbose.Hut;
import com.zendelix.sdk.objects.ooi.verbose.Image;
import com.zendelix.sdk.objects.ooi.verbose.KnowledgePage;
import com.zendelix.sdk.objects.ooi.verbose.LandingPage;
import com.zendelix.sdk.objects.ooi.verbose.Literature;
import com.zendelix.sdk.objects.ooi.verbose.Lodging;
import com.zendelix.sdk.objects.ooi.verbose.MountainLift;
import com.zendelix.sdk.objects.ooi.verbose.Offer;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedAction;
import com.zendelix.sdk.objects.ooi.verbose.Organization;
import com.zendelix.sdk.objects.ooi.verbose.Poi;
import com.zendelix.sdk.objects.ooi.verbose.Region;
import com.zendelix.sdk.objects.ooi.verbose.SkiResort;
import com.zendelix.sdk.objects.ooi.verbose.SkiRun;
import com.zendelix.sdk.objects.ooi.verbose.SledgingTrack;
import com.zendelix.sdk.objects.ooi.verbose.SnowShoeingTrack;
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup;
import com.zendelix.sdk.objects.ooi.verbose.Story;
import com.zendelix.sdk.objects.ooi.verbose.Task;
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity;
import com.zendelix.sdk.objects.ooi.verbose.Tour;
import com.zendelix.sdk.objects.ooi.verbose.Track;
import com.zendelix.sdk.objects.ooi.verbose.User;
import com.zendelix.sdk.objects.ooi.verbose.Webcam;
import com.zendelix.sdk.objects.ooi.verbose.WinterHikingTrack;
import com.zendelix.sdk.objects.project.PageWidgetItem;
import com.zendelix.sdk.objects.search.OoiSuggestion;
import com.zendelix.sdk.utils.BundleUtils;
import com.zendelix.sdk.utils.CollectionUtils;
import com.zendelix.sdk.utils.ConnectivityUtils;
import com.zendelix.showcase.AnalyticsFacade;
import com.zendelix.showcase.IntentFactory;
import com.zendelix.showcase.OAApplication;
import com.zendelix.showcase.content.verbose.views.ActionFooterView;
import com.zendelix.showcase.content.verbose.views.CategoryInfoView;
import com.zendelix.showcase.content.verbose.views.OoiPrimaryImageView;
import com.zendelix.showcase.content.verbose.views.elevationprofile.ElevationProfileView;
import com.zendelix.showcase.content.verbose.views.elevationprofile.OoiElevationProfileView;
import com.zendelix.showcase.framework.AdsBinder;
import com.zendelix.showcase.framework.BaseFragment;
import com.zendelix.showcase.framework.MapHost;
import com.zendelix.showcase.framework.SpacerFragment;
import com.zendelix.showcase.framework.Spacing;
import com.zendelix.showcase.framework.views.AdMobView;
import com.zendelix.showcase.framework.views.ChipView;
import com.zendelix.showcase.framework.views.LoadingStateView;
import com.zendelix.showcase.framework.views.LockableNestedScrollView;
import com.zendelix.showcase.framework.views.NearbyFilterBarView;
import com.zendelix.showcase.framework.views.RecommendedFilterBarView;
import com.zendelix.showcase.framework.views.StandardButton;
import com.zendelix.showcase.map.MapBoxFragment;
import com.zendelix.showcase.map.MapFragment;
import com.zendelix.showcase.map.SpeedDialConfig;
import com.zendelix.showcase.offline.DownloadState;
import com.zendelix.showcase.settings.LaunchCounter;

import dialogs.ActionDialogs;
import animations.ActivityTransitions;
import audio.AudioGuidePlayer;
import audioguide.AudioGuideView;
import audioguides.AudioGuides;
import binding.LayoutBinding;
import challenge.ChallengeBadgesFragment;
import challenge.ChallengeFragment;
import challenge.ChallengeTextFormatter;
import challenge.ParticipantAuthorListener;
import emptystate.EmptyStateBuilder;
import content.OoiTitles;
import content.PageWidgets;
import ie.SnippetBinder;
import core.AppViewModel;
import deeplink.AppFeatureSet;
import core.GpxExportDialog;
import data.DataResult;
import app.comments.ui.AvalancheReportFragment;
import details.BasketSelectionDialog;
import app.comments.ui.ChallengeActionListener;
import details.CommunityImagesFragment;
import app.comments.ui.KnowledgePageSliderDialogFragment;
import app.comments.ui.OoiAction;
import app.comments.ui.OoiPostsFragment;
import app.comments.ui.QuestionsPreviewFragment;
import details.ReviewsPreviewFragment;
import details.TopPartnerFragment;
import app.ui.WeatherModuleFragment;
import dialogs.AlertDialogBuilder;
import app.offline.DownloadProgressReceiver;
import app.extensions.AddressBuilderKt;
import app.extensions.FragmentStateKt;
import app.extensions.SocialGroupPermissions;
import app.extensions.TeamActivityPermissions;
import app.feed.FeedFragment;
import feedsource.FeedOwner;
import formatting.OoiFormatter;
import gallery.GalleryFragments;
import gallery.ImageSliderFragment;
import geo.BoundingBoxes;
import geo.ProjectRegion;
import geometry.Areas;
import utils.AppSettings;
import utils.ColorFormatter;
import logging.Logger2;
import snippets.OfflineSnippetFactory;
import helpers.OoiMenus;
import app.list.decor.ChallengeListBuilder;
import app.list.decor.SnippetListFragment;
import app.detail.MapContentLiveData;
import mymap.BoundingBoxFactory;
import maps.IconSet;
import maps.MyMapItems;
import app.navigation.OoiNavigation;
import participants.TeamActivityParticipantsFragment;
import paywall.PaywallAvailability;
import subscriptions.SubscriptionAwareView;
import subscriptions.SubscriptionViewModel;
import text.LocalizedText;
import ui.AdditionalCardViewMarginPlugin;
import images.ImageUrls;
import dimensions.DimensionUtils;
import com.zendelix.sdk.utils.ConnectivityUtils;
import utils.StringUtils;
import verbose.GettingThereActions;
import verbose.PagerScrollObserver;
import app.viewmodel.OoiDetailViewModel2;
import details.OoiDetailedView;
import views.OoiHeaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

/**
 * Registers as the listener for the dialogs, list fragments, image slider, elevation profile,
 * audio player and challenge fragments it hosts, so their callbacks come back here and usually end
 * in onVerboseAction or a navigation call. It also observes its own OoiDetailed LiveData as a
 * plain Observer, which is why onChanged is public and can be called again by hand to rebind the
 * same object.
 */
public class OoiDetailFragment extends MapModuleFragment implements
        BasketSelectionDialog.Listener, GpxExportDialog.Listener,
        ImageSliderFragment.Listener, ChallengeListBuilder.ListActionListener, KnowledgePageSliderDialogFragment.Listener,
        PagerScrollObserver.Listener, OoiDetailedAction, SnippetListFragment.ItemsUpdateListener,
        ImageUrls.SharedElementProvider, Observer<OoiDetailed>, ChallengeActionListener, ParticipantAuthorListener,
        AudioGuidePlayer.Listener {

    /**
     * Tag of the map tab. createTabController and getDefaultTag spell the same strings as
     * literals, so renaming these constants alone would break tab lookups.
     */
    private static final String NAV_MAP_TAG = "navigation_item_map";
    /**
     * Tag of the details tab, which updateEditFabVisibility, updateMenuVisibility and
     * handleBackPress check or select.
     */
    private static final String NAV_DETAILS_TAG = "item_details";

    /**
     * Holds an OoiAction to run once the content has loaded. onChanged removes the key before
     * performing the action, so later updates of the same object do not repeat it.
     */
    private static final String ARG_START_VERBOSE_ACTION = "start_verbose_action";
    /**
     * Passed to loadDetails and, as their forceRefresh flag, to the community images, questions,
     * reviews and comments fragments. handle(Comment) sets it when it reopens the commented
     * content.
     */
    private static final String ARG_FORCE_REFRESH_ON_INITIAL_LOAD = "force_refresh_on_initial_load";
    /**
     * Read only in onChanged with the default "details". Only the value "map" changes anything: it
     * switches to the Map tab once content arrives.
     */
    private static final String ARG_START_TAB = "start_tab";

    /**
     * Saved-state key for downloadId, so a completed image download can still be matched after the
     * fragment is recreated.
     */
    private static final String STATE_FLIGHT_VIDEO_DOWNLOAD_ID = "state_flight_video_download_id";
    /**
     * Saved-state key for hasInitialZoom, so a recreated screen does not zoom the map to the
     * content a second time.
     */
    private static final String STATE_DID_INITIAL_ZOOM = "state_did_initial_zoom";

    /**
     * {@link OoiSnippet}
     */
    public static final String ARG_OOI_SNIPPET = "ooi_snippet";

    /**
     * {@link String}
     */
    public static final String ARG_OOI_ID = "ooi_id";

    /**
     * {@link String}
     */
    public static final String ARG_OOI_TITLE = "ooi_title";

    /**
     * {@link int}
     */
    public static final String ARG_DETAILS_TAB_RES_ID = "details_tab_res_id";

    /**
     * {@link OoiType}
     */
    public static final String ARG_OOI_TYPE = "ooi_type";

    /**
     * {@link String}
     */
    public static final String ARG_IMAGE_ID = "image_id";
    /**
     * Written only by newInstanceWithOptions when a token is given. It is passed to loadDetails
     * and to every action performed through onVerboseAction.
     */
    private static final String ARG_OOI_SHARE_TOKEN = "ooi_share_token";
    /**
     * Written only by newInstance. When the key is absent, onCreate leaves fragmentMode at
     * DEFAULT.
     */
    private static final String ARG_FRAGMENT_MODE = "ooi_fragment_mode";

    /**
     * The one snackbar this screen shows at a time. Every method that creates a snackbar first
     * calls dismissSnackbar, and the scroll-container touch listeners dismiss it on the next
     * touch.
     */
    public Snackbar snackbar;

    /**
     * Created lazily by showAudioGuide. onStart and onStop add and remove this fragment as its
     * listener only once it exists.
     */
    public AudioGuidePlayer audioGuideManager;
    /**
     * Id returned by DownloadManager.enqueue for the last image download, starting at 0.
     * downloadReceiver compares incoming ids against it, and handle(Image) queries its status to
     * enable or disable the download button.
     */
    public long downloadId;

    /**
     * Scoped to this fragment. It loads the content, sends it to connected accounts and publishes
     * the view state that updateMenu and onPublishStateChanged read.
     */
    public OoiDetailViewModel2 detailViewModel;
    /**
     * Scoped to the activity and obtained as an AppViewModel. It is handed to every
     * SubscriptionAwareView child found in onCreateView.
     */
    public SubscriptionViewModel activityViewModel;

    /**
     * Created in onCreateView and passed to every bind call on the content, footer and snippet
     * views.
     */
    public OoiFormatter imageConfig;

    /**
     * Carries all menus. updateMenu clears and refills it, and updateMenuVisibility hides items on
     * it.
     */
    public Toolbar startToolbar;
    /**
     * Its menu is cleared by updateMenu, and its item clicks are routed to onOptionsItemSelected.
     */
    public Toolbar endToolbar;
    public TabLayout tabLayout;

    public LoadingStateView loadingStateView;

    public SwipeRefreshLayout swipeRefreshLayout;
    public LockableNestedScrollView scrollContainer;
    public ActionFooterView footerView;

    /**
     * Hidden when the view is created. The type handlers, onChanged in preview mode and
     * setWidgetsVisible show it again.
     */
    public ViewGroup bottomButtonLayout;
    /**
     * The same button is reused by several content types. Each handler sets its own text and click
     * listener, and the last handler to run wins.
     */
    public StandardButton rightButton;
    public StandardButton leftButton;

    public NearbyFilterBarView nearbyFilterBar;

    /**
     * Its padding is switched between the normal and fullscreen dimensions in onMapEvent.
     */
    public RelativeLayout nearbyFilterBarContainer;

    public RecommendedFilterBarView recommendationsFilterBar;

    /**
     * Hosts submodule fragments replaced in by showSubmodule. setWidgetsVisible fades it together
     * with the scroll content.
     */
    public View contentModuleContainer;
    public AppBarLayout startAppBar;

    /**
     * Made visible only through updateEditFabVisibility or by the tab listener. onChanged raises
     * its bottom margin when the footer has buttons.
     */
    public View editFab;

    public OoiPrimaryImageView imageSlider;

    public CategoryInfoView categoryInfo;
    public TextView hashtagText;
    public TextView participantsText;

    public ConstraintLayout audioGuideContent;
    public View audioGuideDivider;
    public AudioGuideView audioGuideView;

    public TagCloudView tagCloudView;
    /**
     * The header views, detail widgets, content views and ad views are filled in onCreateView by
     * scanning the direct children of the content container. One child can land in several of
     * these lists.
     */
    public List<OoiHeaderView> headerViews;
    /**
     * Beyond the scanned children, this list also receives the footer and the object elevation
     * profile, so updateHeader binds both.
     */
    public List<OoiDetailedView> contentViews;
    public List<AdMobView> adViews;
    public List<SnippetBinder> detailWidgets;

    /**
     * Receives the elevation-profile POIs that onItemsUpdated puts in order. The details tab
     * collapses it when it is expanded.
     */
    public OoiElevationProfileView ooiElevationProfile;

    public ElevationProfileView tourElevationProfile;

    /**
     * Shown by onCameraIdle when the map has moved away from the content. getSpeedDialMenu places
     * and fades it.
     */
    public CardView recenterCard;

    /**
     * Area the map zooms to and compares against. onChanged sets it from the object, and
     * onItemsUpdated replaces it for baskets. While it is null, requestMapInteraction and
     * onCameraIdle do nothing.
     */
    public BoundingBox mapBoundingBox;
    /**
     * Set to true the first time the map is zoomed to the content. Afterwards only a forced
     * request, from the recenter card, zooms again.
     */
    public boolean hasInitialZoom;

    /**
     * Stays null until the first non-null load result. Most handlers and menu actions return early
     * or skip work while it is null.
     */
    public OoiDetailed detailedOoi;

    /**
     * Created once in onCreate, registered with LocalBroadcastManager in onStart and unregistered
     * in onStop.
     */
    public DownloadProgressReceiver downloadListener;
    /**
     * Kept as a field so that onDestroyView removes the same listener instance that onCreateView
     * added. Each change of the child back stack refreshes the speed dial.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = this::refreshMap;
    /**
     * Registered in onStart for the system download-complete broadcast and unregistered in onStop,
     * so it only reacts while the fragment is started.
     */
    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A null intent has no download id to compare, so it is ignored.
            if (intent == null) {
                return;
            }

            // A missing extra reads as -1. For example, with downloadId 42, a broadcast for
            // download 42 shows the toast and rebinds, and a broadcast for any other id is
            // ignored.
            long lastId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            if (lastId == downloadId) {
                Toast.makeText(requireContext(), getString(R.string.download_finished), Toast.LENGTH_SHORT).show();

                // Calling onChanged again with the same object reruns the whole binding, and
                // handle(Image) then re-queries the download status to re-enable the download
                // button.
                if (detailedOoi != null) {
                    onChanged(detailedOoi);
                }
            }
        }
    };
    /**
     * PREVIEW hides or restricts the edit button, the footer and the action buttons in onChanged
     * and in several type handlers.
     */
    public OoiFragmentMode fragmentMode = OoiFragmentMode.DEFAULT;

    /**
     * Opens the source as an organization. When the source has a logo, the logo's id becomes the
     * header image id, and no start action or share token is given.
     */
    public static OoiDetailFragment fromSource(Source source) {
        String logo = source.getLogo() != null ? source.getLogo().getId() : null;
        return newInstanceWithOptions(source.getId(), source.getName(), OoiType.ORGANIZATION, logo, null, null, false);
    }

    /**
     * Delegates to newInstance in DEFAULT mode, so the full snippet is stored and the header can
     * be drawn before the details load.
     */
    public static OoiDetailFragment fromSnippet(OoiSnippet snippet) {
        return newInstance(snippet, OoiFragmentMode.DEFAULT);
    }

    /**
     * Gives no type, so loadDetails receives a null type and the header views are not bound in
     * applyArguments until the content arrives.
     */
    public static OoiDetailFragment fromSuggestion(OoiSuggestion ooiSuggestion) {
        return newInstanceWithOptions(ooiSuggestion.getId(), ooiSuggestion.getTitle(), null, null, null, null, false);
    }

    /**
     * Opens a related region by its id and title with the type fixed to REGION.
     */
    public static OoiDetailFragment fromRelatedRegion(RelatedRegion relatedRegion) {
        return newInstanceWithOptions(relatedRegion.getId(), relatedRegion.getTitle(), OoiType.REGION, null, null, null, false);
    }

    /**
     * Supplies only an id and a type, so the toolbar title stays unset until the content loads.
     */
    public static OoiDetailFragment fromType(String id, OoiType type) {
        return newInstanceWithOptions(id, null, type, null, null, null, false);
    }

    public static OoiDetailFragment fromOptions(String id, String title, OoiType type, String imageId, String shareToken, OoiAction startAction) {
        return newInstanceWithOptions(id, title, type, imageId, shareToken, startAction, false);
    }

    /**
     * Stores the whole snippet next to its id, title, type and image id, so applyArguments can
     * bind the header and widgets from it. The details tab title is taken from the snippet's type;
     * a value of 0 or less makes updateTabTitle fall back to the generic details title.
     */
    public static OoiDetailFragment newInstance(OoiSnippet ooiSnippet, OoiFragmentMode fragmentMode) {
        Bundle args = new Bundle();
        args.putString(ARG_OOI_ID, ooiSnippet.getId());
        args.putString(ARG_OOI_TITLE, ooiSnippet.getTitle());
        args.putSerializable(ARG_OOI_TYPE, ooiSnippet.getType());
        args.putString(ARG_IMAGE_ID, ooiSnippet.getPrimaryImage() != null ? ooiSnippet.getPrimaryImage().getId() : null);
        BundleUtils.put(args, ARG_OOI_SNIPPET, ooiSnippet);
        args.putInt(ARG_DETAILS_TAB_RES_ID, OoiTitles.getTypeTitleRes(ooiSnippet));
        args.putSerializable(ARG_FRAGMENT_MODE, fragmentMode);

        OoiDetailFragment fragment = new OoiDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Writes title, type, share token, start action and the force flag only when they are given,
     * while the image id is always written, even as null. No snippet is stored, so applyArguments
     * takes its id, title and type branch.
     */
    public static OoiDetailFragment newInstanceWithOptions(String id,
                                                           String title,
                                                           OoiType type,
                                                           String imageId,
                                                           String shareToken,
                                                           OoiAction startAction,
                                                           boolean forceRefresh) {

        Bundle args = new Bundle();
        args.putString(ARG_OOI_ID, id);
        if (title != null) {
            args.putString(ARG_OOI_TITLE, title);
        }
        if (type != null) {
            args.putSerializable(ARG_OOI_TYPE, type);
        }
        if (shareToken != null) {
            args.putString(ARG_OOI_SHARE_TOKEN, shareToken);
        }
        if (startAction != null) {
            args.putSerializable(ARG_START_VERBOSE_ACTION, startAction);
        }
        if (forceRefresh) {
            args.putBoolean(ARG_FORCE_REFRESH_ON_INITIAL_LOAD, true);
        }
        args.putString(ARG_IMAGE_ID, imageId);

        OoiDetailFragment fragment = new OoiDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns null when the fragment has no context, so callers must check before use. The
     * listener captures only the application context, not the fragment, and triggers a sync once
     * the track request returns.
     */
    public static ResultListener<Track> createTrackSyncListener(OoiDetailFragment self) {
        if (self.getContext() == null) {
            return null;
        }

        final Context applicationContext = self.getContext().getApplicationContext();
        return (ResultListener<Track>) track -> OoiDetailFragment.requestTrackSync(applicationContext, track);
    }

    /**
     * Always requests a TRACKS sync. IMAGES is added only for a track without a first-published
     * timestamp that has local images. For example, a never-published track with one local photo
     * syncs both, while a published track syncs only TRACKS.
     */
    public static void requestTrackSync(Context context, Track track) {

        ArrayList<Repository.Type> types = new ArrayList<>();
        types.add(Repository.Type.TRACKS);
        // Any missing link in the meta, timestamp and firstPublishedAt chain counts as not yet
        // published.
        if ((track.getMeta() == null
                || track.getMeta().getTimestamp() == null
                || track.getMeta().getTimestamp().getFirstPublishedAt() == null)
                && OoiAction.hasLocalImages(context, track)) {

            types.add(Repository.Type.IMAGES);
        }

        RepositoryManager.instance(context).requestSync(types);
    }

    // Handlers

    @Override
    public void onOpenList(final KnowledgePageSliderDialogFragment dialogFragment) {
        // The dialog tag identifies the 3D flight video dialog. Its feature button marks the
        // tutorial as shown and opens the video module.
        if ("dialog_flight_3d_video_creation".equals(dialogFragment.getTag())) {
            new LaunchCounter(requireContext()).markShown("flight_3d_video_creation");
            getNavigator().openFragment(FlightVideoModuleFragment.newInstance(detailedOoi.getId(), detailedOoi.getType()), null);
        }
    }

    @Override
    public void onDismissed(final KnowledgePageSliderDialogFragment dialogFragment) {
        // Closing the page only marks the tutorial as shown.
        if ("dialog_flight_3d_video_creation".equals(dialogFragment.getTag())) {
            new LaunchCounter(requireContext()).markShown("flight_3d_video_creation");
        }
    }

    /**
     * Dispatches on the dialog's tag, which for most dialogs is the name of an OoiAction constant.
     * A positive answer usually performs the related action. Tags not listed here go to the
     * superclass.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onDialogResult(AlertDialogBuilder dialog, int which) {
        if (SHOW_MORE_MENU.name().equals(dialog.getTag())) {

            // The dialog's values hold menu item ids as decimal strings, and which is the index of
            // the chosen entry. An index outside the array does nothing, and a value that is not a
            // number is logged and ignored.
            String[] actions = dialog.getValues();
            if (actions != null && which >= 0 && which < actions.length) {
                try {
                    int menuId = Integer.parseInt(actions[which]);
                    // The menu id is mapped back to an action the same way the toolbar does it in
                    // onOptionsItemSelected; ids without an action are dropped.
                    OoiAction verboseAction = OoiAction.actionForMenuItem(menuId);
                    if (verboseAction != null) {
                        onVerboseAction(verboseAction);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            dialog.dismiss();
        } else if (REQUEST_DOWNLOAD.name().equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The pro-access check runs first. Its answer goes to handleDownloadConfirmation
                // together with this dialog, so the dialog's values and checkbox state are still
                // available there.
                ActionDialogs.confirmWithProAccess(this, confirmed -> handleDownloadConfirmation(dialog, confirmed));
            }
            dialog.dismiss();

        } else if (REQUEST_CONVERT_PLAN_TO_ROUTE.name().equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onVerboseAction(CONVERT_PLAN_TO_ROUTE);
            }
            dialog.dismiss();

        } else if (REQUEST_CONVERT_TRACK_TO_ROUTE.name().equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onVerboseAction(CONVERT_TRACK_TO_ROUTE);
            }
            dialog.dismiss();

        } else if ("verbose_action_getting_there_dialog".equals(dialog.getTag())) {
            // The getting-there dialog passes its raw which value and the current content on
            // without checking the button type.
            GettingThereActions.handleDialogResult(this, detailedOoi, which);
            dialog.dismiss();

        } else if (REQUEST_CHALLENGE_LEAVE.name().equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onVerboseAction(CHALLENGE_LEAVE);
            }

        } else if (REQUEST_CHALLENGE_SIGNUP.name().equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onVerboseAction(CHALLENGE_SIGNUP);
            }
            dialog.dismiss();

        } else if (PUBLISH_TRACK.name().equals(dialog.getTag())) {
            // The PUBLISH_TRACK dialog is treated as belonging to a Track; the cast throws for any
            // other content type.
            Track track = (Track) detailedOoi;
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Builds a copy of the track whose meta workflow is PUBLISHED and asks the tracks
                // repository to store it. When tryUpdate returns null, nothing is sent.
                BaseRequest<Track> publishTrackRequest = RepositoryManager.instance(getContext())
                        .getTracks()
                        .tryUpdate(track.newBuilder()
                                .meta(track.getMeta().newBuilder()
                                        .workflow(Meta.WorkflowState.PUBLISHED)
                                        .build())
                                .build());
                if (publishTrackRequest != null) {
                    // After the update completes, the listener requests a tracks sync, plus an
                    // images sync when requestTrackSync's rule applies. The listener is null when
                    // the fragment is detached.
                    publishTrackRequest.async(OoiDetailFragment.createTrackSyncListener(this));
                }
            }

        } else if (REQUEST_CANCEL_TEAM_ACTIVITY.name().equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onVerboseAction(CANCEL_TEAM_ACTIVITY);
            }
            dialog.dismiss();

        } else if ("3d_flight_creating".equals(dialog.getTag())) {
            dialog.dismiss();
        } else if (CONVERTED_TRACK_TO_ROUTE.name().equals(dialog.getTag())) {
            // Dismisses first, then a positive answer continues straight into flight video
            // creation for the converted route.
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onVerboseAction(FLIGHT_VIDEO_CREATION);
            }
        } else {
            super.onDialogResult(dialog, which);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBasketSnippetToggled(BasketSelectionDialog dialog, BasketSnippet snippet, Set<String> checkedValues) {
        // Returns early when the fragment is not usable, and again when there is no scroll
        // container to anchor the snackbar or no basket.
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        if (scrollContainer == null || snippet == null) {
            return;
        }

        dismissSnackbar();

        // Membership is read after the toggle, so the current state decides the wording. For
        // example, a basket that now holds the content gives the "added to" message with the
        // basket's title.
        final boolean isAdded = RepositoryManager.instance(requireContext())
                .getBaskets().isContainedIn(snippet.getId(), detailedOoi.getId());

        final String text = LocalizedText.create(requireContext(), isAdded
                        ? R.string.hint_added_to
                        : R.string.hint_removed_from)
                .arg(snippet.getTitle())
                .build();

        // The snackbar's action opens the basket that was just changed.
        snackbar = Snackbar.make(scrollContainer, text, Snackbar.LENGTH_LONG)
                .setAction(R.string.list_view, view -> onBasketListClick(snippet, view));
        AppSettings.styleSnackbar(snackbar, R.color.oa_white, R.color.oa_white);
        snackbar.show();

        // Replaces any earlier touch listener. The first touch on the scroll area dismisses the
        // snackbar, and the handler returns false so scrolling still works.
        scrollContainer.setOnTouchListener(this::onBasketTouch);

        // The footer is rebound so its display follows the basket change.
        footerView.bind(getContentConfig(), OAGlide.with(this), imageConfig, detailedOoi);
    }

    /**
     * Returns false so the touch still reaches the scroll view after the snackbar is dismissed.
     */
    private boolean onBasketTouch(View view, MotionEvent motionEvent) {
        dismissSnackbar();
        return false;
    }

    /**
     * Organizations never use split screen. Both the type in the arguments and the loaded object's
     * type are checked, so the check holds before and after loading; other types defer to the
     * superclass.
     */
    @Override
    public boolean isSplitScreen() {
        if (getArguments() == null) {
            return false;
        }

        OoiType type = (OoiType) getArguments().getSerializable(ARG_OOI_TYPE);
        return type != OoiType.ORGANIZATION
                && (detailedOoi == null || detailedOoi.getType() != OoiType.ORGANIZATION)
                && super.isSplitScreen();
    }

    private boolean onMyMapTouch(View view, MotionEvent motionEvent) {
        dismissSnackbar();
        return false;
    }

    /**
     * Clearing the field makes repeat calls do nothing and lets the other methods test snackbar
     * for null.
     */
    public final void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * When the toolbar title for the content is blank, the localized name of its type is used
     * instead. Each content view gets this fragment as its action listener before it is bound to
     * the current object.
     */
    public final void updateHeader() {
        final GlideRequests glide = OAGlide.with(this);

        final String title = OoiTitles.getToolbarTitle(getContext(), detailedOoi);
        setToolbarTitle(!StringUtils.hasText(title) ? getString(OoiTitles.getTypeTitleRes(detailedOoi)) : title);

        for (OoiDetailedView v : contentViews) {
            v.setActionListener(this);
            v.bind(getContentConfig(), glide, imageConfig, detailedOoi);
        }
    }

    /**
     * A click on the item that this screen already shows is ignored, so the same content is not
     * opened on top of itself.
     */
    public void onWidgetItemClick(SnippetListFragment fragment, OoiSnippet ooiSnippet) {
        if (detailedOoi != null && ooiSnippet.getId().equals(detailedOoi.getId())) {
            return;
        }

        OoiNavigation.openSnippetDetail(fragment, ooiSnippet, null);
    }

    /**
     * Builds the chip cloud: one colored chip per activity category, then one gray chip per
     * related region.
     */
    public final void showCategoryChips(final OoiDetailed ooiContent) {
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        // Holds all categories
        List<Category> categories = Collections.emptyList();
        List<RelatedRegion> relatedRegions = Collections.emptyList();

        // Only challenges (categories only) and social groups (categories and regions) provide
        // chips. Every other type keeps two empty lists and returns before the cloud is shown.
        switch (ooiContent.getType()) {
            case CHALLENGE:
                Challenge challenge = (Challenge) ooiContent;
                categories = challenge.getActivities();
                break;

            case SOCIAL_GROUP:
                SocialGroup socialGroup = (SocialGroup) ooiContent;
                categories = (socialGroup).getActivities();
                relatedRegions = socialGroup.getRegions();
                break;

            default:
                break;
        }

        if (categories.isEmpty() && relatedRegions.isEmpty()) {
            return;
        }

        // 40 dp of padding is converted to pixels and applied on all four sides of the cloud.
        int padding = DimensionUtils.dpToPx(requireContext(), 40f);

        tagCloudView.setVisibility(View.VISIBLE);
        tagCloudView.setPadding(padding, padding, padding, padding);
        tagCloudView.setRowPadding(8f);

        tagCloudView.setColumnPadding(DimensionUtils.dpToPxFloat(requireContext(), 5f));
        tagCloudView.setRowPadding(DimensionUtils.dpToPxFloat(requireContext(), 4f));
        tagCloudView.setGravity(Gravity.CENTER);

        // Clears chips from an earlier call, so binding the same object again does not duplicate
        // them.
        tagCloudView.removeAllViews();

        // Category chips
        for (Category category : categories) {

            final ChipView chip = new ChipView(requireContext());
            chip.setText(category.getTitle());
            chip.setTextColorRes(R.color.oa_white);

            final Icon icon = category.getIcon();
            // The icon's color string is parsed with the accent color as its fallback, and the
            // accent color is also used when there is no color string at all.
            final int color = (icon.getColor() != null)
                    ? ColorFormatter.parseColor(icon.getColor(), ContextCompat.getColor(requireContext(), R.color.colorAccent))
                    : ContextCompat.getColor(requireContext(), R.color.colorAccent);

            // The chip is added at once with its text and color, and the icon is attached when the
            // image arrives at low priority. When the icon has no id, the chip stays without an
            // icon.
            if (icon.getId() != null) {

                OAGlide.with(this)
                        .load(OAImage.builder(icon.getId()).build())
                        .priority(Priority.LOW)
                        .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                // The icon is sized to 24 dp, the same size the region chips use.
                                int iconSize = DimensionUtils.dpToPx(requireContext(), 24f);
                                chip.setIcon(drawable, iconSize);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            }

            chip.setColor(color);
            tagCloudView.addView(chip);
        }

        // Region chips
        for (RelatedRegion region : relatedRegions) {

            final ChipView chip = new ChipView(requireContext());
            chip.setText(region.getTitle());
            chip.setTextColorRes(R.color.oa_white);

            // Region chips all share one fixed drawable and a fixed gray color, and the icon is
            // skipped when the drawable cannot be loaded.
            Drawable icon = AppCompatResources.getDrawable(requireContext(),
                    de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_suggest_region);
            if (icon != null) {
                int iconSize = DimensionUtils.dpToPx(requireContext(), 24f);
                chip.setIcon(icon, iconSize);
            }

            chip.setColor(ContextCompat.getColor(requireContext(),
                    de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_57));
            tagCloudView.addView(chip);
        }
    }

    /**
     * Receives the results of child snippet lists. Depending on the list, it orders POIs for the
     * elevation profile, adds markers to the map, or refits the map to the items of a basket.
     */
    @Override
    public void onItemsUpdated(SnippetListFragment fragment, DataResult<OoiSnippet> dataResult) {
        // Lists wrapped in a ChallengeListBuilder have no tag of their own, so the wrapper's tag
        // is used. For example, the tour POI list reports as "related_pois_snippets_fragment".
        String fragmentTag = fragment.getTag();
        if (fragmentTag == null) {
            if (fragment.getParentFragment() != null) {
                if (fragment.getParentFragment() instanceof ChallengeListBuilder) {
                    fragmentTag = fragment.getParentFragment().getTag();
                }
            }
        }

        // Only baskets, tours, stories and the guide's top-ten list are handled, and region and
        // ads lists are always skipped. The "related_conent_top_10" spelling must match the tag
        // used in handle(Guide) exactly.
        if (detailedOoi != null
                && (detailedOoi.getType() == OoiType.BASKET
                || detailedOoi.getType() == OoiType.TOUR
                || detailedOoi.getType() == OoiType.STORY
                || (detailedOoi.getType() == OoiType.GUIDE && "related_conent_top_10".equals(fragmentTag)))
                && !"related_regions_snippets_fragment".equals(fragmentTag)
                && !"ads_campaign_fragment".equals(fragmentTag)) {
            List<OoiSnippet> updatedSnippets = dataResult.getItems();

            // An empty result leaves the map and the profile unchanged.
            if (updatedSnippets.size() > 0) {

                // Order pois for elevation profile
                if (detailedOoi.getType() == OoiType.TOUR && "related_pois_snippets_fragment".equals(fragmentTag)) {
                    // Keeps the order of the tour's own POI list, and keeps only POIs marked for
                    // the elevation profile. For example, tour POIs A (profile), B, C (profile)
                    // with loaded snippets C, B, A give the profile [A, C].
                    Tour tour = (Tour) detailedOoi;
                    List<OoiSnippet> newPois = new ArrayList<>();
                    for (RelatedPoi poi : tour.getPois()) {
                        if (!poi.hasRelation(RelatedPoi.Relation.IS_ELEVATION_PROFILE)) {
                            continue;
                        }

                        for (OoiSnippet snippet : updatedSnippets) {
                            if (snippet.getId().equals(poi.getId())) {
                                newPois.add(snippet);
                                break;
                            }
                        }
                    }
                    // Snippets the tour does not list are dropped, and this tour list is not added
                    // to the map here.
                    ooiElevationProfile.setPois(newPois);
                } else {
                    // Every other accepted list adds its snippets as map markers.
                    getMapContent().addSnippets(updatedSnippets);
                }

                if (!isMapCameraLocked() && detailedOoi.getType() == OoiType.BASKET) {
                    // For a basket, the box is rebuilt from its items' snippets. The zoom still
                    // only happens if the map has not been zoomed yet.
                    mapBoundingBox = BoundingBoxFactory.fromSnippets(updatedSnippets);
                    requestMapInteractionIfNeeded();
                }
            }
        }
    }

    /**
     * Replaces the audio guide section with a new view for the given content. The section and its
     * divider are hidden when the content has no audio images, and the feature flag can turn the
     * whole section off.
     */
    public final void showAudioGuide(@NonNull OoiDetailed ooi) {
        if (!getResources().getBoolean(R.bool.audioguide__enabled)) {
            return;
        }

        List<Image> images = AudioGuides.getAudioImages(ooi);
        if (images == null || images.size() <= 0) {
            audioGuideContent.setVisibility(View.GONE);
            audioGuideDivider.setVisibility(View.GONE);
            return;
        }

        // The shared player is fetched once per fragment and this fragment is registered as its
        // listener. onStart and onStop keep that registration in step with the lifecycle.
        if (audioGuideManager == null) {
            audioGuideManager = AudioGuidePlayer.getInstance(requireActivity());
            audioGuideManager.addListener(this);
        }

        // An older view is dropped and its content removed before the new view is inflated into
        // the same container, so views do not pile up when content reloads.
        if (audioGuideView != null) {
            audioGuideView = null;
            audioGuideContent.removeAllViews();
        }

        audioGuideView = new AudioGuideView(requireContext(), audioGuideContent, AudioGuideView.Mode.REMOTE_AND_LOCAL, false, true);
        audioGuideView.bind(ooi);
        audioGuideContent.setVisibility(View.VISIBLE);
        audioGuideDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the speed-dial configuration. As a side effect, it places and fades the recenter card
     * whenever the speed dial is rebuilt. The menu with the 3D flight entry is chosen only when
     * that action is available for the loaded content.
     */
    @Override
    public SpeedDialConfig getSpeedDialMenu() {

        int menuId;
        if (detailedOoi != null && OoiAction.FLIGHT_3D.isAvailableFor(requireContext(), detailedOoi)) {
            menuId = de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.map_additional_options_detail_page_speed_dial_menu;
        } else {
            menuId = de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.map_additional_options_speed_dial_menu;
        }

        SpeedDialConfig.Builder builder = super.getSpeedDialMenu().newBuilder();
        builder.contentLoaded(detailedOoi != null)
                .mapSelected(getTabController() != null && getTabController().isSelected(NAV_MAP_TAG))
                .menu(menuId);

        if (recenterCard != null) {

            final MapHost.Callbacks fragment = getMapHost();

            // An expanded elevation profile or an open sheet in the map host keeps the card
            // hidden.
            final boolean hasOoiElevationProfile = ooiElevationProfile != null && ooiElevationProfile.isExpanded();
            final boolean hasAnyChildFragment = fragment != null && fragment.hasOpenSheet();

            final boolean isCurrentTabMap = getTabController() != null && getTabController().isSelected(NAV_MAP_TAG);
            // The card is animated only while the map is on screen, either on the map tab or in
            // split screen; otherwise its values are set directly.
            final boolean isShouldAlwaysSetListener = !hasOoiElevationProfile && (isCurrentTabMap || isSplitScreen());
            final boolean isShouldBeVisible = !hasOoiElevationProfile
                    && !hasAnyChildFragment
                    && (isCurrentTabMap || isSplitScreen());

            // Hidden defaults: no horizontal shift, at the top offset, fully transparent. When
            // visible, for example with top offset 50, bottom offset 100 and width 200, the card
            // moves to y 150 and x 100, and it is opaque unless the camera is locked.
            float x = 0.0f;
            float y = builder.getTopOffset();
            float alpha = 0.0f;

            if (isShouldBeVisible) {
                y = builder.getBottomOffset() + builder.getTopOffset();
                x = builder.getWidth() / 2.0f;
                alpha = !isMapCameraLocked() ? 1.0f : 0.0f;
            }

            // A transparent card is not clickable, so it cannot trigger a recenter while hidden.
            recenterCard.setClickable(alpha > 0.0f);

            // Stops a running animation before the new values are set, so an older animation
            // cannot end on stale values.
            recenterCard.animate().cancel();
            if (isShouldAlwaysSetListener) {
                recenterCard.animate()
                        .alpha(alpha)
                        .translationX(x)
                        .translationY(y)
                        .start();
            } else {
                recenterCard.setAlpha(alpha);
                recenterCard.setTranslationX(x);
                recenterCard.setTranslationY(y);
            }
        }

        return builder.build();
    }

    /**
     * Adds the avalanche preview once, under a fixed tag. It skips content that RepositoryManager
     * reports as unsynced, a disabled feature flag, or a missing or empty region list.
     */
    public final void showAvalancheReport(final OoiDetailed ooiContent, final List<IdObject> registeredRegions) {
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiContent)) {
            return;
        }

        if (!getResources().getBoolean(R.bool.avalanche_report__enabled)) {
            return;
        }

        if (registeredRegions == null || registeredRegions.size() <= 0) {
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.findFragmentByTag("avalanche_preview_fragment") != null) {
            return;
        }

        // The region ids are copied into an ArrayList before they are handed to the report
        // fragment.
        AvalancheReportFragment avalancheReportFragment =
                AvalancheReportFragment.create(new ArrayList<>(CollectionUtils.asIdList(registeredRegions)));
        fragmentManager.beginTransaction()
                .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.avalanche_data_fragment_container,
                        avalancheReportFragment, "avalanche_preview_fragment")
                .commitAllowingStateLoss();
    }

    /**
     * Adds the badges fragment and a spacer once, under a fixed tag. The shared container is made
     * visible on every call, even when the fragment already exists.
     */
    public final void showChallengeBadges(final OoiDetailed ooiContent) {
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiContent)) {
            return;
        }

        if (!getResources().getBoolean(R.bool.challenges__enabled)) {
            return;
        }

        FragmentManager childFragmentManager = getChildFragmentManager();
        if (childFragmentManager.findFragmentByTag("related_content_challenge_badges_fragment") == null) {
            ChallengeBadgesFragment fragment = ChallengeBadgesFragment.Companion.newInstance(ooiContent);

            childFragmentManager.beginTransaction()
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.latest_tours_container, fragment,
                            "related_content_challenge_badges_fragment")
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.latest_tours_container,
                            SpacerFragment.newInstance(Spacing.builder().build()))
                    .commitAllowingStateLoss();
        }

        if (getView() != null
                && getView().findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.latest_tours_container) != null) {
            getView().findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.latest_tours_container)
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the leaderboard the first time and refreshes it on later calls. Nothing is shown when
     * the challenge hides its leaderboard or has zero participants.
     */
    public final void showChallengeLeaderboard(final OoiDetailed ooiContent) {
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiContent)) {
            return;
        }

        if (!getResources().getBoolean(R.bool.challenges__enabled)) {
            return;
        }

        Challenge challenge = (Challenge) ooiContent;
        if (challenge.hideLeaderboard() || challenge.getParticipantsCount() == 0) {
            return;
        }

        ChallengeFragment challengeFragment =
                (ChallengeFragment) getChildFragmentManager().findFragmentByTag("challenge_leaderboard_fragment");

        if (challengeFragment == null) {
            challengeFragment = new ChallengeFragment()
                    .newBuilder()
                    .challengeId(ooiContent.getId())
                    .embedded(true)
                    .build();

            // Author taps in the leaderboard come back through onParticipantAuthorSelected.
            challengeFragment.setParticipantListener(this);

            getChildFragmentManager().beginTransaction()
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.challenges_leaderboard_container,
                            challengeFragment, "challenge_leaderboard_fragment")
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.challenges_leaderboard_container,
                            SpacerFragment.newInstance(Spacing.builder().build()))
                    .commitAllowingStateLoss();

        } else {
            challengeFragment.refresh();
        }

        if (getView() != null && getView()
                .findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.challenges_leaderboard_container) != null) {
            getView().findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.challenges_leaderboard_container)
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the challenge's POI goals as a list, with a check mark on each POI the participant has
     * visited. Nothing is shown for a challenge without collecting POIs.
     */
    public final void showChallengePoiGoals(final OoiDetailed ooiContent) {
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiContent)) {
            return;
        }

        if (!getResources().getBoolean(R.bool.challenges__enabled)) {
            return;
        }

        ChallengeTextFormatter challengeTextFormatter = new ChallengeTextFormatter(requireContext());
        Challenge challenge = (Challenge) ooiContent;

        if (challenge.getGoal() == null
                || challenge.getGoal().getCollectingPois() == null
                || challenge.getGoal().getCollectingPois().isEmpty()) {
            return;
        }

        ChallengeListBuilder challengeListBuilder = (ChallengeListBuilder) getChildFragmentManager()
                .findFragmentByTag("challenge_poi_goals_list_fragment");

        if (challengeListBuilder == null) {
            // The visited list stays empty when there is no participant or no progress, and an
            // empty list becomes an empty array of check marks.
            List<String> visitedPois = new ArrayList<>();

            if (challenge.getChallengeParticipant() != null
                    && challenge.getChallengeParticipant().getProgress() != null) {

                visitedPois = challengeTextFormatter.getVisitedPoiIds(challenge.getChallengeParticipant().getProgress());
            }

            // Lists at most five POIs, with paging and pull-to-refresh turned off. The list is
            // built only once per tag, so the check marks are not updated on later loads.
            challengeListBuilder = ChallengeListBuilder.builder()
                    .list(SnippetListFragment.newBuilder()
                            .setMode(2)
                            .setSnippetIdList(CollectionUtils.asIdList(challenge.getGoal().getCollectingPois()))
                            .setCheckmarkSnippetIds(!visitedPois.isEmpty() ? visitedPois.toArray(new String[0]) : new String[0])
                            .setPaging(false)
                            .setSwipeToRefresh(false)
                            .setMaxVisibleItems(5)
                            .setOrientation(1))
                    .title(getString(R.string.challenges_poiCollectingPlaces))
                    .padded(true)
                    .titleVisible(true)
                    .build();

            getChildFragmentManager().beginTransaction()
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.challenges_poi_goals_container,
                            challengeListBuilder, "challenge_poi_goals_list_fragment")
                    .commitAllowingStateLoss();
        }

        if (getView() != null && getView()
                .findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.challenges_poi_goals_container) != null) {
            getView().findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.challenges_poi_goals_container)
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shares the exported GPX file. A null file or a missing view gives a generic error toast, and
     * a failed intent build gives the export-failed toast.
     */
    @Override
    public void onGpxFileReady(GpxExportDialog dialog, File gpxFile) {

        if (gpxFile == null || scrollContainer == null) {
            Toast.makeText(requireContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent send = IntentFactory.createShareIntent(requireContext(), gpxFile, "text/xml", getString(R.string.share));
        if (send == null) {
            Toast.makeText(requireContext(), R.string.alert_gpx_export_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        startActivity(send);
        ActivityTransitions.applyExitTransition(getActivity());
    }

    /**
     * Adds the community images fragment once, after a spacer, and tells it whether the user may
     * see premium content.
     */
    public final void showCommunityImages(final OoiDetailed ooiContent) {
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiContent)) {
            return;
        }

        final Meta contentMeta = ooiContent.getMeta();
        // Passes when the content has no meta or no premium block. Otherwise the premium block's
        // user access decides. For example, premium content without access passes false.
        boolean premiumCheckPassed = contentMeta == null || ooiContent.getMeta() == null || ooiContent.getMeta().getPremium() == null;
        if (!premiumCheckPassed) {
            premiumCheckPassed = ooiContent.getMeta().getPremium().isUserAccess();
        }

        FragmentManager childFragmentManager = getChildFragmentManager();
        if (childFragmentManager.findFragmentByTag("related_content_community_images_fragment") == null) {

            // The force-refresh flag comes from the arguments that handle(Comment) sets when it
            // reopens content.
            boolean forceRefresh = getArguments() != null && getArguments().getBoolean(ARG_FORCE_REFRESH_ON_INITIAL_LOAD, false);

            CommunityImagesFragment communityImagesFragment =
                    CommunityImagesFragment.newInstance(AddressBuilderKt.asRelatedOoi(ooiContent), premiumCheckPassed, forceRefresh);

            childFragmentManager.beginTransaction()
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.additional_data_fragment_container,
                            SpacerFragment.newInstance(Spacing.builder().build()))
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.additional_data_fragment_container,
                            communityImagesFragment, "related_content_community_images_fragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Share and report items need loaded content and return true without doing anything when it is
     * missing. Sharing also needs a network connection. Any other item that maps to an OoiAction
     * runs it, and the rest go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if (menuItem.getItemId() == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.share) {
            if (detailedOoi == null) {
                return true;
            }

            if (!ConnectivityUtils.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), R.string.alert_sharing_online, Toast.LENGTH_SHORT).show();
                return true;
            }

            OoiNavigation.share(this, detailedOoi, detailedOoi.getImages());
            return true;

        }

        if (menuItem.getItemId() == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.item_ugc_report) {
            if (detailedOoi == null) {
                return true;
            }

            OoiNavigation.reportContent(this, detailedOoi.getId());
            return true;
        }

        OoiAction action = OoiAction.actionForMenuItem(menuItem.getItemId());
        if (action != null) {
            onVerboseAction(action);
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Adds a horizontal ad-campaign list of up to 12 items for this content once, under a fixed
     * tag. Unsynced content or a disabled campaign flag skips it.
     */
    public final void showAdsCampaign(final OoiDetailed ooiContent, @StringRes int titleRes) {
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiContent)) {
            return;
        }

        if (!requireContext().getResources().getBoolean(R.bool.ads_campaign__enabled)) {
            return;
        }

        FragmentManager childFragmentManager = getChildFragmentManager();
        if (childFragmentManager.findFragmentByTag("ads_campaign_fragment") == null) {
            ChallengeListBuilder listBuilder = ChallengeListBuilder.builder()
                    .title(getString(titleRes))
                    .titleVisible(true)
                    .padded(true)
                    .moreVisible(true)
                    .titleVisible(false)
                    .moreLabel(R.string.toRecommendations)
                    .backgroundColor(de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_e7)
                    .list(SnippetListFragment.newBuilder()
                            .setMode(7)
                            .setAdsEnabled(true)
                            .setAdsCampaignQuery(AdsCampaignQuery.builder()
                                    .contentId(ooiContent.getId())
                                    .count(12)
                                    .build())
                            .setSwipeToRefresh(false)
                            .setOrientation(0))
                    .build();

            childFragmentManager.beginTransaction()
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.additional_data_fragment_container,
                            listBuilder, "ads_campaign_fragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * PageWidgets builds one transaction for the items. It is committed only when it is not empty,
     * and the container is shown only when it has or gets a widget.
     */
    public final void showPageWidgets(List<PageWidgetItem> items) {

        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        final FragmentTransaction transaction = PageWidgets.createTransaction(requireContext(), items,
                getChildFragmentManager(), de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.page_widget_fragment_container, null);

        // Nothing to show only if no widget was added and none is present yet
        boolean hasFragment = !(transaction.isEmpty() && getChildFragmentManager()
                .findFragmentById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.page_widget_fragment_container) == null);

        if (!transaction.isEmpty()) {
            transaction.commitAllowingStateLoss();
        }

        if (hasFragment && getView() != null && getView()
                .findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.page_widget_fragment_container) != null) {
            getView().findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.page_widget_fragment_container)
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects the items of every page content into one list and shows them as page widgets in one
     * pass.
     */
    public final void showPageContents(final List<PageContent> pageContents) {
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        final List<PageWidgetItem> widgetItems = new ArrayList<>();
        for (PageContent pageContent : pageContents) {
            widgetItems.addAll(pageContent.getItems());
        }

        showPageWidgets(widgetItems);
    }

    /**
     * Adds the comments fragment once, after a spacer, with the same premium rule as the images
     * section.
     */
    public final void showComments(final OoiDetailed ooiContent) {
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiContent)) {
            return;
        }

        final Meta contentMeta = ooiContent.getMeta();
        boolean premiumCheckPassed = contentMeta == null || ooiContent.getMeta() == null || ooiContent.getMeta().getPremium() == null;
        if (!premiumCheckPassed) {
            premiumCheckPassed = ooiContent.getMeta().getPremium().isUserAccess();
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.findFragmentByTag("related_content_comments_fragment") == null) {

            boolean forceRefresh = getArguments() != null && getArguments().getBoolean(ARG_FORCE_REFRESH_ON_INITIAL_LOAD, false);

            OoiPostsFragment ooiPostsFragment =
                    OoiPostsFragment.create(AddressBuilderKt.asRelatedOoi(ooiContent), premiumCheckPassed, forceRefresh);
            fragmentManager.beginTransaction()
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.additional_data_fragment_container,
                            SpacerFragment.newInstance(Spacing.builder().build()))
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.additional_data_fragment_container,
                            ooiPostsFragment, "related_content_comments_fragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Adds the questions preview once, after a spacer. refreshAllContent finds it again by its
     * tag.
     */
    public final void showQuestions(final OoiDetailed ooiContent) {
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiContent)) {
            return;
        }

        Meta contentMeta = ooiContent.getMeta();

        boolean premiumCheckPassed = contentMeta == null || ooiContent.getMeta() == null || ooiContent.getMeta().getPremium() == null;
        if (!premiumCheckPassed) {
            premiumCheckPassed = ooiContent.getMeta().getPremium().isUserAccess();
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.findFragmentByTag("related_content_questions_fragment") == null) {

            boolean forceRefresh = getArguments() != null && getArguments().getBoolean(ARG_FORCE_REFRESH_ON_INITIAL_LOAD, false);

            QuestionsPreviewFragment fragment =
                    QuestionsPreviewFragment.newInstance(AddressBuilderKt.asRelatedOoi(ooiContent), premiumCheckPassed, forceRefresh);
            fragmentManager.beginTransaction()
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.additional_data_fragment_container,
                            SpacerFragment.newInstance(Spacing.builder().build()))
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.additional_data_fragment_container,
                            fragment, "related_content_questions_fragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Needs community info with rating details. The rating, rating count and details are passed in
     * once, when the fragment is created.
     */
    public final void showReviews(final OoiDetailed ooiContent) {
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiContent)) {
            return;
        }

        if (ooiContent.getCommunityInfo() == null
                || ooiContent.getCommunityInfo().getRatingDetails() == null) {
            return;
        }

        Meta contentMeta = ooiContent.getMeta();

        boolean premiumCheckPassed = contentMeta == null || ooiContent.getMeta() == null || ooiContent.getMeta().getPremium() == null;
        if (!premiumCheckPassed) {
            premiumCheckPassed = ooiContent.getMeta().getPremium().isUserAccess();
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.findFragmentByTag("related_content_reviews_fragment") == null) {

            boolean forceRefresh = getArguments() != null && getArguments().getBoolean(ARG_FORCE_REFRESH_ON_INITIAL_LOAD, false);

            ReviewsPreviewFragment fragment =
                    ReviewsPreviewFragment.newInstance(AddressBuilderKt.asRelatedOoi(ooiContent),
                            ooiContent.getCommunityInfo().getRating(),
                            ooiContent.getCommunityInfo().getRatingCount(),
                            ooiContent.getCommunityInfo().getRatingDetails(),
                            premiumCheckPassed,
                            forceRefresh);
            fragmentManager.beginTransaction()
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.additional_data_fragment_container,
                            SpacerFragment.newInstance(Spacing.builder().build()))
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.additional_data_fragment_container,
                            fragment, "related_content_reviews_fragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Adds the participants list once. The author id is null when there is no meta or author, and
     * the permission flags are computed only when the fragment is created.
     */
    public final void showParticipants(final TeamActivity teamActivity) {
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        TeamActivityParticipantsFragment teamActivityParticipantsFragment =
                (TeamActivityParticipantsFragment) getChildFragmentManager().findFragmentByTag("team_activity_participants_fragment");

        if (teamActivityParticipantsFragment == null) {
            final String activityId = teamActivity.getId();
            final String activityAuthorId = teamActivity.getMeta() != null && teamActivity.getMeta().getAuthor() != null
                    ? teamActivity.getMeta().getAuthor().getId()
                    : null;
            final int permissionFlags = TeamActivityPermissions.getPermissions(teamActivity.asSnippet(), requireContext());

            teamActivityParticipantsFragment = TeamActivityParticipantsFragment.Companion.newInstance(activityId,
                    teamActivity.getParticipants(), activityAuthorId, permissionFlags);
            getChildFragmentManager().beginTransaction()
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.team_activity_participants_container,
                            teamActivityParticipantsFragment, "team_activity_participants_fragment")
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.team_activity_participants_container,
                            SpacerFragment.newInstance(Spacing.builder().build()))
                    .commitAllowingStateLoss();
        }

        if (getView() != null && getView()
                .findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.team_activity_participants_container) != null) {
            getView().findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.team_activity_participants_container)
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the toolbar menus in a fixed order: share item, type-specific menu with unavailable
     * actions removed, then the report menu. updateMenuVisibility then applies the tab rules.
     */
    public final void updateMenu(OoiDetailed detailedOoi) {
        // Both menus are cleared first, so repeated calls do not stack duplicate items.
        if (startToolbar.getMenu() != null) {
            startToolbar.getMenu().clear();
        }
        if (endToolbar.getMenu() != null) {
            endToolbar.getMenu().clear();
        }

        // Prepare share menu item
        startToolbar.inflateMenu(de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.share);
        MenuItem menuItem = startToolbar.getMenu().findItem(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.share);
        // The share item is shown only for content the repository marks as shareable.
        menuItem.setVisible(RepositoryManager.instance(getContext()).utils().isShareable(detailedOoi));

        // Load and modify menu
        int menuResource = OoiMenus.getMenuResource(requireContext(), detailedOoi);
        // A menu resource of 0 means this content type has no action menu.
        if (menuResource != 0) {

            startToolbar.inflateMenu(menuResource);

            // Configure dynamic menu items
            Menu menu = startToolbar.getMenu();

            // Ids are collected and removed after the loop, because removing items inside it would
            // shift the indexes and skip the next item.
            List<Integer> unavailableItems = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {

                MenuItem item = menu.getItem(i);
                OoiAction action = OoiAction.actionForMenuItem(item.getItemId());

                if (action == OoiAction.CONNECTED_ACCOUNTS_SEND_ROUTE) {

                    // The send-to-connected-accounts item is kept only while the view state is
                    // SHOW.
                    if (detailViewModel.getViewState().getValue() != OoiDetailViewModel2.ViewState.SHOW) {
                        unavailableItems.add(item.getItemId());
                    }
                }

                // Available actions are configured for this content. Every other item is removed,
                // except the share and report items, which are never removed here.
                if (action != null && action.isAvailableFor(getContext(), detailedOoi)) {

                    OoiMenus.configureItem(requireContext(), item, detailedOoi);
                } else if (item.getItemId() != de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.share
                        && item.getItemId() != de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.item_ugc_report) {

                    unavailableItems.add(item.getItemId());
                }
            }

            for (Integer itemId : unavailableItems) {
                menu.removeItem(itemId);
            }
        }

        startToolbar.inflateMenu(de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.ugc_report_menu);

        updateMenuVisibility();
    }

    /**
     * Adds the top-partner recommendation for tours only, once, under a fixed tag.
     */
    public final void showTopPartnerRecommendation(final OoiDetailed ooiContent) {
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiContent)) {
            return;
        }

        if (ooiContent.getType() != OoiType.TOUR) {
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.findFragmentByTag("top_partner_recommendation_fragment") == null) {
            TopPartnerFragment fragment = TopPartnerFragment.newInstance(ooiContent.getId(), ooiContent.getType());
            fragmentManager.beginTransaction()
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.additional_data_fragment_container,
                            fragment, "top_partner_recommendation_fragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Needs a network connection, and needs the weather resource flag or the app feature set to
     * enable weather. The weather module is added once.
     */
    public final void showWeatherPreview(final OoiDetailed ooiContent) {
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        if (RepositoryManager.instance(requireContext()).utils().isUnsyncedContent(ooiContent)) {
            return;
        }

        if (!ConnectivityUtils.isNetworkAvailable(getContext())) {
            return;
        }

        AppFeatureSet appFeatureSet = OAApplication.getFeatureSet(getContext());
        boolean weatherCheckFlag = getResources().getBoolean(R.bool.weather__enabled)
                || appFeatureSet != null && appFeatureSet.isWeatherEnabled();
        if (!weatherCheckFlag) {
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.findFragmentByTag("weather_preview_fragment") == null) {
            WeatherModuleFragment fragment = WeatherModuleFragment.Companion.newInstance(ooiContent.getId(), ooiContent.getType());
            fragmentManager.beginTransaction()
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.additional_data_fragment_container,
                            fragment, "weather_preview_fragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Reports a My Map change in the shared snackbar, dismisses it on the next touch of the scroll
     * area, and rebinds the footer.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showMyMapSnackbar(boolean isAdded) {
        Context context = getContext();
        if (scrollContainer == null || context == null) {
            return;
        }

        dismissSnackbar();
        Resources resources = context.getResources();
        String removedMessage = resources.getString(R.string.removed_mymap);
        String message = isAdded ? resources.getString(R.string.added_mymap) : removedMessage;
        snackbar = AppSettings.makeSnackbar(context, scrollContainer, message, true, Snackbar.LENGTH_LONG);
        AppSettings.styleSnackbar(snackbar, R.color.oa_white, R.color.oa_white);
        snackbar.show();

        scrollContainer.setOnTouchListener(this::onMyMapTouch);

        footerView.bind(getContentConfig(), OAGlide.with(this), imageConfig, detailedOoi);
    }

    // Interfaces

    @Override
    public void onChanged(OoiDetailed ooiDetailed) {
        // Skips updates after the state is saved or the fragment is detached, so no view work or
        // child transactions below run then.
        if (isStateSaved() || isDetached()) {
            return;
        }

        // Ads are bound for every loaded type except knowledge pages.
        if (ooiDetailed != null && ooiDetailed.getType() != OoiType.KNOWLEDGE_PAGE) {
            AdsBinder.bind(this, ooiDetailed, adViews);
        }
        // Stops the pull-to-refresh spinner whether the load produced content or not.
        swipeRefreshLayout.setRefreshing(false);

        if (ooiDetailed != null) {
            // These steps run only for the first non-null result, so analytics and reach are
            // recorded once per screen.
            if (detailedOoi == null) {
                // User content is not shown here: this screen leaves the back stack and a profile
                // screen opens. The context is taken before navigating back, while the fragment is
                // still attached.
                if (ooiDetailed.getType() == OoiType.USER) {
                    Context context = requireContext();
                    getNavigator().navigateBack(); // Remove this fragment from backstack
                    getNavigator().openFragment(UserProfileFragment.newInstance(context, ooiDetailed.getId()), null);
                    return;
                }

                AnalyticsFacade.trackFragment(ooiDetailed.getType().mRawValue, this);
                ContentReachReportQueue contentReachReportQueue =
                        RepositoryManager.instance(requireContext()).getContentReach();
                if (contentReachReportQueue != null) {
                    contentReachReportQueue.track(ContentReachReportQueue.InternalAspect.PAGE, ooiDetailed.getType(),
                            ooiDetailed.getId(), true);
                }
            }

            // The tabs were disabled in onViewCreated until content arrived.
            getTabController().setEnabled(true);

            loadingStateView.setState(LoadingStateView.State.IDLE);

            detailedOoi = ooiDetailed;
            // Every update resets the zoom target from the object. For baskets, onItemsUpdated
            // later replaces it with the box around the basket's items.
            mapBoundingBox = BoundingBoxFactory.fromOoi(detailedOoi);

            updateHeader();

            getMapContent().setDetailed(CollectionUtils.wrap(detailedOoi));
            // Zooms only while the map is visible, in split screen or on the map tab, and only
            // when the camera is not locked. requestMapInteractionIfNeeded still zooms only once.
            if (!isMapCameraLocked() && (isSplitScreen() || getTabController().isSelected(NAV_MAP_TAG))) {
                requestMapInteractionIfNeeded();
            }

            AnalyticsFacade.trackContentView(
                    ooiDetailed.getType().mRawValue,
                    ooiDetailed.getCategory() != null ? ooiDetailed.getCategory().getId() : null,
                    ooiDetailed.getId(),
                    ooiDetailed.getTitle()
            );

            // Content without a point, except baskets, and accessibility reports force the details
            // tab and hide the map.
            ensureItemDetailsVisible(detailedOoi);

            if (getArguments() != null) {
                // Without a start tab, the details tab set up at creation stays selected.
                final String startTab = getArguments().getString(ARG_START_TAB, "details");
                if ("map".equals(startTab)) {
                    switchToMapTab();
                }
            }

            MapContentLiveData liveData = MapContentLiveData.Companion.getInstance(
                    (Application) requireContext().getApplicationContext());
            // Turns on the shared nearby data when the content has map content options and selects
            // this content with those options; otherwise it clears the selection and turns nearby
            // off.
            if (AddressBuilderKt.hasMapContentOptions(detailedOoi)) {

                List<MapContentOption> options = AddressBuilderKt.getMapContentOptions(detailedOoi);
                liveData.getNearbyData().selectId(detailedOoi.getId(), options);
                liveData.setNearbyEnabled(true);
                nearbyFilterBar.setMapContentOptions(options);
            } else {
                liveData.getNearbyData().clearSelection();
                liveData.setNearbyEnabled(false);
            }

            if (recommendationsFilterBar != null) {
                recommendationsFilterBar.updateForOoi(detailedOoi);
            }

            // Load specific content
            detailedOoi.apply(this);

            // The menu is rebuilt on every update, after the type-specific content has been
            // applied.
            updateMenu(detailedOoi);

            if (AudioGuides.hasAudioGuide(detailedOoi)) {
                showAudioGuide(detailedOoi);
            }

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) editFab.getLayoutParams();
            // The edit button sits 80 dp above the bottom when the footer has buttons, so they do
            // not overlap, and 16 dp otherwise.
            if (footerView != null && footerView.hasButtons()) {
                layoutParams.bottomMargin = DimensionUtils.dpToPx(requireContext(), 80f);
            } else {
                layoutParams.bottomMargin = DimensionUtils.dpToPx(requireContext(), 16f);
            }
            editFab.setLayoutParams(layoutParams);

            // Verbose actions based on arguments
            if (getArguments() != null && getArguments().containsKey(ARG_START_VERBOSE_ACTION)) {

                OoiAction verboseAction = (OoiAction) getArguments().getSerializable(ARG_START_VERBOSE_ACTION);
                // Removed before it runs, so a later onChanged, for example after a download
                // completes, does not run the action again.
                getArguments().remove(ARG_START_VERBOSE_ACTION);

                if (verboseAction != null) {
                    verboseAction.performWithViews(this, detailedOoi, getSharedElements());
                }
            }

            // Preview of a social group hides only the right button. For other types the footer is
            // hidden, and the bottom buttons appear for owned content or, with DMS enabled, for
            // content the user may publish.
            if (fragmentMode == OoiFragmentMode.PREVIEW) {

                if (ooiDetailed.getType() == OoiType.SOCIAL_GROUP) {
                    rightButton.setVisibility(View.GONE);
                } else {
                    footerView.setVisibility(View.GONE);

                    if (RepositoryManager.instance(getContext()).utils().isOwnedContent(detailedOoi)) {
                        bottomButtonLayout.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.VISIBLE);
                    } else if (getResources().getBoolean(R.bool.dms__enabled)) {
                        if (detailedOoi.getMeta() != null
                                && detailedOoi.getMeta().getPermissions().contains(Permission.PUBLISH)) {
                            bottomButtonLayout.setVisibility(View.VISIBLE);
                            rightButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else if (isSplitScreen()) {

                // Split screen needs the speed dial and recenter card rebuilt for the loaded
                // content.
                getSpeedDialUpdater().update();

            }

        } else {
            // A null result after owned content had been shown closes the screen.
            if (detailedOoi != null && RepositoryManager.instance(getContext()).utils().isOwnedContent(detailedOoi)) {
                close();
                return;
            }

            // For the starred-baskets list, a null result shows no error state.
            if (detailedOoi != null && Repository.Type.fromId(detailedOoi.getId()) == Repository.Type.STARRED_BASKETS) {
                loadingStateView.setState(LoadingStateView.State.IDLE);
                return;
            }

            // Any other failure shows the error icon and pops the child back stack, closing an
            // open submodule.
            loadingStateView.setState(LoadingStateView.State.ERRONEOUS_ICON);
            if (FragmentStateKt.isFragmentUsable(this)) {
                getChildFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onElevationPageScrolled(int position, float positionOffset, float positionOffsetPixels, int positionOffsetPixelsDisplacement) {
        categoryInfo.onPageScrolled(position, positionOffset, positionOffsetPixels, positionOffsetPixelsDisplacement);
    }

    /**
     * Selects the map tab only when the tabs are enabled. In split screen, the map is also
     * enlarged and zoomed to the content once.
     */
    public void switchToMapTab() {
        MapModuleFragment.TabController tabState = getTabController();
        if (!tabState.isDisabled()) {
            tabState.select(NAV_MAP_TAG, true);
            updateTabUi();
        }

        if (isSplitScreen()) {
            enlargeMap();
            requestMapInteractionIfNeeded();
        }
    }

    /**
     * Replaces the content module with the submodule and adds it to the child back stack, so back
     * pops it and backStackListener refreshes the speed dial.
     */
    public void showSubmodule(BaseFragment subModuleFragment) {
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        getChildFragmentManager().beginTransaction()
                .replace(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.fragment_container_content_module,
                        subModuleFragment, "submodule_fragment")
                .addToBackStack("submodule_fragment")
                .commit();
    }

    /**
     * Its progress comes back through the view state, which onPublishStateChanged turns into
     * snackbars.
     */
    public void syncCurrentOoi() {
        if (detailedOoi == null) {
            return;
        }

        detailViewModel.sendToConnectedAccounts(detailedOoi.getId());
    }

    // Lifecycle

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading state stays busy until onChanged or onReloadClick changes it.
        loadingStateView.setState(LoadingStateView.State.BUSY);

        // Map interactions left over from an earlier screen are cleared before new content is
        // loaded.
        withMapInteraction(MapBoxFragment.MapInteraction::clearAll);

        if (getArguments() != null) {
            // An empty id is used if the key is missing, although onCreate already throws in that
            // case.
            String id = getArguments().getString(ARG_OOI_ID, "");
            OoiType ooiType = (OoiType) getArguments().getSerializable(ARG_OOI_TYPE);
            String shareToken = getArguments().getString(ARG_OOI_SHARE_TOKEN);
            boolean forceRefresh = getArguments().getBoolean(ARG_FORCE_REFRESH_ON_INITIAL_LOAD, false);

            // The load is observed with this fragment as observer, so every result goes through
            // onChanged.
            detailViewModel.loadDetails(id, ooiType, shareToken, forceRefresh)
                    .observe(observerOwner(), this);

            // View-state changes from sending to connected accounts reach onPublishStateChanged.
            detailViewModel.getViewState().observe(observerOwner(), this::onPublishStateChanged);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A 3D flight result carries optional title and message resources, which
        // handleFlightDialogResult shows in a dialog.
        FragmentKt.setFragmentResultListener(this, "show_dialog_3d_flight_generated",
                this::handleFlightDialogResult);

        // Every factory writes ARG_OOI_ID, so a fragment created any other way fails here at once.
        if (getArguments() == null || !getArguments().containsKey(ARG_OOI_ID)) {
            throw new RuntimeException("Cant be started without id argument");
        }

        detailViewModel = new ViewModelProvider(this).get(OoiDetailViewModel2.class);
        activityViewModel = new ViewModelProvider(requireActivity()).get(AppViewModel.class);

        // The content is added to the recently viewed basket only on first creation, not when the
        // fragment is restored. No listener is attached, so the result is ignored.
        if (savedInstanceState == null) {
            RepositoryManager.instance(getContext())
                    .getBaskets()
                    .updateItems(BasketsRepository.BasketId.RECENTLY_VIEWED.getLocalId(),
                            BasketsRepository.Utils.BasketOp.ADD, getArguments().getString(ARG_OOI_ID))
                    .async((ResultListener) null);
        }

        downloadListener = createDownloadListener();

        if (getArguments().containsKey(ARG_FRAGMENT_MODE)) {
            fragmentMode = (OoiFragmentMode) getArguments().getSerializable(ARG_FRAGMENT_MODE);
        }

        if (savedInstanceState != null) {
            downloadId = savedInstanceState.getLong(STATE_FLIGHT_VIDEO_DOWNLOAD_ID);
        }

        // A missing key reads as false, so a fresh screen always zooms once.
        hasInitialZoom = savedInstanceState != null && savedInstanceState.getBoolean(STATE_DID_INITIAL_ZOOM, false);
    }

    // View

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LayoutBinding binding = LayoutBinding.inflate(
                de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.ooi_details_module, inflater, container);

        imageConfig = OoiFormatter.create(requireContext());

        startAppBar = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.app_bar_start);
        startToolbar = startAppBar.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.toolbar);

        setupToolbar(startToolbar);

        AppBarLayout endAppBar = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.app_bar_end);
        endToolbar = endAppBar.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.toolbar);
        // Clicks on the end toolbar's menu items are handled like those of the start toolbar.
        endToolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);

        recenterCard = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.card_text_view_re_center);
        // The recenter card starts hidden. onCameraIdle shows it, and a click forces a new zoom to
        // the content.
        recenterCard.setVisibility(View.GONE);
        recenterCard.setOnClickListener(this::onRecenterClick);

        nearbyFilterBar = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.nearby_filter_bar);
        nearbyFilterBarContainer = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.nearby_filter_bar_container);

        tabLayout = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.tab_layout);

        setOnTabSelectedListener(this::onMapTabSelected);

        contentModuleContainer = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.fragment_container_content_module);

        swipeRefreshLayout = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.swipe_refresh_layout);
        // The pull distance is 180 dp in pixels, so a refresh needs a longer drag than the widget
        // default.
        swipeRefreshLayout.setDistanceToTriggerSync(DimensionUtils.dpToPx(requireContext(), 180f));
        swipeRefreshLayout.setOnRefreshListener(this::refreshAllContent);

        scrollContainer = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.scroll_container);
        footerView = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.scrolling_footer);

        bottomButtonLayout = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.button_layout_bottom);
        bottomButtonLayout.setVisibility(View.GONE);
        leftButton = (StandardButton) bottomButtonLayout.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.btn_left);
        rightButton = (StandardButton) bottomButtonLayout.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.btn_right);
        // The right button defaults to publishing the content. Type handlers that reuse the button
        // replace this listener.
        rightButton.setOnClickListener(this::onSetPublicClick);

        ViewGroup contentContainer = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.content_container);
        headerViews = new ArrayList<>();
        detailWidgets = new ArrayList<>();
        contentViews = new ArrayList<>();
        adViews = new ArrayList<>();
        // Scans only the direct children of the content container. Each child is added to every
        // list whose type it implements.
        for (int i = 0; i < contentContainer.getChildCount(); i++) {

            View child = contentContainer.getChildAt(i);
            if (child instanceof SubscriptionAwareView) {
                SubscriptionAwareView contentViewWithSubscription = (SubscriptionAwareView) child;
                contentViewWithSubscription.bind(this, activityViewModel);
            }
            if (child instanceof AdMobView) {
                adViews.add((AdMobView) child);
            }
            if (child instanceof OoiHeaderView) {
                headerViews.add((OoiHeaderView) child);
            }
            if (child instanceof SnippetBinder) {
                detailWidgets.add((SnippetBinder) child);
            }
            if (child instanceof OoiDetailedView) {
                contentViews.add((OoiDetailedView) child);
            }
        }

        ElevationProfileView elevationProfileView = contentContainer.
                findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.track_statistics_elevation_profile);

        if (elevationProfileView != null) {
            // While a finger is on the profile, the page does not scroll, so dragging along the
            // profile does not move the screen.
            elevationProfileView.addListener(new ElevationProfileView.Listener() {

                @Override
                public void onTouchStarted() {
                    scrollContainer.setScrollingEnabled(false);
                }

                @Override
                public void onTouchEnded() {
                    scrollContainer.setScrollingEnabled(true);
                }

                @Override
                public void onLocationSelected(ApiLocation apiLocation, String trackId) {
                    // not needed
                }

            });
        }

        // The footer and the object elevation profile are added after the scan, so updateHeader
        // binds them with the other content views.
        contentViews.add(footerView);

        ooiElevationProfile = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.elevation_profile_view);
        contentViews.add(ooiElevationProfile);

        ooiElevationProfile.setStaticEnabled(true);
        ooiElevationProfile.addListener(OoiElevationProfileView.listenerFor(this));

        tourElevationProfile = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.elevation_profile_tour_view);
        tourElevationProfile.setBackgroundColor(ContextCompat.getColor(getContext(), com.zendelix.skyline.R.color.transparent));

        loadingStateView = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.loading_state);
        loadingStateView.setOnReloadClickListener(this::onReloadClick);

        editFab = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.fab_edit);

        categoryInfo = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.category_info);
        hashtagText = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.hashtag_text);
        participantsText = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.participants);

        audioGuideContent = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.audio_guide_content);
        audioGuideDivider = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.audio_guide_content_divider);

        // Added here and removed in onDestroyView, so each created view gets exactly one
        // registration.
        getChildFragmentManager().addOnBackStackChangedListener(backStackListener);

        tagCloudView = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.tag_cloud_view);

        imageSlider = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.image_slider);
        recommendationsFilterBar = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.recommendations_filter_bar);

        setHeaderImageView(imageSlider);

        return binding.getRoot();
    }

    /**
     * Nearby is turned off only when this screen's content had turned it on through its map
     * content options.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);

        if (detailedOoi != null && AddressBuilderKt.hasMapContentOptions(detailedOoi)) {
            MapContentLiveData.Companion.getInstance(
                    (Application) requireContext().getApplicationContext()).setNearbyEnabled(false);
        }
    }

    /**
     * Saved before the superclass runs, so a recreated fragment restores the download id and the
     * zoom flag in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(STATE_FLIGHT_VIDEO_DOWNLOAD_ID, downloadId);
        outState.putBoolean(STATE_DID_INITIAL_ZOOM, hasInitialZoom);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (audioGuideManager != null) {
            audioGuideManager.addListener(this);
        }

        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(downloadListener, DownloadProgressReceiver.createIntentFilter());

        // Registered as exported because the download-complete broadcast comes from the system
        // download service.
        ContextCompat.registerReceiver(requireContext(), downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (audioGuideManager != null) {
            audioGuideManager.removeListener(this);
        }

        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(downloadListener);

        requireContext().unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Draws the header and widgets from the arguments right away, before the full content has
        // loaded.
        applyArguments();

        // Keep all tabs inactive
        getTabController().setEnabled(false);
    }

    // Event Handling

    @Override
    public void onMapEvent(MapFragment fragment, MapFragment.MapEvent event) {
        // Adjusts the filter bar padding for fullscreen changes, hides or shows the detail widgets
        // in split screen while downloads are shown, and forwards the 3D button, camera-idle
        // checks and recenter margins.
        super.onMapEvent(fragment, event);

        switch (event) {
            case FULLSCREEN_ENABLED:
                nearbyFilterBarContainer.setPadding(Math.round(getResources().getDimension(
                                de.alpstein.alpregio.HochschwarzwaldAndroid.R.dimen.nearby_filter_padding_side_fullscreen)),
                        0,
                        Math.round(getResources().getDimension(
                                de.alpstein.alpregio.HochschwarzwaldAndroid.R.dimen.nearby_filter_padding_side_fullscreen)),
                        Math.round(getResources().getDimension(
                                de.alpstein.alpregio.HochschwarzwaldAndroid.R.dimen.nearby_filter_padding_bottom)));
            case DOWNLOAD_SHOW:
                if (isSplitScreen()) {
                    setWidgetsVisible(false, true);
                }
                break;

            case FULLSCREEN_DISABLED:
                nearbyFilterBarContainer.setPadding(Math.round(getResources().getDimension(
                                de.alpstein.alpregio.HochschwarzwaldAndroid.R.dimen.nearby_filter_padding_side_normal)),
                        0,
                        Math.round(getResources().getDimension(
                                de.alpstein.alpregio.HochschwarzwaldAndroid.R.dimen.nearby_filter_padding_side_normal)),
                        Math.round(getResources().getDimension(
                                de.alpstein.alpregio.HochschwarzwaldAndroid.R.dimen.nearby_filter_padding_bottom)));
            case DOWNLOAD_HIDE:
                if (isSplitScreen()) {
                    setWidgetsVisible(true, true);
                }
                break;

            case FLIGHT_3D_BUTTON_CLICKED:
                onVerboseActionRequested(FLIGHT_3D);
                break;

            case CAMERA_IDLE:
                withMapInteraction(this::onCameraIdle);
                break;

            case MAP_SCALE_VIEW_VISIBLE:
                // The recenter card moves down to 48 dp from the top while the map's scale view is
                // shown, and back to 16 dp when it is hidden.
                CardView recenterCard = this.recenterCard;
                if (recenterCard == null) {
                    return;
                }

                AdditionalCardViewMarginPlugin.setMargins(
                        recenterCard, 0, DimensionUtils.dpToPx(requireContext(), 48f), 0, 0);
                break;

            case MAP_SCALE_VIEW_INVISIBLE:
                recenterCard = this.recenterCard;
                if (recenterCard == null) {
                    return;
                }

                AdditionalCardViewMarginPlugin.setMargins(
                        recenterCard, 0, DimensionUtils.dpToPx(requireContext(), 16f), 0, 0);
                break;

            default:
                break;
        }
    }

    /**
     * The details tab comes first, and updateTabTitle relies on that by renaming the tab at index
     * 0.
     */
    @Override
    public MapModuleFragment.TabController createTabController() {
        final List<MapModuleFragment.TabItem> tabItems = new ArrayList<>();
        tabItems.add(new MapModuleFragment.TabItem(R.string.details, 0, "item_details"));
        tabItems.add(new MapModuleFragment.TabItem(R.string.map, 0, "navigation_item_map"));

        return new MapModuleFragment.TabLayoutController(tabLayout, tabItems);
    }

    /**
     * In split screen, switching tabs only shows the widgets and updates the menu. Otherwise the
     * map tab hides the detail widgets, zooms once and hides the edit button, while the details
     * tab restores them.
     */
    private void onMapTabSelected(String newSelectedTag, String oldSelectedTag, boolean userAction) {

        if (isSplitScreen()) {
            setWidgetsVisible(true, userAction);
            AppSettings.setElevation(startToolbar, 0);

            updateMenuVisibility();
            return;
        }

        if (NAV_MAP_TAG.equals(newSelectedTag)) {

            // Content outside the project region cannot be shown on the map: the details tab is
            // selected again and a toast explains why.
            if (detailedOoi != null && ProjectRegion.isOutside(getContext(), detailedOoi.getPoint())) {
                getTabController().select(NAV_DETAILS_TAG, userAction);
                Toast.makeText(getContext(), R.string.alert_content_not_in_project_region, Toast.LENGTH_LONG).show();
                return;
            }

            AppSettings.setElevation(startToolbar, 0);
            setWidgetsVisible(false, userAction);

            if (!isMapCameraLocked()) {
                requestMapInteractionIfNeeded();
            }

            if (editFab != null && editFab.getVisibility() == View.VISIBLE) {
                editFab.setVisibility(View.INVISIBLE);
            }

            // Pull-to-refresh is turned off on the map, so map gestures cannot trigger it.
            swipeRefreshLayout.setEnabled(false);

            updateMenuVisibility();

            MapHost.Callbacks interactionListener = getMapHost();
            if (interactionListener != null) {
                interactionListener.onMapShown();
            }

        } else { // Details tab

            // The toolbar casts a shadow only on the details tab; the map tab uses elevation 0.
            AppSettings.setElevation(startToolbar, 21);
            setWidgetsVisible(true, userAction);

            onDetailsTabShown();

            // In preview mode, the edit button stays hidden on the details tab.
            if (editFab != null && editFab.getVisibility() == View.INVISIBLE && fragmentMode != OoiFragmentMode.PREVIEW) {
                editFab.setVisibility(View.VISIBLE);
            }

            swipeRefreshLayout.setEnabled(true);

            // Leaving the map tab collapses an expanded elevation profile.
            if (ooiElevationProfile.isExpanded()) {
                ooiElevationProfile.setExpanded(false);
            }

            updateMenuVisibility();
        }

        updateTabUi();
    }

    @Override
    public String getDefaultTag() {
        return "item_details";
    }

    /**
     * For a challenge the repository knows, the next sync is forced to update it. After pausing
     * the loaders, each related child fragment that is present is asked to refresh.
     */
    public void refreshAllContent() {
        if (detailedOoi != null && detailedOoi.getType() == OoiType.CHALLENGE) {
            ChallengesRepository challenges = RepositoryManager.instance(requireContext()).getChallenges();
            if (challenges.hasId(detailedOoi.getId())) {
                challenges.forceUpdateOnNextSync(detailedOoi.getId());
            }
        }

        detailViewModel.pauseLoaders();

        FeedFragment fragment = (FeedFragment) getChildFragmentManager()
                .findFragmentByTag("feed_fragment");
        if (fragment != null) {
            fragment.refresh();
        }

        QuestionsPreviewFragment questionsPreviewFragment = (QuestionsPreviewFragment) getChildFragmentManager()
                .findFragmentByTag("related_content_questions_fragment");
        if (questionsPreviewFragment != null) {
            questionsPreviewFragment.refreshComments();
        }

        ReviewsPreviewFragment reviewsPreviewFragment = (ReviewsPreviewFragment) getChildFragmentManager()
                .findFragmentByTag("related_content_reviews_fragment");
        if (reviewsPreviewFragment != null) {
            reviewsPreviewFragment.refresh();
        }

        OoiPostsFragment communityPostsFragment = (OoiPostsFragment) getChildFragmentManager()
                .findFragmentByTag("related_content_comments_fragment");
        if (communityPostsFragment != null) {
            communityPostsFragment.refreshPosts();
        }

        CommunityImagesFragment communityMediaFragment = (CommunityImagesFragment) getChildFragmentManager()
                .findFragmentByTag("related_content_community_images_fragment");
        if (communityMediaFragment != null) {
            communityMediaFragment.refresh();
        }

        ChallengeFragment challengeFragment = (ChallengeFragment) getChildFragmentManager()
                .findFragmentByTag("challenge_leaderboard_fragment");
        if (challengeFragment != null) {
            challengeFragment.refresh();
        }
    }

    /**
     * Publishes the content only when the SET_PUBLIC action is available for it; otherwise the
     * click does nothing.
     */
    private void onSetPublicClick(View view) {
        if (detailedOoi == null) {
            return;
        }

        if (SET_PUBLIC.isAvailableFor(getContext(), detailedOoi)) {
            onVerboseAction(SET_PUBLIC);
        }
    }

    /**
     * Shows the busy state again and pauses the loaders.
     */
    private void onReloadClick(View view) {
        loadingStateView.setState(LoadingStateView.State.BUSY);

        detailViewModel.pauseLoaders();
    }

    private boolean onScrollTouch(View view, MotionEvent motionEvent) {
        dismissSnackbar();
        return false;
    }

    /**
     * Does nothing without a zoom target, or after the state is saved or the fragment is detached.
     * After the first zoom, only forceRepeat zooms again. For example, a recenter click forces the
     * zoom, while a second onChanged does not.
     */
    public final void requestMapInteraction(final boolean forceRepeat) {
        if (isDetached() || isStateSaved() || mapBoundingBox == null) {
            return;
        }

        // If the fragment is not fresh, do not zoom again unless forced to
        if (hasInitialZoom && !forceRepeat) {
            return;
        }

        // The flag is set before the map interaction runs, so calls that follow before the zoom
        // happens do not queue a second zoom.
        hasInitialZoom = true;
        withMapInteraction(this::onMapInteraction);
    }

    public final void requestMapInteractionIfNeeded() {
        requestMapInteraction(false);
    }

    private void onRecenterClick(View view) {
        requestMapInteraction(true);
    }

    /**
     * Shows the recenter card when the camera is far from the content. That means a zoom two or
     * more levels away from the level that fits the content, or a visible area that holds too
     * little of the content.
     */
    private void onCameraIdle(MapBoxFragment.MapInteraction mapInteraction) {

        if (recenterCard != null && mapBoundingBox != null) {

            CameraPosition position = mapInteraction.cameraFor(mapBoundingBox);
            // No decision is made when the map cannot compute a camera or report its visible box.
            if (position == null) {
                return;
            }

            BoundingBox b = mapInteraction.getBoundingBox();
            if (b == null) {
                return;
            }

            // Boxes that do not overlap count as an intersection area of 0.
            BoundingBox intersection = mapBoundingBox.intersect(b);
            double intersectionArea = intersection != null
                    ? Areas.area(BoundingBoxes.toGeometry(intersection))
                    : 0.0;
            double contentArea = Areas.area(BoundingBoxes.toGeometry(mapBoundingBox));
            double zoomDiff = Math.abs(position.zoom - mapInteraction.getZoom());
            // A box with no span, such as a single point, counts as contained when the visible box
            // contains it. Otherwise the content counts as contained when more than 10% of its
            // area is visible. For example, 8 of 100 area units gives 0.08, so the card appears.
            boolean isContentContained = mapBoundingBox.isEmptySpan()
                    ? b.contains(mapBoundingBox)
                    : !(intersectionArea / contentArea <= 0.1);

            if (zoomDiff >= 2 || (zoomDiff < 2 && !isContentContained)) {
                recenterCard.setVisibility(View.VISIBLE);
            } else {
                recenterCard.setVisibility(View.GONE);
            }

        }
    }

    private void onMapInteraction(MapBoxFragment.MapInteraction mapInteraction) {
        mapInteraction.zoomTo(mapBoundingBox, true);
    }

    /**
     * Shows weather, page widgets and top partners for the region, then adds its highlights as a
     * horizontal list once. Regions without highlights get no list.
     */
    @Override
    public void handle(Region region) {
        setTitleFor(region);

        showWeatherPreview(region);
        showPageWidgets(region.getContentElements());

        showTopPartnerRecommendation(region);

        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        List<String> highlights = CollectionUtils.asIdList(region.getHighlights());
        if (!highlights.isEmpty()) {
            if (getChildFragmentManager().findFragmentByTag("highlights_snippets_fragment") == null) {
                if (!FragmentStateKt.isFragmentUsable(this)) {
                    return;
                }

                ChallengeListBuilder highlightsLayer = ChallengeListBuilder.builder()
                        .title(getString(R.string.highlights))
                        .titleVisible(true)
                        .padded(true)
                        .moreVisible(true)
                        .list(SnippetListFragment.newBuilder()
                                .setMode(5)
                                .setSnippetIdList(highlights, highlights.size())
                                .setSwipeToRefresh(false)
                                .setOrientation(0))
                        .build();

                getChildFragmentManager().beginTransaction()
                        .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.page_widget_lower_fragment_container,
                                highlightsLayer, "highlights_snippets_fragment")
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Besides the community sections, this puts the track's images and waypoints on the map as
     * extra items, and sets up the edit button for owners or for DMS users with update permission.
     */
    @Override
    public void handle(Track track) {
        setTitleFor(track);
        showQuestions(track);
        showReviews(track);
        showCommunityImages(track);
        showWeatherPreview(track);
        showChallengeBadges(track);
        showTopPartnerRecommendation(track);

        // A LinkedHashMap keeps insertion order: images first, then waypoints.
        Map myMapItems = new LinkedHashMap<>();

        List<Image> imageSnippets = detailedOoi.getImages();
        for (OoiSnippet imageSnippet : imageSnippets) {
            myMapItems.put(imageSnippet, MyMapItems.createImageItem(requireContext(), imageSnippet, IconSet.GEOJSON_IMAGE_ICONS));
        }

        List<OoiSnippet> offlineSnippets = OfflineSnippetFactory.fromWaypoints(requireContext(), track.getWaypoints());
        for (OoiSnippet offlineSnippet : offlineSnippets) {
            myMapItems.put(offlineSnippet, MyMapItems.createItem(requireContext(), offlineSnippet));
        }

        if (!myMapItems.isEmpty()) {
            getMapContent().addItems(myMapItems);
        }

        // Preview mode skips the edit button setup.
        if (fragmentMode == OoiFragmentMode.PREVIEW) {
            return;
        }

        // Owners get the full track editor. Non-owners with DMS enabled and update permission get
        // the same editor through the simple-edit listener.
        if (RepositoryManager.instance(getContext()).utils().isOwnedContent(track)) {
            updateEditFabVisibility();
            editFab.setOnClickListener(view -> onEditTrackClick(track, view));
        } else if (getResources().getBoolean(R.bool.dms__enabled)) {
            if (track.getMeta() != null && track.getMeta().getPermissions().contains(Permission.UPDATE)) {
                updateEditFabVisibility();
                editFab.setOnClickListener(view -> onEditTrackSimpleClick(track, view));
            }
        }
    }

    /**
     * Shows weather and the content related to the image, sets up the edit button, and, when the
     * image has a download URL, offers a download button whose enabled state follows the last
     * download.
     */
    @Override
    public void handle(Image image) {
        setTitleFor(image);
        showWeatherPreview(image);

        Fragment existing = getChildFragmentManager().findFragmentByTag("related_content_all_contents_fragment");
        if (existing == null) {
            ChallengeListBuilder allContents = ChallengeListBuilder.builder()
                    .title(getString(R.string.relatedContent))
                    .titleVisible(true)
                    .padded(true)
                    .moreVisible(true)
                    .backgroundColor(de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_e7)
                    .list(SnippetListFragment.newBuilder()
                            .setMode(5)
                            .setOrientation(0)
                            .setBackgroundColor2(de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_e7)
                            .setRelatedQuery(RelatedQuery.builder()
                                    .id(image.getId())
                                    .type(RelatedQuery.Type.ALL_CONTENTS)
                                    .build()))
                    .build();

            getChildFragmentManager().beginTransaction()
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.additional_data_fragment_container,
                            allContents, "related_content_all_contents_fragment")
                    .commitAllowingStateLoss();
        }

        // Ownership is checked only outside preview mode. Otherwise, a DMS update permission also
        // shows the edit button.
        if (fragmentMode != OoiFragmentMode.PREVIEW
                && RepositoryManager.instance(getContext()).utils().isOwnedContent(image)) {
            updateEditFabVisibility();
            editFab.setOnClickListener(view -> onImageEditClick(image, view));
        } else if (getResources().getBoolean(R.bool.dms__enabled)
                && image.getMeta() != null && image.getMeta().getPermissions().contains(Permission.UPDATE)) {
            updateEditFabVisibility();
            editFab.setOnClickListener(view -> onImageShareClick(image, view));
        }

        if (image.getDownloadUrl() != null) {
            // The bottom bar shows only the right button, relabeled for downloading.
            bottomButtonLayout.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.GONE);

            rightButton.setText(getString(R.string.download));
            rightButton.setVisibility(View.VISIBLE);

            final DownloadManager downloadManager = (DownloadManager) requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query q = new DownloadManager.Query();
            // Looks up the last enqueued download by downloadId. The button is enabled only when
            // that download succeeded or failed, so it is disabled while one is pending or
            // running. With no matching row, the enabled state is left as it was.
            q.setFilterById(downloadId);
            Cursor c = downloadManager.query(q);
            try {
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    rightButton.setEnabled(status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED);
                }
            } finally {
                // The cursor is closed even when reading the status throws.
                c.close();
            }

            rightButton.setOnClickListener(view -> onImageDownloadClick(image, downloadManager, view));
        }
    }

    private void onImageEditClick(Image image, View view) {
        getNavigator().openFragment(ImageEditFragment.newInstance(image), null);
    }

    private void onImageShareClick(Image image, View view) {
        getNavigator().openFragment(ImageEditFragment.newInstance(image), null);
    }

    /**
     * Needs a network connection, otherwise only a toast is shown. The button is disabled until
     * downloadReceiver reports completion and the rebind re-enables it.
     */
    private void onImageDownloadClick(Image image, DownloadManager downloadManager, View view) {
        if (ConnectivityUtils.isNetworkAvailable(requireContext())) {
            rightButton.setEnabled(false);
            Uri downloadUri = Uri.parse(image.getDownloadUrl());
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            String packageName = requireContext().getPackageName();
            String timestamp = String.valueOf(System.currentTimeMillis());
            // Without a title, the file name is the package name followed by the current
            // milliseconds, so repeated downloads do not reuse a name.
            String fileName = image.getTitle() != null && !image.getTitle().isEmpty()
                    ? image.getTitle()
                    : packageName + timestamp;

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                    .setTitle(image.getTitle())
                    .setDescription(getString(R.string.preparing_download));

            // The new id replaces the old one, so only the latest download is tracked and saved
            // with the state.
            downloadId = downloadManager.enqueue(request);
            Toast.makeText(requireContext(), getString(R.string.download_in_progress),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(requireContext(), R.string.no_internet_connect,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void handle(Task task) {
        setTitleFor(task);
    }

    @Override
    public void handle(Document document) {
        setTitleFor(document);
    }

    /**
     * Shows the leaderboard, POI goals and, when uploads are allowed, community images. It then
     * sets the sign-up button, hashtag link and participant count from the challenge.
     */
    @Override
    public void handle(Challenge challenge) {
        showChallengeLeaderboard(challenge);
        showChallengePoiGoals(challenge);
        if (challenge.allowUserMediaUpload()) {
            showCommunityImages(challenge);
        }

        // Sign-up is offered only when the user is not a participant, the challenge is not in the
        // local repository, it has not finished, and challenges are enabled.
        if (challenge.getChallengeParticipant() == null
                && !RepositoryManager.instance(requireContext()).getChallenges().hasId(challenge.getId())
                && !challenge.isFinished()
                && getResources().getBoolean(R.bool.challenges__enabled)) {
            rightButton.setText(R.string.challenge_signUp);
            bottomButtonLayout.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this::onChallengeSignUpClick);
        } else {
            // In both cases the bottom bar is hidden, and only the second case also hides the
            // right button.
            if (new ChallengeTextFormatter(requireContext()).isCompleted(challenge)
                    && getResources().getBoolean(R.bool.challenges__enabled)) {
                bottomButtonLayout.setVisibility(View.GONE);
            } else {
                bottomButtonLayout.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
            }
        }

        if (challenge.getHashtag() != null) {
            hashtagText.setVisibility(View.VISIBLE);
            hashtagText.setText(challenge.getHashtag());
            hashtagText.setOnClickListener(view -> onHashtagClick(challenge, view));
        } else {
            hashtagText.setVisibility(View.GONE);
        }

        if (challenge.getParticipantsCount() > 0) {
            participantsText.setVisibility(View.VISIBLE);

            String template = getContext().getString(R.string.challenges_participants);
            // The placeholder in the localized text is replaced by the count. For example, 12
            // participants turn "{participantsCount}" into "12".
            String countText = template.replace("{participantsCount}", Integer.toString(challenge.getParticipantsCount()));
            participantsText.setText(countText);
        } else {
            participantsText.setVisibility(View.GONE);
        }
    }

    /**
     * Lowercases the hashtag, removes every "#" and adds a trailing slash before building the
     * intent. For example, "#SummerRun" becomes "summerrun/".
     */
    private void onHashtagClick(Challenge challenge, View view) {
        startActivity(IntentFactory.createHashtagIntent(challenge.getHashtag().toLowerCase().replace("#", "").concat("/")));
    }

    private void onChallengeSignUpClick(View view) {
        requestLogin();
    }

    /**
     * Requires a login before signing up, and the answer arrives in onChallengeSignUpResult.
     */
    public final void requestLogin() {
        ActionDialogs.requireLogin(this, this::onChallengeSignUpResult);
    }

    /**
     * Without a login the login screen opens. Otherwise challenges that require accepting terms go
     * through the confirmation action and all others sign up directly, each only when that action
     * is available.
     */
    private Unit onChallengeSignUpResult(Boolean result) {

        if (!result) {
            OoiNavigation.showLogin(this);
            return null;
        }

        if (((Challenge) detailedOoi).acceptTermsRequired()) {
            if (REQUEST_CHALLENGE_SIGNUP.isAvailableFor(getContext(), detailedOoi)) {
                onVerboseActionRequested(REQUEST_CHALLENGE_SIGNUP);
            }
        } else {
            if (CHALLENGE_SIGNUP.isAvailableFor(getContext(), detailedOoi)) {
                onVerboseActionRequested(CHALLENGE_SIGNUP);
            }
        }

        return null;
    }

    /**
     * A tour labeled PLAN gets the plan tab title and only the weather preview. Routes get the
     * full set of community sections, related POI and region lists, ads and partners. Both get the
     * elevation profile, map items and edit button setup.
     */
    @Override
    public void handle(Tour tour) {
        boolean isPlan = tour != null && tour.hasLabel(Label.PLAN);

        updateTabTitle(getString(isPlan ? R.string.tour_plan : R.string.route));

        if (!isPlan) {
            showQuestions(tour);
            showReviews(tour);
            showCommunityImages(tour);
            showWeatherPreview(tour);
            showAvalancheReport(tour, tour.getAvalancheRegions());
            showAdsCampaign(tour, R.string.bestTours);
            showTopPartnerRecommendation(tour);

            // Related POIs are added once as a horizontal list. Its results also reach
            // onItemsUpdated, which orders the elevation-profile POIs.
            List<String> ids = CollectionUtils.asIdList(tour.getPois());
            if (!ids.isEmpty() && getChildFragmentManager().findFragmentByTag("related_pois_snippets_fragment") == null
                    && FragmentStateKt.isFragmentUsable(this)) {

                ChallengeListBuilder pageWidgetFragment = ChallengeListBuilder.builder()
                        .title(getString(R.string.nearbyPois))
                        .titleVisible(true)
                        .padded(true)
                        .moreVisible(true)
                        .list(SnippetListFragment.newBuilder()
                                .setMode(5)
                                .setSnippetIdList(ids, ids.size())
                                .setSwipeToRefresh(false)
                                .setOrientation(0))
                        .build();

                getChildFragmentManager().beginTransaction()
                        .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.page_widget_lower_fragment_container,
                                pageWidgetFragment, "related_pois_snippets_fragment")
                        .commitAllowingStateLoss();
            }

            List<String> regionIds = CollectionUtils.asIdList(tour.getRegions());
            // Related regions are shown only when the travel guide flag is on, and they are added
            // once.
            if (getResources().getBoolean(R.bool.travel_guide__enabled) && !regionIds.isEmpty()
                    && getChildFragmentManager().findFragmentByTag("related_regions_snippets_fragment") == null
                    && FragmentStateKt.isFragmentUsable(this)) {

                ChallengeListBuilder pageWidgetFragment = ChallengeListBuilder.builder()
                        .title(getString(R.string.nearbyRegions))
                        .titleVisible(true)
                        .padded(true)
                        .list(SnippetListFragment.newBuilder()
                                .setMode(5)
                                .setSnippetIdList(regionIds, regionIds.size())
                                .setSwipeToRefresh(false)
                                .setOrientation(0))
                        .build();

                final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                // A 30-high spacer separates the region list from the POI list when the tour has
                // POIs.
                if (!ids.isEmpty()) {
                    transaction.add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.page_widget_lower_fragment_container,
                            SpacerFragment.newInstance(Spacing.builder().height(30).build()));
                }

                transaction
                        .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.page_widget_lower_fragment_container,
                                pageWidgetFragment, "related_regions_snippets_fragment")
                        .commitAllowingStateLoss();
            }
        } else {
            showWeatherPreview(tour);
        }

        // This profile is bound on every call, and it sends its actions back through
        // onVerboseActionRequested.
        tourElevationProfile.setData(tour);
        tourElevationProfile.setVisibility(View.VISIBLE);
        tourElevationProfile.setVerboseActionListener(this);

        Map myMapItems = new LinkedHashMap<>();
        // Only gallery images of the tour become map items; other images are skipped.
        if (detailedOoi.getImages().size() > 0) {
            for (Image imageSnippet : detailedOoi.getImages()) {
                if (!imageSnippet.hasRelation(ImageSnippet.Relation.IS_GALLERY)) {
                    continue;
                }

                myMapItems.put(imageSnippet, MyMapItems.createImageItem(requireContext(), imageSnippet, IconSet.GEOJSON_IMAGE_ICONS));
            }
        }

        List<OoiSnippet> offlineSnippets = OfflineSnippetFactory.fromWaypoints(requireContext(), tour.getWaypoints());
        for (OoiSnippet offlineSnippet : offlineSnippets) {
            myMapItems.put(offlineSnippet, MyMapItems.createItem(requireContext(), offlineSnippet));
        }

        if (!myMapItems.isEmpty()) {
            getMapContent().addItems(myMapItems);
        }

        if (fragmentMode == OoiFragmentMode.PREVIEW) {
            return;
        }

        if (RepositoryManager.instance(getContext()).utils().isOwnedContent(tour)) {
            updateEditFabVisibility();
            editFab.setOnClickListener(view -> onEditTourClick(tour, view));
        } else if (getResources().getBoolean(R.bool.dms__enabled)) {
            if (tour.getMeta() != null && tour.getMeta().getPermissions().contains(Permission.UPDATE)) {
                updateEditFabVisibility();
                editFab.setOnClickListener(view -> onEditTourSimpleClick(tour, view));
            }
        }
    }

    /**
     * Adds the community, weather, ads and partner sections. Owners and DMS users with update
     * permission share the same POI editor listener.
     */
    @Override
    public void handle(Poi poi) {
        setTitleFor(poi);
        showQuestions(poi);
        showReviews(poi);
        showCommunityImages(poi);
        showWeatherPreview(poi);
        showAdsCampaign(poi, R.string.mostBeautifulPOIs);
        showTopPartnerRecommendation(poi);

        View.OnClickListener clickListener = view -> onEditPoiClick(poi, view);
        if (RepositoryManager.instance(getContext()).utils().isOwnedContent(poi)) {
            updateEditFabVisibility();
            editFab.setOnClickListener(clickListener);
        } else if (getResources().getBoolean(R.bool.dms__enabled)) {
            if (poi.getMeta() != null && poi.getMeta().getPermissions().contains(Permission.UPDATE)) {
                updateEditFabVisibility();
                editFab.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Unlike the other types, even owners need DMS enabled to get the edit button.
     */
    @Override
    public void handle(Gastronomy gastronomy) {
        setTitleFor(gastronomy);
        showQuestions(gastronomy);
        showReviews(gastronomy);
        showCommunityImages(gastronomy);
        showWeatherPreview(gastronomy);
        showAdsCampaign(gastronomy, R.string.mostBeautifulPOIs);
        showTopPartnerRecommendation(gastronomy);

        View.OnClickListener clickListener = view -> onEditGastronomyClick(gastronomy, view);
        if (getResources().getBoolean(R.bool.dms__enabled)
                && RepositoryManager.instance(getContext()).utils().isOwnedContent(gastronomy)) {
            updateEditFabVisibility();
            editFab.setOnClickListener(clickListener);
        } else if (getResources().getBoolean(R.bool.dms__enabled)) {
            if (gastronomy.getMeta() != null && gastronomy.getMeta().getPermissions().contains(Permission.UPDATE)) {
                updateEditFabVisibility();
                editFab.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Webcams get the same community, weather, ads and partner sections as POIs, but no edit
     * button.
     */
    @Override
    public void handle(Webcam webcam) {
        setTitleFor(webcam);
        showQuestions(webcam);
        showReviews(webcam);
        showCommunityImages(webcam);
        showWeatherPreview(webcam);
        showAdsCampaign(webcam, R.string.mostBeautifulPOIs);
        showTopPartnerRecommendation(webcam);
    }

    /**
     * Huts get community, weather and partner sections, without ads or an edit button.
     */
    @Override
    public void handle(Hut hut) {
        setTitleFor(hut);
        showQuestions(hut);
        showReviews(hut);
        showCommunityImages(hut);
        showWeatherPreview(hut);
        showTopPartnerRecommendation(hut);
    }

    /**
     * Events get community, weather and partner sections, without ads or an edit button.
     */
    @Override
    public void handle(Event event) {
        setTitleFor(event);
        showQuestions(event);
        showReviews(event);
        showCommunityImages(event);
        showWeatherPreview(event);
        showTopPartnerRecommendation(event);
    }

    /**
     * Lodgings get community, weather and partner sections, without ads or an edit button.
     */
    @Override
    public void handle(Lodging lodging) {
        setTitleFor(lodging);
        showQuestions(lodging);
        showReviews(lodging);
        showCommunityImages(lodging);
        showWeatherPreview(lodging);
        showTopPartnerRecommendation(lodging);
    }

    /**
     * Offers get community, weather, ads and partner sections, with their own ads title.
     */
    @Override
    public void handle(Offer offer) {
        setTitleFor(offer);
        showQuestions(offer);
        showReviews(offer);
        showCommunityImages(offer);
        showWeatherPreview(offer);
        showAdsCampaign(offer, R.string.bestOffers);
        showTopPartnerRecommendation(offer);
    }

    /**
     * Stories get questions but no reviews, plus images, ads, their content elements as page
     * widgets, and partners.
     */
    @Override
    public void handle(Story story) {
        setTitleFor(story);
        showQuestions(story);
        showCommunityImages(story);
        showAdsCampaign(story, R.string.mostBeautifulStories);
        showPageWidgets(story.getContentElements());
        showTopPartnerRecommendation(story);
    }

    /**
     * Shows the guide's page contents, then a vertical top-ten list and a single-region card list,
     * each added once.
     */
    @Override
    public void handle(Guide guide) {
        setTitleFor(guide);
        showPageContents(guide.getPageContents());

        // Records whether the top-ten list was added in this call, so the region list gets a
        // 32-high spacer above it only then.
        boolean topTenFragmentAdded = false;
        if (FragmentStateKt.isFragmentUsable(this) && !guide.getTop10().isEmpty()) {
            if (getChildFragmentManager().findFragmentByTag("related_conent_top_10") == null) {
                ChallengeListBuilder listBuilderFragment = ChallengeListBuilder.builder()
                        .title(getString(R.string.highlights))
                        .subtitle("")
                        .padded(true)
                        .titleVisible(false)
                        .list(SnippetListFragment.newBuilder()
                                .setMode(2)
                                .setSnippetIdList(CollectionUtils.asIdList(guide.getTop10()))
                                .setPaging(false)
                                .setSwipeToRefresh(false)
                                .setMaxVisibleItems(10)
                                .setOrientation(1))
                        .build();

                getChildFragmentManager().beginTransaction()
                        .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.additional_data_fragment_container,
                                listBuilderFragment, "related_conent_top_10")
                        .commit();

                topTenFragmentAdded = true;
            }
        }

        if (FragmentStateKt.isFragmentUsable(this) && guide.getGuideRegion() != null) {
            if (getChildFragmentManager().findFragmentByTag("related_regions_snippets_fragment") == null) {

                ChallengeListBuilder listBuilderFragment = ChallengeListBuilder.builder()
                        .title(getString(R.string.region_discover))
                        .titleVisible(false)
                        .padded(true)
                        .backgroundColor(de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_e7)
                        .moreVisible(true)
                        .list(SnippetListFragment.newBuilder()
                                .setMode(9)
                                .setBackgroundColor2(de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_e7)
                                .setRecyclerViewPadding(0, DimensionUtils.dpToPx(requireContext(), 16f),
                                        0, DimensionUtils.dpToPx(requireContext(), 16f))
                                .setSnippetIdList(CollectionUtils.wrap(guide.getGuideRegion().getId()))
                                .setSwipeToRefresh(false)
                                .setOrientation(0))
                        .build();

                final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                if (topTenFragmentAdded) {
                    transaction.add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.additional_data_fragment_container,
                            SpacerFragment.newInstance(Spacing.builder().height(32).build()));
                }

                transaction
                        .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.additional_data_fragment_container,
                                listBuilderFragment, "related_regions_snippets_fragment")
                        .commit();
            }
        }
    }

    /**
     * Custom pages show only their page contents as widgets.
     */
    @Override
    public void handle(CustomPage customPage) {
        setTitleFor(customPage);
        showPageContents(customPage.getPageContents());
    }

    /**
     * Landing pages show only their page contents as widgets.
     */
    @Override
    public void handle(LandingPage landingPage) {
        setTitleFor(landingPage);
        showPageContents(landingPage.getPageContents());
    }

    /**
     * Knowledge pages show only their page contents as widgets, and onChanged binds no ads for
     * them.
     */
    @Override
    public void handle(KnowledgePage knowledgePage) {
        setTitleFor(knowledgePage);
        showPageContents(knowledgePage.getPageContents());
    }

    /**
     * Sets up the edit button outside preview, then adds the basket's item list once. Owners
     * outside preview get an editable list with per-item menus; everyone else gets a fixed list of
     * ids.
     */
    @Override
    public void handle(Basket basket) {
        setTitleFor(basket);

        if (fragmentMode != OoiFragmentMode.PREVIEW) {
            if (RepositoryManager.instance(getContext()).utils().isOwnedContent(basket)) {
                updateEditFabVisibility();
                editFab.setOnClickListener(view -> onEditBasketClick(basket, view));
            } else if (getResources().getBoolean(R.bool.dms__enabled)) {
                if (basket.getMeta() != null && basket.getMeta().getPermissions().contains(Permission.UPDATE)) {
                    updateEditFabVisibility();
                    editFab.setOnClickListener(view -> onEditBasketSimpleClick(basket, view));
                }
            }
        }

        // The list is built only once. Later updates keep the existing fragment.
        if (getChildFragmentManager().findFragmentByTag("basket_items_snippets_fragment") != null) {
            return;
        }

        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        // Preview mode always counts as not owned, so the list there is never editable.
        boolean owned = RepositoryManager.instance(getContext()).utils().isOwnedContent(basket) && fragmentMode != OoiFragmentMode.PREVIEW;

        SnippetListFragment.Builder snippetListBuilder = SnippetListFragment.newBuilder()
                .setPaging(false)
                .setSwipeToRefresh(false)
                .setMaxVisibleItems(25)
                .setEmptyViewConfiguration(EmptyStateBuilder.create()
                        .title(getString(R.string.list_empty_title))
                        .text(getString(R.string.list_empty_text))
                        .build());
        if (!owned) {
            // An empty basket passes -1 instead of 0 as the expected count.
            snippetListBuilder.setSnippetIdList(CollectionUtils.asIdList(basket.getItems()),
                    basket.getItems().size() != 0 ? basket.getItems().size() : -1);

        } else {
            // Owned baskets load their items from the basket's own id, so the list can follow
            // later changes, and get bookmark and delete menus.
            snippetListBuilder.setSnippetIdSource(detailedOoi.getId(), basket.getItems().size() != 0 ? basket.getItems().size() : -1);
            snippetListBuilder.setActionMenus(de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.bookmark_menu,
                    de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.delete_menu);
        }

        ChallengeListBuilder.ListBuilderImpl listBuilder = ChallengeListBuilder.builder()
                .list(snippetListBuilder);

        // Above the 25 visible items, a "show all" label with the plural count is added. For
        // example, 30 items give a label that shows all 30 entries.
        if (basket.getItems().size() > 25) {
            listBuilder.moreText(LocalizedText.create(requireContext(), R.string.show_all_x)
                    .arg(LocalizedText.fromPlural(requireContext(), R.plurals.entry_quantity, basket.getItems().size()).build())
                    .build());
        }

        // Replace rather than add, so the list takes the whole additional data container.
        getChildFragmentManager().beginTransaction()
                .replace(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.additional_data_fragment_container,
                        listBuilder.build(), "basket_items_snippets_fragment")
                .commitAllowingStateLoss();
    }

    /**
     * Ski resorts get community, weather and partner sections.
     */
    @Override
    public void handle(SkiResort skiResort) {
        setTitleFor(skiResort);
        showQuestions(skiResort);
        showReviews(skiResort);
        showCommunityImages(skiResort);
        showWeatherPreview(skiResort);
        showTopPartnerRecommendation(skiResort);
    }

    /**
     * Ski runs get community and weather sections, without partners.
     */
    @Override
    public void handle(SkiRun skiRun) {
        setTitleFor(skiRun);
        showQuestions(skiRun);
        showReviews(skiRun);
        showCommunityImages(skiRun);
        showWeatherPreview(skiRun);
    }

    /**
     * Mountain lifts get community and weather sections, without partners.
     */
    @Override
    public void handle(MountainLift mountainLift) {
        setTitleFor(mountainLift);
        showQuestions(mountainLift);
        showReviews(mountainLift);
        showCommunityImages(mountainLift);
        showWeatherPreview(mountainLift);
    }

    /**
     * Cross-country ski runs get community and weather sections.
     */
    @Override
    public void handle(CrossCountrySkiRun crossCountrySkiRun) {
        setTitleFor(crossCountrySkiRun);
        showQuestions(crossCountrySkiRun);
        showReviews(crossCountrySkiRun);
        showCommunityImages(crossCountrySkiRun);
        showWeatherPreview(crossCountrySkiRun);
    }

    /**
     * Snowshoe tracks get community and weather sections.
     */
    @Override
    public void handle(SnowShoeingTrack snowShoeingTrack) {
        setTitleFor(snowShoeingTrack);
        showQuestions(snowShoeingTrack);
        showReviews(snowShoeingTrack);
        showCommunityImages(snowShoeingTrack);
        showWeatherPreview(snowShoeingTrack);
    }

    /**
     * Sledging tracks get community and weather sections.
     */
    @Override
    public void handle(SledgingTrack sledgingTrack) {
        setTitleFor(sledgingTrack);
        showQuestions(sledgingTrack);
        showReviews(sledgingTrack);
        showCommunityImages(sledgingTrack);
        showWeatherPreview(sledgingTrack);
    }

    /**
     * Winter hiking tracks get community and weather sections.
     */
    @Override
    public void handle(WinterHikingTrack winterHikingTrack) {
        setTitleFor(winterHikingTrack);
        showQuestions(winterHikingTrack);
        showReviews(winterHikingTrack);
        showCommunityImages(winterHikingTrack);
        showWeatherPreview(winterHikingTrack);
    }

    /**
     * Literature only sets the tab title.
     */
    @Override
    public void handle(Literature literature) {
        setTitleFor(literature);
    }

    @Override
    public void handle(AccessibilityReport accessibilityReport) {
        setTitleFor(accessibilityReport);
    }

    @Override
    public void handle(AvalancheReport avalancheReport) {
        setTitleFor(avalancheReport);
    }

    /**
     * Conditions get community, weather and partner sections. Owners and DMS users with update
     * permission share the condition editor listener.
     */
    @Override
    public void handle(Condition condition) {
        setTitleFor(condition);
        showQuestions(condition);
        showReviews(condition);
        showCommunityImages(condition);
        showWeatherPreview(condition);
        showTopPartnerRecommendation(condition);

        View.OnClickListener clickListener = view -> onEditConditionClick(condition, view);
        if (RepositoryManager.instance(getContext()).utils().isOwnedContent(condition)) {
            updateEditFabVisibility();
            editFab.setOnClickListener(clickListener);
        } else if (getResources().getBoolean(R.bool.dms__enabled)) {
            if (condition.getMeta() != null && condition.getMeta().getPermissions().contains(Permission.UPDATE)) {
                updateEditFabVisibility();
                editFab.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * User content normally never gets here, because onChanged swaps it for a profile screen on
     * the first load.
     */
    @Override
    public void handle(User user) {
        setTitleFor(user);
    }

    /**
     * Only organizations with published tours get the feed and the newest-tours list. Both are
     * added once, under their own tags, in one transaction.
     */
    @Override
    public void handle(Organization organization) {
        setTitleFor(organization);
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        if (organization.getStats() != null && organization.getStats().getPublishedToursCount() > 0) {

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            if (getChildFragmentManager().findFragmentByTag("feed_fragment") == null) {
                FeedFragment feedFragment = FeedFragment.newInstance(
                        new FeedOwner(organization.getId(),
                                OoiType.ORGANIZATION),
                        true, FeedFragment.defaultOptions(), false);
                transaction
                        .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.latest_tours_container, feedFragment, "feed_fragment");
                // A divider spacer with a 16 start margin and 80 end margin follows the feed.
                transaction.add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.latest_tours_container,
                        SpacerFragment.newInstance(
                                Spacing.builder()
                                        .height(32)
                                        .divider(true)
                                        .marginStart(16)
                                        .marginTop(0)
                                        .marginEnd(80)
                                        .build()));
            }

            if (getChildFragmentManager().findFragmentByTag("latest_tours") == null) {
                transaction.add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.latest_tours_container,
                        SpacerFragment.newInstance(Spacing.builder().height(32).build()));

                // The newest-tours list queries tours by this organization's id, between a plain
                // spacer and a divider.
                transaction
                        .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.latest_tours_container,
                                ChallengeListBuilder.builder()
                                        .title(getString(R.string.newestTours))
                                        .titleVisible(true)
                                        .padded(true)
                                        .list(SnippetListFragment.newBuilder()
                                                .setContentQuery(ToursContentQuery.builder().organizationId(organization.getId())
                                                        .build())
                                                .setMode(5).setSwipeToRefresh(false).setOrientation(0))
                                        .build(), "latest_tours");

                transaction.add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.latest_tours_container,
                        SpacerFragment.newInstance(
                                Spacing.builder()
                                        .height(32)
                                        .divider(true)
                                        .marginStart(16)
                                        .marginTop(0)
                                        .marginEnd(80)
                                        .build()));
            }

            // The transaction is committed only when something was added, so a reload with both
            // fragments present commits nothing.
            if (!transaction.isEmpty()) {
                transaction.commitAllowingStateLoss();
            }

            if (getView() != null
                    && getView().findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.latest_tours_container) != null) {
                getView().findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.latest_tours_container)
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Facilities get an edit button only with DMS enabled and outside preview. Owners and users
     * with update permission open the same editor.
     */
    @Override
    public void handle(Facility facility) {
        setTitleFor(facility);

        if (!getResources().getBoolean(R.bool.dms__enabled) || fragmentMode == OoiFragmentMode.PREVIEW) {
            return;
        }

        if (RepositoryManager.instance(getContext()).utils().isOwnedContent(facility)) {
            updateEditFabVisibility();
            editFab.setOnClickListener(view -> onEditFacilityClick(facility, view));
        } else if (facility.getMeta() != null && facility.getMeta().getPermissions().contains(Permission.UPDATE)) {
            updateEditFabVisibility();
            editFab.setOnClickListener(view -> onEditFacilitySimpleClick(facility, view));
        }
    }

    /**
     * Comments are not shown on their own. This screen closes and the commented content opens
     * instead, with a forced refresh.
     */
    @Override
    public void handle(Comment comment) {
        close();

        RelatedOoi relatedOoi = comment.getFor();
        if (relatedOoi != null) {
            final String relatedOoiId = relatedOoi.getId();
            final String relatedOoiTitle = relatedOoi.getTitle();
            final OoiType relatedOoiType = relatedOoi.getType();

            OoiAction action = null;

            Set<Label> labels = comment.getLabels();
            // A review without images opens the reviews, a question or answer opens the questions,
            // and any other comment opens the content without a start action.
            if (labels != null && labels.contains(Label.REVIEW)
                    && (comment.getImages() == null || comment.getImages().isEmpty())) {

                action = OPEN_REVIEWS;
            } else if (labels != null && (labels.contains(Label.QUESTION) || labels.contains(Label.ANSWER))) {

                action = OPEN_QUESTIONS;
            }

            OoiDetailFragment newFragment =
                    newInstanceWithOptions(relatedOoiId, relatedOoiTitle, relatedOoiType, null,
                            null, action, true);

            getNavigator().openFragment(newFragment, null);
        }
    }

    /**
     * Shows comments when allowed and the category and region chips. Outside preview, the bottom
     * buttons follow the first matching state: invitation, open join, join request, pending
     * request, or none.
     */
    @Override
    public void handle(SocialGroup socialGroup) {
        setTitleFor(socialGroup);
        if (SocialGroupPermissions.canSeeComments(socialGroup, getContext())) {
            showComments(socialGroup);
        }
        showCategoryChips(socialGroup);

        if (fragmentMode != OoiFragmentMode.PREVIEW) {

            if (SocialGroupPermissions.canEdit(socialGroup, getContext())) {
                updateEditFabVisibility();
                editFab.setOnClickListener(view -> onEditSocialGroupClick(socialGroup, view));
            }

            bottomButtonLayout.setVisibility(View.VISIBLE);

            if (OoiAction.ACCEPT_SOCIAL_GROUP_INVITATION.isAvailableFor(getContext(), socialGroup)) {
                rightButton.setText(R.string.socialGroup_accept);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this::onAcceptSocialGroupClick);

                leftButton.setText(R.string.socialGroup_rejectInvitation);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(this::onRejectSocialGroupClick);
            } else if (OoiAction.JOIN_SOCIAL_GROUP.isAvailableFor(getContext(), socialGroup)) {
                rightButton.setText(R.string.socialGroups_join);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this::onJoinSocialGroupClick);

                leftButton.setVisibility(View.GONE);
            } else if (OoiAction.REQUEST_SOCIAL_GROUP_JOIN.isAvailableFor(getContext(), socialGroup)) {
                rightButton.setText(R.string.socialGroup_request);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this::onRequestSocialGroupJoinClick);

                leftButton.setVisibility(View.GONE);
            } else if (SocialGroupPermissions.hasPendingRequest(socialGroup, getContext())
                    && !SocialGroupPermissions.isMember(socialGroup, getContext())) {

                leftButton.setText(R.string.socialGroup_participationState_pendingRequest_short);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setEnabled(false);

                rightButton.setVisibility(View.GONE);
            } else {
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
            }
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * The bottom bar is hidden right away, without waiting for the action's result.
     */
    private void onAcceptSocialGroupClick(View view) {
        onVerboseAction(ACCEPT_SOCIAL_GROUP_INVITATION);
        bottomButtonLayout.setVisibility(View.GONE);
    }

    private void onRequestSocialGroupJoinClick(View view) {
        onVerboseAction(REQUEST_SOCIAL_GROUP_JOIN);
    }

    /**
     * Rejecting closes the screen after the action has been started.
     */
    private void onRejectSocialGroupClick(View view) {
        onVerboseAction(REJECT_SOCIAL_GROUP_INVITATION);
        close();
    }

    private void onJoinSocialGroupClick(View view) {
        onVerboseAction(JOIN_SOCIAL_GROUP);
        bottomButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Shows participants, questions and images. Outside preview, the buttons follow the same state
     * order as social groups, with team-activity texts.
     */
    @Override
    public void handle(TeamActivity teamActivity) {
        setTitleFor(teamActivity);

        showParticipants(teamActivity);
        showQuestions(teamActivity);
        showCommunityImages(teamActivity);

        if (fragmentMode != OoiFragmentMode.PREVIEW) {

            bottomButtonLayout.setVisibility(View.VISIBLE);

            if (OoiAction.ACCEPT_TEAM_ACTIVITY_INVITATION.isAvailableFor(getContext(), teamActivity)) {
                rightButton.setText(R.string.teamActivity_setParticipationState_accept);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this::onAcceptTeamActivityClick);

                leftButton.setText(R.string.teamActivity_setParticipationState_reject);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(this::onRejectTeamActivityClick);
            } else if (OoiAction.JOIN_TEAM_ACTIVITY.isAvailableFor(getContext(), teamActivity)) {
                rightButton.setText(R.string.teamActivity_button_participate);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this::onJoinTeamActivityClick);

                leftButton.setVisibility(View.GONE);
            } else if (OoiAction.REQUEST_TEAM_ACTIVITY_JOIN.isAvailableFor(getContext(), teamActivity)) {
                rightButton.setText(R.string.teamActivity_button_participate);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this::onRequestTeamActivityJoinClick);

                leftButton.setVisibility(View.GONE);
            } else if (TeamActivityPermissions.hasRequestedJoin(teamActivity, getContext())
                    && !TeamActivityPermissions.isParticipant(teamActivity, getContext())) {

                leftButton.setText(R.string.socialGroup_participationState_pendingRequest_short);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setEnabled(false);

                rightButton.setVisibility(View.GONE);
            } else {
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
            }

        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Accepting hides the bottom bar right away, without waiting for the action's result.
     */
    private void onAcceptTeamActivityClick(View view) {
        onVerboseAction(ACCEPT_TEAM_ACTIVITY_INVITATION);
        bottomButtonLayout.setVisibility(View.GONE);
    }

    private void onRequestTeamActivityJoinClick(View view) {
        onVerboseAction(REQUEST_TEAM_ACTIVITY_JOIN);
    }

    /**
     * Rejecting closes the screen after the action has been started.
     */
    private void onRejectTeamActivityClick(View view) {
        onVerboseAction(REJECT_TEAM_ACTIVITY_INVITATION);
        close();
    }

    private void onJoinTeamActivityClick(View view) {
        onVerboseAction(JOIN_TEAM_ACTIVITY);
        bottomButtonLayout.setVisibility(View.GONE);
    }

    /**
     * Renames the first tab, which is the details tab. A null title falls back to the tab resource
     * from the arguments when it is positive, otherwise to the generic details title.
     */
    public final void updateTabTitle(String title) {
        final TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab == null) {
            return;
        }

        if (title != null) {
            tab.setText(title);
        } else if (getArguments() != null && getArguments().containsKey(ARG_DETAILS_TAB_RES_ID)
                && getArguments().getInt(ARG_DETAILS_TAB_RES_ID) > 0) {

            tab.setText(getArguments().getInt(ARG_DETAILS_TAB_RES_ID));
        } else {
            tab.setText(getString(R.string.details));
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, which the map tab listener looks for when it restores the
     * button.
     */
    public final void updateEditFabVisibility() {
        if (getTabController().isSelected(NAV_DETAILS_TAG)) {
            editFab.setVisibility(View.VISIBLE);
        } else {
            editFab.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Content with a point, and baskets, keep the map, except accessibility reports. Content
     * without a point, and accessibility reports, select the details tab, hide the map and the
     * tabs, and refresh the speed dial. The check runs from the arguments and again once content
     * loads.
     */
    public final void ensureItemDetailsVisible(OoiSnippet ooiSnippet) {
        if (ooiSnippet.getPoint() != null || ooiSnippet.getType() == OoiType.BASKET) {
            if (ooiSnippet.getType() == OoiType.ACCESSIBILITY_REPORT) {
                if (getTabController() != null) {
                    if (!getTabController().isSelected(NAV_DETAILS_TAG)) {
                        getTabController().select(NAV_DETAILS_TAG, true);
                        updateTabUi();
                    }
                    hideMap();
                    getTabController().hide();
                    getSpeedDialUpdater().update();
                }
            }
        } else {
            // The no-point branch returns when there is no tab controller, while the
            // accessibility-report branch only skips its work.
            if (getTabController() == null) {
                return;
            }

            if (!getTabController().isSelected(NAV_DETAILS_TAG)) {
                getTabController().select(NAV_DETAILS_TAG, true);
                updateTabUi();
            }
            hideMap();
            getTabController().hide();
            getSpeedDialUpdater().update();
        }
    }

    /**
     * With a stored snippet, the title, header images and snippet widgets are bound from it.
     * Otherwise only the title, and the header when both id and type are known, come from the
     * plain arguments.
     */
    public final void applyArguments() {
        if (getArguments() == null) {
            return;
        }

        final GlideRequests glide = OAGlide.with(this);

        final OoiSnippet arguments = BundleUtils.getOoiSnippet(getArguments(), ARG_OOI_SNIPPET);
        if (arguments != null) {
            ensureItemDetailsVisible(arguments);

            final String title = OoiTitles.getToolbarTitle(getContext(), arguments);
            setToolbarTitle(!StringUtils.hasText(title) ? getString(OoiTitles.getTypeTitleRes(arguments)) : title);

            // The client change timestamp goes to the header views together with the id, type,
            // image and point; it is null when the meta or timestamp is missing.
            final String changedByClientAt = (arguments.getMeta() != null
                    && arguments.getMeta().getTimestamp() != null) ?
                    arguments.getMeta().getTimestamp().getChangedByClientAt() : null;

            final String imageId = arguments.getPrimaryImage() != null
                    ? arguments.getPrimaryImage().getId() : null;

            for (OoiHeaderView view : headerViews) {
                view.bind(glide,
                        arguments.getId(),
                        changedByClientAt,
                        arguments.getType(),
                        imageId,
                        arguments.getPoint());
            }

            for (SnippetBinder v : detailWidgets) {
                v.bindSnippet(getContentConfig(), glide, imageConfig, arguments);
            }
        } else {
            final String id = getArguments().getString(ARG_OOI_ID);
            final String title = getArguments().getString(ARG_OOI_TITLE);
            if (id != null && title != null) {
                // The title is set only when both id and title were stored.
                setToolbarTitle(OoiTitles.getToolbarTitle(getContext(), id, title));
            }

            final String imageId = getArguments().getString(ARG_IMAGE_ID);

            final OoiType type = (OoiType) getArguments().getSerializable(ARG_OOI_TYPE);
            if (id != null && type != null) {
                for (OoiHeaderView view : headerViews) {
                    view.bind(glide, id, null, type, imageId, null);
                }
            }
        }
    }

    /**
     * Fades or switches the scroll content, footer, bottom buttons and content module together.
     */
    public final void setWidgetsVisible(final boolean visible, final boolean animated) {

        final View[] views = new View[]{scrollContainer, footerView, bottomButtonLayout, contentModuleContainer};

        for (final View v : views) {

            // Stops a running fade first, so the end listener of an earlier fade-out cannot hide a
            // view that is now being shown.
            v.animate().cancel();

            if (visible) {
                v.setVisibility(View.VISIBLE);

                if (animated) {
                    v.animate()
                            .alpha(1.0f)
                            .setListener(null)
                            .start();
                } else {
                    v.setAlpha(1.0f);
                }

            } else {
                if (animated) {
                    v.animate()
                            .alpha(0.0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // The view becomes GONE only after it has faded out
                                    // completely.
                                    v.setVisibility(View.GONE);
                                }
                            })
                            .start();
                } else {
                    v.setAlpha(0.0f);
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void setTitleFor(OoiSnippet ooiSnippet) {
        // A null snippet gives the generic details title.
        updateTabTitle(getString(ooiSnippet != null ? OoiTitles.getTypeTitleRes(ooiSnippet) : R.string.details));
    }

    /**
     * Sets the share and report items from the loaded content, then hides leading verbose actions.
     */
    public final void updateMenuVisibility() {
        if (startToolbar == null) {
            return;
        }

        // True only on the map tab, outside split screen and outside preview.
        boolean hiddenDefault = !getTabController().isSelected(NAV_DETAILS_TAG) && !isSplitScreen()
                && fragmentMode != OoiFragmentMode.PREVIEW;

        Menu menu = startToolbar.getMenu();

        if (menu == null) {
            return;
        }

        MenuItem menuItem = menu.findItem(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.share);
        if (menuItem != null) {
            menuItem.setVisible(detailedOoi != null
                    && RepositoryManager.instance(getContext()).utils().isShareable(detailedOoi));
        }

        menuItem = menu.findItem(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.item_ugc_report);
        if (menuItem != null) {
            // Reporting is offered only for reportable content that the user does not own.
            menuItem.setVisible(detailedOoi != null
                    && !OoiAction.isOwnedContent2(requireContext(), detailedOoi)
                    && OoiAction.isReportable(detailedOoi));
        }

        // The whole group is made visible again first, so hiding does not add up across calls.
        menu.setGroupVisible(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.ooi_verbose_group, true);

        // Hide up to this many visible verbose actions from the toolbar
        int searchValue = hiddenDefault ? 0 : 4;
        int resultValue = 0;

        for (int i = 0; i < menu.size(); i++) {

            MenuItem item = menu.getItem(i);
            if (item.getGroupId() != de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.ooi_verbose_group) {
                continue;
            }

            if (!item.isVisible()) {
                continue;
            }

            if (resultValue >= searchValue) {
                break;
            }

            item.setVisible(false);
            resultValue++;
        }
    }

    /**
     * Owners and users with update permission open the same editor for the loaded content's id.
     */
    private void onEditTourClick(Tour tour, View view) {
        AnalyticsFacade.trackButton("edit", tour.getType());
        getNavigator().openFragment(MidaLorModuleFragment.forTour(detailedOoi.getId(),
                false), null);
    }

    private void onEditTourSimpleClick(Tour tour, View view) {
        AnalyticsFacade.trackButton("edit", tour.getType());
        getNavigator().openFragment(MidaLorModuleFragment.forTour(detailedOoi.getId(),
                false), null);
    }

    /**
     * Both track edit paths open the track editor with the EDIT_TRACK origin.
     */
    private void onEditTrackClick(Track track, View view) {
        AnalyticsFacade.trackButton("edit", track.getType());
        getNavigator().openFragment(EditTrackModuleFragment.newInstance(detailedOoi.getId(), EditTrackModuleFragment.Origin.EDIT_TRACK), null);
    }

    private void onEditTrackSimpleClick(Track track, View view) {
        AnalyticsFacade.trackButton("edit", track.getType());
        getNavigator().openFragment(EditTrackModuleFragment.newInstance(detailedOoi.getId(), EditTrackModuleFragment.Origin.EDIT_TRACK), null);
    }

    private void onEditPoiClick(Poi poi, View view) {
        AnalyticsFacade.trackButton("edit", poi.getType());
        getNavigator().openFragment(EditPoiModuleFragment.newInstance(poi.getId()), null);
    }

    /**
     * Opens the gastronomy editor without recording a button event.
     */
    private void onEditGastronomyClick(Gastronomy gastronomy, View view) {
        getNavigator().openFragment(GastronomyEditModule.newInstance(gastronomy.getId()), null);
    }

    private void onEditConditionClick(Condition condition, View view) {
        AnalyticsFacade.trackButton("edit", condition.getType());
        getNavigator().openFragment(EditConditionModuleFragment.newInstance(condition.getId(), null), null);
    }

    /**
     * Both basket edit paths open the basket editor for the loaded content.
     */
    private void onEditBasketClick(Basket basket, View view) {
        AnalyticsFacade.trackButton("edit", basket.getType());
        getNavigator().openFragment(BasketEditFragment.create(detailedOoi.getId()), null);
    }

    private void onEditBasketSimpleClick(Basket basket, View view) {
        AnalyticsFacade.trackButton("edit", basket.getType());
        getNavigator().openFragment(BasketEditFragment.create(detailedOoi.getId()), null);
    }

    private void onEditFacilityClick(Facility facility, View view) {
        AnalyticsFacade.trackButton("edit", facility.getType());
        getNavigator().openFragment(EditFacilityModuleFragment.newInstance(detailedOoi.getId()), null);
    }

    private void onEditFacilitySimpleClick(Facility facility, View view) {
        AnalyticsFacade.trackButton("edit", facility.getType());
        getNavigator().openFragment(EditFacilityModuleFragment.newInstance(detailedOoi.getId()), null);
    }

    private void onEditSocialGroupClick(SocialGroup socialGroup, View view) {
        AnalyticsFacade.trackButton("edit", socialGroup.getType());
        getNavigator().openFragment(EditSocialGroupModuleFragment.newInstance(detailedOoi.getId()), null);
    }

    /**
     * Every action gets the current content, possibly null, the shared views for transitions, and
     * the share token from the arguments, or null when none was given.
     */
    @Override
    public void onVerboseAction(OoiAction clickedItem) {
        final String shareToken = getArguments() != null ? getArguments().getString(ARG_OOI_SHARE_TOKEN) : null;
        clickedItem.perform(this, detailedOoi, getSharedElements(), shareToken);
    }

    /**
     * Runs on every child back-stack change, so the recenter card and speed dial follow submodules
     * opening and closing.
     */
    private void refreshMap() {
        getSpeedDialUpdater().update();
    }

    /**
     * An image marker whose id matches one of the content's images opens the gallery at that
     * image. Any other marker goes to the superclass.
     */
    @Override
    public void onSnippetClick(MapFragment mapFragment, OoiSnippet snippet) {

        if (detailedOoi != null) {
            List<Image> imageContents = detailedOoi.getImages();
            if (!imageContents.isEmpty() && snippet.getType() == OoiType.IMAGE) {
                // -1 when no image of the content has the marker's id.
                int index = CollectionUtils.asIdList(imageContents).indexOf(snippet.getId());

                if (index != -1) {
                    getNavigator().openFragment(GalleryFragments.newInstance(detailedOoi.getImages(), index), null);
                    return;
                }
            }
        }

        super.onSnippetClick(mapFragment, snippet);
    }

    /**
     * Collects transition views from every content view that provides them. When two entries have
     * the same transition name, only the first is kept, so "image_0" from two views appears once.
     */
    @Override
    public List<Pair<View, String>> getSharedElements(Object... args) {
        final List<Pair<View, String>> result = new ArrayList<>();

        for (OoiDetailedView view : contentViews) {
            if (!(view instanceof ImageUrls.SharedElementProvider)) {
                continue;
            }

            final List<Pair<View, String>> sharedViews = ((ImageUrls.SharedElementProvider)
                    view).getSharedElements(args);

            if (sharedViews != null) {
                result.addAll(sharedViews);
            }
        }

        // Remove duplicates by transition name
        final ListIterator<Pair<View, String>> iter = result.listIterator();
        final Set<String> set = new HashSet<>();
        while (iter.hasNext()) {
            if (!set.add(iter.next().second)) {
                iter.remove();
            }
        }

        return result;
    }

    /**
     * The app bar is expanded before the superclass handles back. If nothing else handles it, back
     * on the map tab outside split screen returns to the details tab instead of leaving the
     * screen.
     */
    @Override
    public boolean handleBackPress() {
        startAppBar.setExpanded(true, false);
        boolean result = super.handleBackPress();

        if (!result && !isSplitScreen() && getTabController().isSelected(NAV_MAP_TAG)) {
            getTabController().select(NAV_DETAILS_TAG, true);
            updateTabUi();
            return true;
        }

        return result;
    }

    private Unit handleFlightDialogResult(String requestKey, Bundle result) {
        int messageRes = result.getInt("dialog_message", -1);
        int titleRes = result.getInt("dialog_title", -1);
        // A value of -1 marks a missing entry. The dialog is shown when either a title or a
        // message is present. Its tag is handled in onDialogResult, which only dismisses it.
        if (messageRes > -1
                || titleRes > -1) {
            AlertDialogBuilder dialogBuilder = AlertDialogBuilder.builder()
                    .positiveButton(requireContext().getString(R.string.ok));
            if (titleRes > -1) {
                dialogBuilder.title(requireContext().getString(titleRes));
            }
            if (messageRes > -1) {
                dialogBuilder.message(requireContext().getString(messageRes));
            }
            showDialog(dialogBuilder.build(), "3d_flight_creating");
        }

        return Unit.INSTANCE;
    }

    /**
     * Decides what to do after the pro-access check. A refusal outside destination apps opens the
     * upgrade screen. Otherwise the dialog's first value picks a download, with or without images
     * per its checkbox, or a delayed removal with undo.
     */
    @SuppressLint("ClickableViewAccessibility")
    private Unit handleDownloadConfirmation(
            @NonNull AlertDialogBuilder dialog,
            Boolean download) {
        if (getActivity() == null) {
            return null;
        }

        if (!download && !getResources().getBoolean(R.bool.destination_app__enabled)) {

            if (!PaywallAvailability.isAvailable(requireContext())) {
                // Getting here without a paywall is logged as a warning, and nothing else happens.
                Logger2.warn(getClass().getName(), "Users should not have the UI option to download items, please check this!");
                return null;
            }

            AnalyticsFacade.ImpressionType impressionType = AnalyticsFacade.ImpressionType.OFFLINE_DOWNLOAD;
            AnalyticsFacade.trackImpression(impressionType);
            AnalyticsFacade.trackImpressionStart(impressionType);
            OoiNavigation.openBecomePro(this);
        } else {
            // Only "start_download" as the first value starts a download; any other values lead to
            // removal.
            if (dialog.getValues() != null && dialog.getValues()[0].equals("start_download")) {
                onVerboseAction(dialog.isChecked() ? DOWNLOAD : DOWNLOAD_WITHOUT_IMAGES);
            } else {
                dismissSnackbar();

                // The removal runs when the snackbar closes for any reason except a tap on undo,
                // so undo works by simply not removing.
                snackbar = Snackbar.make(scrollContainer, R.string.deleted, Snackbar.LENGTH_LONG)
                        .setAction(R.string.action_undo, OoiDetailFragment::onUndoClick)
                        .addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                if (event != DISMISS_EVENT_ACTION) {
                                    onVerboseAction(REMOVE_DOWNLOAD);
                                }
                            }
                        });

                AppSettings.styleSnackbar(snackbar, R.color.oa_white, R.color.oa_white);
                snackbar.show();
                scrollContainer.setOnTouchListener(this::onDeleteTouch);
            }
        }

        return null;
    }

    /**
     * Empty on purpose: tapping the action dismisses the snackbar with DISMISS_EVENT_ACTION, which
     * is enough to skip the removal.
     */
    public static void onUndoClick(View view) {
    }

    private boolean onDeleteTouch(View view, MotionEvent event) {
        dismissSnackbar();
        return false;
    }

    /**
     * Rebinds the footer when a download succeeds, is cancelled or fails, and once on progress,
     * each only with loaded content and download results.
     */
    public final DownloadProgressReceiver createDownloadListener() {
        return new DownloadProgressReceiver() {
            // Belongs to this one listener instance, which onCreate creates once per fragment, so
            // the progress rebind happens once per fragment instance.
            public boolean hasRefreshed = false;

            @Override
            public void onDownloadSuccess(@NonNull DownloadState downloadState) {
                if (detailedOoi != null && downloadState.getResults() != null) {
                    // Reload footer
                    footerView.bind(getContentConfig(), OAGlide.with(OoiDetailFragment.this), imageConfig, detailedOoi);
                }
            }

            @Override
            public void onDownloadCancel(@NonNull DownloadState downloadState) {
                if (detailedOoi != null && downloadState.getResults() != null) {
                    // Reload footer
                    footerView.bind(getContentConfig(), OAGlide.with(OoiDetailFragment.this), imageConfig, detailedOoi);
                }
            }

            @Override
            public void onDownloadFail(@NonNull DownloadState downloadState) {
                if (detailedOoi != null && downloadState.getResults() != null) {
                    // Reload footer
                    footerView.bind(getContentConfig(), OAGlide.with(OoiDetailFragment.this), imageConfig, detailedOoi);
                }
            }

            @Override
            public void onDownloadProgress(@NonNull DownloadState downloadState) {
                if (!hasRefreshed && detailedOoi != null && downloadState.getResults() != null) {
                    // Reload footer once
                    footerView.bind(getContentConfig(), OAGlide.with(OoiDetailFragment.this), imageConfig, detailedOoi);
                    hasRefreshed = true;
                }
            }

        };
    }

    private void onBasketListClick(BasketSnippet snippet, View view) {
        OoiNavigation.openSnippetDetail(this, snippet, null);
    }

    /**
     * Image taps from the slider go to ImageSliderFragment's shared click handling.
     */
    @Override
    public void onChallengeActionSelected(final ImageSliderFragment fragment, List<? extends Image> images, final Image image) {
        ImageSliderFragment.handleImageClick(this, fragment, images, image);
    }

    /**
     * The "more" link of any wrapped list opens that list on its own screen.
     */
    @Override
    public void onShowMore(ChallengeListBuilder fragment) {
        OoiNavigation.openList(this, fragment);
    }

    /**
     * Author taps in the embedded leaderboard open the author.
     */
    @Override
    public void onParticipantAuthorSelected(ChallengeFragment fragment, ChallengeParticipant participant, Author author) {
        OoiNavigation.showAuthor(this, author);
    }

    /**
     * Requests from the elevation profile and other child views are performed like direct actions.
     */
    @Override
    public void onVerboseActionRequested(OoiAction action) {
        onVerboseAction(action);
    }

    /**
     * SHOW and HIDE only rebuild the menu. BUSY, SUCCESS and FAIL replace the snackbar, dismiss it
     * on the next scroll touch, and rebuild the menu.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void onPublishStateChanged(OoiDetailViewModel2.ViewState state) {
        if (detailedOoi == null) {
            return;
        }

        // SHOW and HIDE only control whether the menu item exists. They produce no snackbar and
        // only rebuild the menu.
        if (state == OoiDetailViewModel2.ViewState.SHOW || state == OoiDetailViewModel2.ViewState.HIDE) {
            updateMenu(detailedOoi);
            return;
        }

        dismissSnackbar();

        if (state == OoiDetailViewModel2.ViewState.BUSY) {
            snackbar = AppSettings.makeSnackbar(requireContext(), scrollContainer,
                    getString(com.zendelix.wearcommunication.R.string.pleaseWait), true, Snackbar.LENGTH_LONG);
        } else if (state == OoiDetailViewModel2.ViewState.SUCCESS) {
            snackbar = Snackbar.make(scrollContainer, getString(R.string.connectedAccounts_sentToGarminSuccess), Snackbar.LENGTH_LONG);
            // Success and failure set the state to HIDE. This observer then receives HIDE and
            // rebuilds the menu without the send item.
            detailViewModel.getViewState().setValue(OoiDetailViewModel2.ViewState.HIDE);
        } else if (state == OoiDetailViewModel2.ViewState.FAIL) {
            snackbar = Snackbar.make(scrollContainer, getString(R.string.error_unknown), Snackbar.LENGTH_LONG);
            detailViewModel.getViewState().setValue(OoiDetailViewModel2.ViewState.HIDE);
        }

        AppSettings.styleSnackbar(snackbar, R.color.oa_white, R.color.oa_white);
        snackbar.show();

        scrollContainer.setOnTouchListener(this::onScrollTouch);

        updateMenu(detailedOoi);
    }

    /**
     * PREVIEW hides the footer and edit button and limits the bottom buttons, and every other use
     * of the screen is DEFAULT.
     */
    public enum OoiFragmentMode {
        DEFAULT,
        PREVIEW
    }
}
