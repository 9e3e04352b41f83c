/*
 * Turns incoming intents, push click actions and deep-link URIs into navigation calls on the
 * fragment action handler. It also offers static helpers that parse bundles and URL fragments into
 * filters, camera positions and locations. handleIntent is the entry point: it checks the intent
 * action, and for view intents dispatches on the URI scheme, then on the host for app-scheme links
 * or on the path for https links from the associated site. Many branches post a private open
 * method to the main looper, which then reads the current fragment when it runs and lets that
 * fragment handle the request, selects or navigates to an existing entry, or opens a new fragment.
 * The static bundle helpers read the keys that openFilterSearch and bundleFromIntent write, so
 * those key names must stay in step.
 */
package deeplink;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import userpicker.UserPickerFragment;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.zendelix.navigation.R;
import com.zendelix.sdk.CommunityResultCompat;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.avalanchereport.AvalancheReportQuery;
import com.zendelix.sdk.api.filter.FilterQueryX;
import com.zendelix.sdk.api.project.ProjectBasketsQuery;
import com.zendelix.sdk.modules.ProjectModuleX;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon;
import com.zendelix.sdk.objects.buddybeacon.BuddyBeaconMessage;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.search.SearchType;
import com.zendelix.showcase.IntentFactory;
import com.zendelix.showcase.buddybeacon.BuddyBeaconFollower;
import com.zendelix.showcase.framework.AppFragment;
import com.zendelix.showcase.framework.BaseFragment;
import com.zendelix.showcase.map.MapBoxFragment;
import com.zendelix.showcase.map.MapFragment;
import com.zendelix.showcase.modules.ChangePasswordFragment;
import com.zendelix.showcase.modules.CommunityFragment;
import com.zendelix.showcase.modules.ContentListFragmentFactory;
import com.zendelix.showcase.modules.MapSearchFragment;
import com.zendelix.showcase.modules.ModuleFactory;
import com.zendelix.showcase.modules.MyChallengesFragment;
import com.zendelix.showcase.modules.OfflineMapsFragment;
import com.zendelix.showcase.modules.OoiDetailFragment;
import com.zendelix.showcase.modules.ProBenefitsFragment;
import com.zendelix.showcase.modules.SubclassedFragment;
import com.zendelix.showcase.modules.TrackRecorderFragment;
import com.zendelix.showcase.modules.UserProfileFragment;
import com.zendelix.showcase.modules.WebLoginFragment;
import com.zendelix.showcase.offline.MapDownloadTask;
import com.zendelix.showcase.settings.SubscriptionFragment;
import com.zendelix.showcase.settings.SettingsFragment;

import app.comments.ui.DialogConfig;

import app.detail.MapContentLiveData;

import dialogs.ActionDialogs;

import app.ui.DiscoverTabsFragment;

import foryou.ForYouFragment;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.text.StringsKt;

import app.navigation.LoginSource;
import app.navigation.OoiNavigation;

import app.offline.SaveOfflineDialogFragment;

import geo.ProjectRegion;

import app.list.decor.SnippetListFragment;

import util.ResourceLookup;
import util.SnippetConverter;

import layers.InteractionFragment;

import logging.Logger2;

/**
 * This class deals with converting an intent received with whatever action
 * into an action on the {@link BaseFragment.FragmentActionHandler}.
 */
public class DeepLinkRouter {

    /**
     * Receives every navigation request; most branches first try to reuse an existing entry
     * through navigateToLoginSource or selectLoginSource and open a new fragment only when that
     * returns false.
     */
    public final BaseFragment.FragmentActionHandler actionHandler;
    /**
     * Used only to capture the current map interaction when an https link ends in a listing path,
     * so the created map list can start from that interaction's camera.
     */
    public final AppFragment.InteractionListener interactionListener;

    /**
     * Both collaborators are required, and the router keeps no other state, so one instance can
     * route any number of intents in turn.
     */
    public DeepLinkRouter(@NonNull BaseFragment.FragmentActionHandler actionHandler,
                          @NonNull AppFragment.InteractionListener interactionListener) {
        this.actionHandler = actionHandler;
        this.interactionListener = interactionListener;
    }

    /**
     * Runs as the async callback of the last-locations fetch. Only the first message is used, and
     * a null or empty list shows nothing at all.
     */
    private void showBuddyBeacon(String id, AppCompatActivity activity, AppFragment fragment, CommunityResultCompat<List<BuddyBeaconMessage>> result) {
        List<BuddyBeaconMessage> buddyBeaconMessages = result.getData();
        if (buddyBeaconMessages != null && !buddyBeaconMessages.isEmpty()) {
            BuddyBeaconMessage buddyBeaconMessage = buddyBeaconMessages.get(0);
            OoiSnippet ooi = SnippetConverter.fromBuddyBeacon(BuddyBeacon.builder().message(buddyBeaconMessage).id(id).build());
            // The buddy beacon map content is switched on before the region check, so it stays on
            // even when only the toast is shown.
            MapContentLiveData.Companion.getInstance(activity.getApplication()).setBuddyBeaconEnabled(true);
            // Outside the project region only a long toast appears and no navigation happens.
            if (ProjectRegion.isOutside(fragment.getContext(), ooi.getPoint())) {
                Toast.makeText(fragment.getContext(), R.string.buddybeacon_alert_buddy_outside_project_region, Toast.LENGTH_LONG).show();
            } else {
                // The search entry is brought up first, or a new map search is opened when none
                // can be navigated to, so the snippet detail opens on top of the map search.
                if (!actionHandler.navigateToLoginSource(LoginSource.SEARCH)) {
                    actionHandler.openFragment(new MapSearchFragment(), null);
                }
                // The snippet is built from the message plus the buddy id taken from the link, so
                // the detail refers to the same buddy that was fetched.
                OoiNavigation.openSnippetDetail(fragment, ooi, null);
            }
        }
    }

    /**
     * Returns Unit for the Kotlin callback of requireLogin. Null is returned because the value is
     * not used.
     */
    private Unit openBuddyBeaconOrLogin(AppFragment fragment, Boolean isLoggedIn) {
        // A logged-in user gets the user picker with no preselection; otherwise the buddy beacon
        // help page opens with a login action.
        if (isLoggedIn) {
            actionHandler.openFragment(UserPickerFragment.newInstance(null), null);
        } else {
            OoiNavigation.openPage(fragment, new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.BUDDYBEACON_VIEW, DialogConfig.Action.LOGIN));
        }
        return null;
    }

    /**
     * Runs posted on the main looper. Both paths need a current fragment, so nothing happens when
     * there is none.
     */
    private void handleBuddyBeaconLink(Uri uri, AppCompatActivity activity) {
        AppFragment fragment = actionHandler.getCurrentFragment();
        if (fragment != null) {
            String buddyId = uri.getQueryParameter("buddyId");
            if (buddyId != null) {
                // With a buddyId query parameter, the last location of that one buddy is fetched
                // asynchronously and shown by showBuddyBeacon.
                new OAX(activity).buddyBeacon().fetchLastLocations(Collections.singletonList(buddyId))
                        .async(buddyBeaconResult -> showBuddyBeacon(buddyId, activity, fragment, buddyBeaconResult));
            } else {
                // Without a buddyId the link requires login, and the callback then leads to the
                // user picker or the help page.
                ActionDialogs.requireLogin(fragment, isLoggedIn -> openBuddyBeaconOrLogin(fragment, isLoggedIn));
            }
        }
    }

    /**
     * Opens the pro benefits page inside a {@link ProBenefitsFragment}
     *
     * @param activity Activity to show the pro benefits
     */
    private void openProBenefits(AppCompatActivity activity) {
        OAX oaX = new OAX(activity);
        String url = oaX.projectX().portalPageUrl(ProjectModuleX.PortalPage.PRO_BENEFITS);
        Session session = oaX.communityX().user().getActiveSession();
        String token = (session != null) ? session.getToken() : null;
        // A token is appended only when there is an active session that has one. For example, a
        // portal url becomes the same url with ?token=abc added; without a session the plain
        // portal url is loaded.
        if (token != null) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("token", token).build().toString();
        }

        String title = activity.getString(R.string.pro_benefits);
        ProBenefitsFragment fragment = ProBenefitsFragment.newInstance(url, title);
        actionHandler.openFragment(fragment, null);
    }

    /**
     * Starts following the buddy beacon link in the given uri.
     *
     * @param uri buddy beacon link
     */
    private void followBuddyBeacon(Uri uri) {
        // The full uri string is handed to the follower, not just the path, so its query
        // parameters reach it as well.
        AppFragment fragment = actionHandler.getCurrentFragment();
        if (fragment != null) {
            BuddyBeaconFollower.follow(fragment, uri.toString());
        }
    }

    /**
     * Used for https links ending in /pro.html; the offer query parameter, which may be null,
     * preselects a plan on the become-pro page.
     */
    private void openProOffer(Uri uri) {
        AppFragment fragment = actionHandler.getCurrentFragment();
        if (fragment != null) {
            String selectedPlanId = uri.getQueryParameter("offer");
            OoiNavigation.openBecomePro(fragment, selectedPlanId);
        }
    }

    /**
     * Passes on the intent to a SettingsFragment.
     *
     * @param intent The original intent
     */
    private void openSettings(Intent intent) {
        AppFragment fragment = actionHandler.getCurrentFragment();
        // The current fragment gets the intent as a bundle first. Because of short-circuiting,
        // handleIntent is only called when a fragment exists, has not saved its state and is not
        // detached. When it declines, the static settings entry is selected with the intent, and
        // only when that also fails is a new SettingsFragment opened.
        if ((fragment == null || fragment.isStateSaved() ||
                fragment.isDetached() || !fragment.handleIntent(DeepLinkRouter.bundleFromIntent(intent)))
                && !actionHandler.selectLoginSource(LoginSource.SETTINGS_STATIC, intent)) {
            final SettingsFragment targetFragment;
            // The preference root key and the module title come from the intent extras and may
            // both be null.
            final String rootKey = intent.getStringExtra("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT");
            final String title = intent.getStringExtra("module_title");
            targetFragment = SettingsFragment.newInstance(rootKey, title);
            actionHandler.openFragmentWithIntent(targetFragment, intent, null);
        }
    }

    /**
     * Handles the search, map, snippet and offline-map-download actions with the same three-step
     * chain as openSettings.
     */
    private void openSearch(Intent intent) {
        // try to handle it in a bottom tab
        AppFragment fragment = actionHandler.getCurrentFragment();
        if ((fragment == null || fragment.isStateSaved() ||
                fragment.isDetached() || !fragment.handleIntent(DeepLinkRouter.bundleFromIntent(intent)))
                && !actionHandler.selectLoginSource(LoginSource.SEARCH, intent)) {
            // The new map search gets the original intent, so its extras still reach the search
            // even though the fragment was created without arguments.
            MapSearchFragment mapSearchFragment = MapSearchFragment.newInstance(null);
            actionHandler.openFragmentWithIntent(mapSearchFragment, intent, null);
        }
    }

    /**
     * Reached from the pro host of the app scheme; it reads the same offer parameter as
     * openProOffer.
     */
    private void openProPage(Uri uri) {
        AppFragment fragment = actionHandler.getCurrentFragment();
        if (fragment != null) {
            String offerId = uri.getQueryParameter("offer");
            OoiNavigation.openBecomePro(fragment, offerId);
        }
    }

    /**
     * Posted for the login host, after handleIntent may already have popped a ProBenefitsFragment;
     * it opens the lists page from the current fragment.
     */
    private void showLogin() {
        AppFragment fragment = actionHandler.getCurrentFragment();
        if (fragment != null) {
            OoiNavigation.openMyLists(fragment);
        }
    }

    /**
     * Runs the search chain with an empty intent, so the bundle the fragment sees carries only
     * null action and data entries and no position or filter extras.
     */
    private void openDefaultSearch() {
        AppFragment fragment = actionHandler.getCurrentFragment();
        Intent fallbackIntent =  new Intent();
        if ((fragment == null || fragment.isStateSaved() ||
                fragment.isDetached() || !fragment.handleIntent(DeepLinkRouter.bundleFromIntent(fallbackIntent)))
                && !actionHandler.selectLoginSource(LoginSource.SEARCH, fallbackIntent)) {
            MapSearchFragment mapSearchFragment = MapSearchFragment.newInstance(null);
            actionHandler.openFragmentWithIntent(mapSearchFragment, fallbackIntent, null);
        }
    }

    /**
     * Scheduled one second after the map host is handled when the t parameter is ml.
     */
    private void openDefaultFragment() {
        AppFragment fragment = actionHandler.getCurrentFragment();
        if (fragment != null) {
            // The interaction dialog is tagged with its class name and is built from the current
            // fragment's context.
            fragment.showDialog(InteractionFragment.newInstance(fragment.requireContext()),
                    InteractionFragment.class.getName());
        }
    }

    /**
     * Copies the query parameters of a filter link into extras of a route-search intent, then runs
     * the same fragment, select and open chain as openSearch. Only values that parse are stored,
     * so a receiver can read each extra without checking its format.
     */
    private void openFilterSearch(Uri uri) {
        // try to handle it in a bottom tab
        AppFragment fragment = actionHandler.getCurrentFragment();
        final Intent intent = new Intent();
        intent.setAction("com.zendelix.showcase.SHOW_ROUTE_SEARCH");
        // Both coordinates are needed, or neither is stored. Non-numeric lat, lon or zoomLevel
        // are left out.
        if (StringsKt.toDoubleOrNull(String.valueOf(uri.getQueryParameter("lat"))) != null && StringsKt.toDoubleOrNull(String.valueOf(uri.getQueryParameter("lon"))) != null) {
            intent.putExtra("lat",
                    Double.parseDouble(uri.getQueryParameter("lat")));
            intent.putExtra("lon",
                    Double.parseDouble(uri.getQueryParameter("lon")));
        }
        // zoomLevel is stored under the key zoom, which is the key cameraFromBundle reads.
        if (StringsKt.toDoubleOrNull(String.valueOf(uri.getQueryParameter("zoomLevel"))) != null) {
            intent.putExtra("zoom",
                    Double.parseDouble(uri.getQueryParameter("zoomLevel")));
        }
        // The first path segment names the search type. For example, a path /hiking/x stores
        // hiking under searchtype, which filterFromBundle turns into a SearchType.
        if (uri.getPathSegments() != null && uri.getPathSegments().size() > 0) {
            intent.putExtra("searchtype", uri.getPathSegments().get(0));
        }
        if (uri.getQueryParameter("categories") != null) {
            // Categories are stored as an array split on commas, so a,b gives two entries.
            intent.putExtra("categories",
                    uri.getQueryParameter("categories").split(","));
        }
        // Only the first comma-separated display value is kept, so a,b stores a.
        if ( uri.getQueryParameter("display") != null) {
            intent.putExtra("display",
                    uri.getQueryParameter("display").split(",")[0]);
        }
        if (uri.getQueryParameter("bbox") != null) {
            String bbox = uri.getQueryParameter("bbox");
            // Brackets and spaces are stripped first, so [7.1, 47.8, 8.2, 48.1] becomes
            // 7.1,47.8,8.2,48.1 and splits into four parts. Any other part count drops the bbox.
            bbox = bbox.replace("[", "").replace("]", "").replace(" ", "");
            String[] split = bbox.split(",");
            if (split.length == 4) {
                try {
                    intent.putExtra("bbox",
                            new double[]{Double.parseDouble(split[0]), Double.parseDouble(split[1]),
                                    Double.parseDouble(split[2]), Double.parseDouble(split[3])});
                } catch (NumberFormatException ignored) {
                    // A non-numeric part drops the bbox.
                }
            }
        }
        // The bundle passed to the current fragment holds these extras plus the action and data
        // string that bundleFromIntent adds.
        if ((fragment == null || fragment.isStateSaved() ||
                fragment.isDetached() || !fragment.handleIntent(DeepLinkRouter.bundleFromIntent(intent)))
                && !actionHandler.selectLoginSource(LoginSource.SEARCH, intent)) {
            MapSearchFragment mapSearchFragment = MapSearchFragment.newInstance(null);
            actionHandler.openFragmentWithIntent(mapSearchFragment, intent, null);
        }
    }

    /**
     * Login callback for openMyChallenges; like openBuddyBeaconOrLogin it returns null. Logged-in
     * users get their own challenges, and others get the challenges help page with a login action.
     */
    private Unit openChallenges(AppFragment fragment, Boolean isLoggedIn) {
        if (isLoggedIn) {
            actionHandler.openFragment(MyChallengesFragment.newInstance(), null);
        } else {
            OoiNavigation.openPage(fragment, new DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.CHALLENGES, DialogConfig.Action.LOGIN));
        }
        return null;
    }

    /**
     * Posted for the mychallenges host, which handleIntent accepts only when challenges are
     * enabled.
     */
    private void openMyChallenges() {
        AppFragment fragment = actionHandler.getCurrentFragment();
        if (fragment != null) {
            ActionDialogs.requireLogin(fragment, isLoggedIn -> openChallenges(fragment, isLoggedIn));
        }
    }

    /**
     * Builds a new filter from the given one. Type and categories are set only when the bundle
     * holds them; otherwise the builder keeps what newBuilder gave it.
     */
    public static FilterQueryX filterFromBundle(FilterQueryX filter, Bundle bundle) {
        FilterQueryX.Builder filterBuilder = filter.newBuilder();
        // The searchtype string comes from the first path segment stored by openFilterSearch.
        if (bundle.getString("searchtype") != null) {
            String searchtype = bundle.getString("searchtype");
            filterBuilder.type(SearchType.from(searchtype));
        }
        if (bundle.getStringArray("categories") != null) {
            String[] categories = bundle.getStringArray("categories");
            filterBuilder.categories(categories);
        }
        return filterBuilder.build();
    }

    /**
     * A bbox key takes precedence. A four-value array becomes a camera fitted by the interaction,
     * while a bbox key with a missing or wrong-sized array gives null without trying lat and lon.
     * Otherwise lat, lon and zoom must all be present, so lat and lon without zoom give null.
     */
    public static CameraPosition cameraFromBundle(MapBoxFragment.MapInteraction interaction, Bundle bundle) {
        CameraPosition position;
        if (bundle.containsKey("bbox")) {
            double[] bbox = bundle.getDoubleArray("bbox");
            if (bbox != null && bbox.length == 4) {
                BoundingBox boundingBox = BoundingBox.create(bbox);
                position = interaction.cameraFor(boundingBox);
            } else {
                position = null;
            }
        } else if (bundle.containsKey("lat") && bundle.containsKey("lon") && bundle.containsKey("zoom")) {
            // Example: lat 47.9, lon 7.8 and zoom 12 give a camera centred on 47.9, 7.8 at zoom
            // 12.
            double latitude = bundle.getDouble("lat");
            double longitude = bundle.getDouble("lon");
            double zoom = bundle.getDouble("zoom");

            position = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude))
                    .zoom(zoom)
                    .build();
        } else {
            position = null;
        }
        return position;
    }

    /**
     * Reads a latitude and longitude pair from a wt= parameter, such as one in a share URL. A null
     * url or one without wt= gives null.
     */
    public static ApiLocation parseLocationFromUrl(String urlStr) {
        if (urlStr != null && urlStr.contains("wt=")) {
            String[] wtParts = null;
            // The value runs up to the first # only when that # comes after the start of the
            // value. With no # at all it runs to the end, but only if no zc= is present. A #
            // before wt=, or a zc= with no #, leaves wtParts null and the method returns null.
            // Example: map?wt=(47.9,7.8)#zc=12,7.8,47.9 gives 47.9,7.8.
            if (urlStr.indexOf("#") > urlStr.indexOf("wt=") + 3) {
                wtParts = urlStr.substring(urlStr.indexOf("wt=") + 3, urlStr.indexOf("#"))
                        .replaceAll("\\(|\\)", "")
                        .split(",");
            } else if (urlStr.indexOf("#") == -1 && !urlStr.contains("zc=")) {
                wtParts = urlStr.substring(urlStr.indexOf("wt=") + 3)
                        .replaceAll("\\(|\\)", "")
                        .split(",");
            }
            if (wtParts != null) {
                // The first part is the latitude and the second the longitude. Non-numeric text
                // makes Double.parseDouble throw NumberFormatException, which is not caught here,
                // and a value with fewer than two parts throws ArrayIndexOutOfBoundsException.
                double lat = Double.parseDouble(wtParts[0]);
                double lng = Double.parseDouble(wtParts[1]);
                return new ApiLocation.Builder().latitude(lat).longitude(lng).build();
            }
        }
        return null;
    }

    /**
     * Everything after zc= is read as zoom, longitude and latitude in that order, with parentheses
     * removed. A null url or one without zc= gives null.
     */
    public static CameraPosition parseCameraFromUrl(String urlStr) {
        if (urlStr != null && urlStr.contains("zc=")) {
            String[] zcParts = urlStr.substring(urlStr.indexOf("zc=") + 3)
                    .replaceAll("\\(|\\)", "")
                    .split(",");
            double zoom = Double.parseDouble(zcParts[0]);
            // Index 2 is the latitude and index 1 the longitude, the reverse of the wt= order.
            // Example: zc=12,7.85,47.99 gives zoom 12 at latitude 47.99, longitude 7.85.
            double lat = Double.parseDouble(zcParts[2]);
            double lng = Double.parseDouble(zcParts[1]);

            return new CameraPosition.Builder()
                    .target(new LatLng(lat, lng))
                    .zoom(zoom)
                    .build();
        }
        return null;
    }

    /**
     * Add or replace this intent action to the given bundle
     * so that fragments don't have to deal with intents.
     *
     * @param intent Intent to add to the extras
     * @return Bundle with <em>replaced</em> intent action and data uri string
     */
    public static Bundle bundleFromIntent(@NonNull Intent intent) {
        // With no extras a fresh bundle is used, so the result is never null.
        Bundle arguments = intent.getExtras();
        if (arguments == null) {
            arguments = new Bundle();
        }
        // Both keys are always written, holding null when the intent has no action or data.
        arguments.putString("intent_action", intent.getAction());
        arguments.putString("intent_action_data_string", intent.getDataString());
        return arguments;
    }

    /**
     * Posted for app-scheme links whose host maps to the knowledge page type; the last path
     * segment serves as the page id.
     */
    private void showKnowledgePage(String knowledgePageId) {
        AppFragment fragment = actionHandler.getCurrentFragment();
        if (fragment != null) {
            OoiNavigation.openPage(fragment, new DialogConfig.ContentRightsArgs(knowledgePageId));
        }
    }

    /**
     * Posted for the login path under the community or mypage host, after the community entry has
     * been brought up.
     */
    private void openLoginRoute() {
        AppFragment fragment = actionHandler.getCurrentFragment();
        if (fragment != null) {
            OoiNavigation.openMyLists(fragment);
        }
    }

    /**
     * Maps the trailing listing path of a share-site link to a content type. The path must end
     * with the slash, so /en/routes/ gives TOUR while /en/routes gives null. A null uri or path
     * also gives null, and so does any unlisted suffix.
     */
    @Nullable
    public final OoiType ooiTypeFromPathSuffix(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return null;
        }

        final String path = uri.getPath();
        if (path.endsWith("/routes/")) {
            return OoiType.TOUR;
        }
        if (path.endsWith("/places-to-visit/")) {
            return OoiType.POI;
        }
        if (path.endsWith("/eat-and-drink/")) {
            return OoiType.GASTRONOMY;
        }
        if (path.endsWith("/huts/")) {
            return OoiType.HUT;
        }
        if (path.endsWith("/accommodations/")) {
            return OoiType.LODGING;
        }
        if (path.endsWith("/skiresorts/")) {
            return OoiType.SKIRESORT;
        }
        if (path.endsWith("/conditions/")) {
            return OoiType.CONDITION;
        }
        if (path.endsWith("/webcams/")) {
            return OoiType.WEBCAM;
        }
        if (path.endsWith("/events/")) {
            return OoiType.EVENT;
        }
        if (path.endsWith("/offers/")) {
            return OoiType.OFFER;
        }
        if (path.endsWith("/stories/")) {
            return OoiType.STORY;
        }
        if (path.endsWith("/literatures/")) {
            return OoiType.LITERATURE;
        }
        if (path.endsWith("/lists/")) {
            return OoiType.BASKET;
        }
        if (path.endsWith("/avalanches/")) {
            return OoiType.AVALANCHE_REPORT;
        }
        if (path.endsWith("/challenges/")) {
            return OoiType.CHALLENGE;
        }
        if (path.endsWith("/joint-trips/")) {
            return OoiType.TEAM_ACTIVITY;
        }
        if (path.endsWith("/groups/")) {
            return OoiType.SOCIAL_GROUP;
        }

        return null;
    }

    /**
     * Returns the last path segment only when there are at least two segments and that segment is
     * all digits. Example: /en/contribution/abc/4711 gives 4711, while /4711 alone or a last
     * segment such as 4711-x gives null.
     */
    @Nullable
    public final String ooiIdFromPath(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return null;
        }

        List<String> pathSegmentList = uri.getPathSegments();
        if (pathSegmentList != null && pathSegmentList.size() > 1) {
            final String s = pathSegmentList.get(pathSegmentList.size() - 1);
            if (!s.isEmpty() && s.matches("\\d+")) {
                return s;
            }
        }

        return null;
    }

    /**
     * Tries the second path segment and then the third as a type name. Only when both give null
     * are the fixed substrings checked, in order, so a path containing both /author/ and /route/
     * gives USER.
     */
    @Nullable
    public final OoiType ooiTypeFromUri(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return null;
        }

        List<String> pathSegmentList = uri.getPathSegments();
        // The segment lookup needs at least two segments; shorter paths go straight to the
        // substring checks.
        if (pathSegmentList != null && pathSegmentList.size() > 1) {

            // Search for type in /<language>/<ooiType>/<foo>/id...
            OoiType ooiType = OoiType.from(pathSegmentList.get(1));

            if (ooiType == null && pathSegmentList.size() > 2) {
                // Search for type in /<language>/authors/<foo>/<ooiType>/id...
                ooiType = OoiType.from(pathSegmentList.get(2));
            }

            if (ooiType != null) {
                return ooiType;
            }
        }

        // The substring checks match anywhere in the path, so the singular forms below also match
        // a path that continues past them.
        if (uri.getPath().contains("/author/")) {
            return OoiType.USER;
        }
        if (uri.getPath().contains("/route/")) {
            return OoiType.TOUR;
        }
        if (uri.getPath().contains("/joint-trip/")) {
            return OoiType.TEAM_ACTIVITY;
        }
        if (uri.getPath().contains("/media/")) {
            return OoiType.IMAGE;
        }
        if (uri.getPath().contains("/accommodation/")) {
            return OoiType.LODGING;
        }
        if (uri.getPath().contains("/list/")) {
            return OoiType.BASKET;
        }
        if (uri.getPath().contains("/group/")) {
            return OoiType.SOCIAL_GROUP;
        }
        if (uri.getPath().contains("/contribution/")) {
            return OoiType.COMMENT;
        }

        return null;
    }

    /**
     * @param activity Calling activity
     * @param intent   Intent
     * @param fragment Most likely the map fragment for sharing from map center
     * @return true if the intent was handled by this router
     */
    public boolean handleIntent(AppCompatActivity activity, Intent intent, MapFragment fragment) {
        // A null action means there is nothing to route; this includes intents whose action was
        // cleared by an earlier call below.
        String action = intent.getAction();
        if (action == null) {
            return false;
        }

        // Work posted here runs on the main thread after the current message, so the current
        // fragment is read when the work runs, not at this point.
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        // The copy keeps the action and is what posted work and forwarded intents use. The
        // original is stripped and set back on the activity, so a later getIntent returns an
        // intent that this method rejects at the null-action check.
        final Intent intentCopy = new Intent(intent);
        intent.setAction(null);  // Don't repeat from the Intent
        activity.setIntent(intent);
        // Each case returns true once it has routed the intent. A break leads to false, so the
        // caller can treat the intent as unhandled.
        switch (action) {
            case "com.zendelix.showcase.OPEN_DOWNLOAD_NEW_MAP_ACTION":
            case "com.google.android.gms.actions.SEARCH_ACTION":
            case "com.zendelix.showcase.SHOW_MAP_INTENT_ACTION":
            case "com.zendelix.showcase.OPEN_SEARCH_INTENT_ACTION":
            case "com.zendelix.showcase.SHOW_SNIPPET_INTENT_ACTION":
                // These five actions share the search chain; the copy carries their extras to the
                // current fragment or to the new map search.
                mainHandler.post(() -> openSearch(intentCopy));
                return true;
            case "com.zendelix.showcase.OFFLINE_MAPS_INTENT_ACTION":
                actionHandler.openFragment(OfflineMapsFragment.newInstance(activity, MapDownloadTask.DownloadType.MAP), null);
                return true;
            case "com.zendelix.showcase.OFFLINE_DIALOG_INTENT_ACTION":
                final String dialogTag = SaveOfflineDialogFragment.class.getName();
                // If a dialog with this tag already exists, nothing is shown and false is
                // returned.
                if (activity.getSupportFragmentManager().findFragmentByTag(dialogTag) == null) {
                    SaveOfflineDialogFragment offlineDialogFragment = SaveOfflineDialogFragment.newInstance();
                    offlineDialogFragment.show(activity.getSupportFragmentManager(), dialogTag);
                    return true;
                }
                break;
            case "com.zendelix.showcase.STOP_TRACK_RECORDING_INTENT_ACTION":
                // The result of selectLoginSource is ignored, and true is returned either way.
                actionHandler.selectLoginSource(LoginSource.TRACK_RECORDER, intentCopy);
                return true;
            case "android.intent.action.APPLICATION_PREFERENCES":
                actionHandler.navigateToLoginSource(LoginSource.SETTINGS_STATIC);
                return true;
            case "com.zendelix.showcase.MENU_ITEM_INTENT_ACTION":
                // The extra names the login source to navigate to; without it the action falls out
                // as unhandled.
                if (intent.hasExtra("success_target_menu_item_type")) {
                    LoginSource menuItemType = LoginSource.from(intent.getStringExtra("success_target_menu_item_type"));
                    actionHandler.navigateToLoginSource(menuItemType);
                    return true;
                }
                break;
            case "com.zendelix.showcase.SHOW_SETTINGS_INTENT_ACTION":
                // Unlike mainHandler, this Handler binds to the calling thread's looper, so the
                // settings work runs on that thread.
                new Handler().post(() -> openSettings(intentCopy));
                return true;
            case Intent.ACTION_VIEW: {
                // Only view intents that carry data are routed; a null uri ends in false.
                Uri uri = intentCopy.getData();
                if (uri != null) {
                    // Either the app's own scheme or the generic scheme selects host-based
                    // routing.
                    if (activity.getString(R.string.app__url_scheme).equals(uri.getScheme())
                            || activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_scheme_generic).equals(uri.getScheme())) {
                        // The host may name a content type directly; the generic ooi host also
                        // enters this branch, with a null type.
                        OoiType ooiType = OoiType.from(uri.getHost());
                        if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_ooi).equals(uri.getHost()) || ooiType != null) {
                            if (ooiType == OoiType.CHALLENGE) {
                                // Challenge links are reported as unhandled when challenges are
                                // disabled, and no navigation happens.
                                if (!activity.getResources().getBoolean(R.bool.challenges__enabled)) {
                                    return false;
                                }
                            }
                            String title = uri.getQueryParameter("title");
                            String shareOption = uri.getQueryParameter("share");
                            String segment = uri.getLastPathSegment();
                            // A null last segment skips to the end and returns false. Users open a
                            // profile, knowledge pages are posted, and any other type opens a
                            // detail with the optional title and share option.
                            if (segment != null) {
                                if (ooiType == OoiType.USER) {
                                    actionHandler.openFragment(UserProfileFragment.newInstance(activity, segment), null);
                                } else if (ooiType == OoiType.KNOWLEDGE_PAGE) {
                                    mainHandler.post(() -> showKnowledgePage(segment));
                                } else {
                                    actionHandler.openFragment(OoiDetailFragment.fromOptions(segment, title, ooiType,
                                            null, shareOption, null), null);
                                }
                                return true;
                            }
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_oois).equals(uri.getHost())) {
                            // comma separated ids in the last path segment
                            String title = uri.getQueryParameter("title");
                            String segment = uri.getLastPathSegment();
                            if (segment != null && !segment.isEmpty()) {
                                // Example: a last segment of 12,34,56 opens a list of three
                                // snippets, titled by the title parameter. An empty segment ends
                                // unhandled.
                                actionHandler.openFragment(ContentListFragmentFactory.FACTORY.create(title,
                                        SnippetListFragment.newBuilder().setSnippetIdList(Arrays.asList(segment.split(",")))), null);
                                return true;
                            }
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_community).equals(uri.getHost())
                                || activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_mypage).equals(uri.getHost())) {
                            String title = uri.getQueryParameter("title");
                            String segment = uri.getLastPathSegment();
                            // The community entry comes first, so a registration form or the
                            // posted login route opens on top of it. Any other segment just shows
                            // the community and still returns true.
                            if (!actionHandler.navigateToLoginSource(LoginSource.COMMUNITY)) {
                                actionHandler.openFragment(CommunityFragment.newInstance(), null);
                            }
                            if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_path_registration).equals(segment)) {
                                actionHandler.openFragment(WebLoginFragment.newInstance(new OAX(activity), title), null);
                            } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_path_login).equals(segment)) {
                                mainHandler.post(() -> openLoginRoute());
                            }
                            return true;
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_activated_user).equals(uri.getHost())) {
                            if (!actionHandler.navigateToLoginSource(LoginSource.COMMUNITY)) {
                                // When the community entry cannot be navigated to, the back stack
                                // is cleared before a new CommunityFragment opens.
                                actionHandler.popToRoot();
                                actionHandler.openFragment(CommunityFragment.newInstance(), null);
                            }
                            return true;
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_reset_password).equals(uri.getHost())) {
                            String token = uri.getQueryParameter("token");
                            // Without a token the branch ends and the intent falls out as
                            // unhandled.
                            if (token != null) {
                                actionHandler.openFragment(ChangePasswordFragment.create(new OAX(activity), token), null);
                                return true;
                            }
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_midalor).equals(uri.getHost())
                                || activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_midalor_de).equals(uri.getHost())) {
                            // The route planner is ensured directly by OoiNavigation, with no
                            // current fragment needed.
                            OoiNavigation.ensureRoutePlanner(actionHandler);
                            return true;
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_trackrecorder).equals(uri.getHost())) {
                            if (!actionHandler.navigateToLoginSource(LoginSource.TRACK_RECORDER)) {
                                actionHandler.openFragment(TrackRecorderFragment.newInstance(activity), null);
                            }
                            return true;
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_pro).equals(uri.getHost())) {
                            mainHandler.post(() -> openProPage(uri));
                            return true;
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_manage_subscription).equals(uri.getHost())) {
                            actionHandler.openFragment(SubscriptionFragment.newInstance(), null);
                            return true;
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_login).equals(uri.getHost())) {
                            AppFragment currentFragment = actionHandler.getCurrentFragment();
                            // A ProBenefitsFragment that is not a SubclassedFragment is removed by
                            // popping to root before the posted login runs.
                            if (currentFragment instanceof ProBenefitsFragment && !(currentFragment instanceof SubclassedFragment)) {
                                actionHandler.popToRoot();
                            }
                            mainHandler.post(() -> showLogin());
                            return true;
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_map).equals(uri.getHost())
                                || activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_map_de).equals(uri.getHost())) {
                            // The default search is posted at once, and the tool actions are
                            // posted one second later, so they run after it.
                            mainHandler.post(() -> openDefaultSearch());
                            // optional map tool to open once the map is shown
                            String mapTool = uri.getQueryParameter("t");
                            // t=ml shows the interaction dialog, and t=ao opens additional options
                            // on the passed map fragment; refreshMap skips a null fragment. The
                            // comparison ignores case.
                            if (mapTool != null && mapTool.equalsIgnoreCase("ml")) {
                                mainHandler.postDelayed(() -> openDefaultFragment(), 1000L);
                            }
                            if (mapTool != null && mapTool.equalsIgnoreCase("ao")) {
                                mainHandler.postDelayed(() -> refreshMap(fragment), 1000L);
                            }
                            return true;
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_filter).equals(uri.getHost())) {
                            mainHandler.post(() -> openFilterSearch(uri));
                            return true;
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_discover).equals(uri.getHost())) {
                            if (!actionHandler.navigateToLoginSource(LoginSource.DISCOVER_PAGE)) {
                                actionHandler.openFragment(new DiscoverTabsFragment(), null);
                            }
                            return true;
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_places_to_visit).equals(uri.getHost())
                                || activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_places_to_visit_with_divider).equals(uri.getHost())) {
                            // Opens a new map search filtered to POI without asking the current
                            // fragment or selecting an entry first.
                            actionHandler.openFragment(MapSearchFragment.newInstanceWithBuilder(null,
                                    SnippetListFragment.newBuilder().setFilterQuery(FilterQueryX.builder().type(SearchType.POI).build())),
                                    null);
                            return true;
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_challenges).equals(uri.getHost())
                                && activity.getResources().getBoolean(R.bool.challenges__enabled)) {
                            // This branch is reached only with challenges enabled. Otherwise the
                            // host is compared against the remaining hosts and, if none matches,
                            // the intent ends unhandled.
                            actionHandler.openFragment(ModuleFactory.createChallenges(), null);
                            return true;
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_mychallenges).equals(uri.getHost())
                                && activity.getResources().getBoolean(R.bool.challenges__enabled)) {
                            mainHandler.post(() -> openMyChallenges());
                            return true;
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_buddybeacon).equals(uri.getHost())
                                && activity.getResources().getBoolean(R.bool.buddy_beacon__enabled)) {
                            // Reached only when buddy beacon is enabled; the same uri is read
                            // again when the post runs.
                            mainHandler.post(() -> handleBuddyBeaconLink(uri, activity));
                            return true;
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_for_you).equals(uri.getHost())) {
                            actionHandler.openFragment(ForYouFragment.newInstance(), null);
                            return true;
                        } else if (activity.getString(de.alpstein.alpregio.HochschwarzwaldAndroid.R.string.app_uri_host_pro_benefits).equals(uri.getHost())) {
                            mainHandler.post(() -> openProBenefits(activity));
                            return true;
                        }
                    } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) ||
                            ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                        // we couldn't handle this type of file, prompt the user with a dialog
                        if (activity.getSupportFragmentManager().findFragmentByTag(UnsupportedSchemeDialog.class.getName()) == null) {
                            // The dialog is shown only when none with this tag exists; otherwise
                            // the intent is reported as unhandled.
                            UnsupportedSchemeDialog.newInstance(uri)
                                    .show(activity.getSupportFragmentManager(), UnsupportedSchemeDialog.class.getName());
                            return true;
                        }
                    } else if ("https".equals(uri.getScheme())) {

                        // The domain list is looked up by name. A result of 0 means the resource
                        // is absent, and the buddy beacon check is skipped.
                        int hostsArrayResId = ResourceLookup.getIdentifier(activity, "app__associated_domains", "array");
                        if (hostsArrayResId != 0) {
                            final String[] shareHosts = activity.getResources().getStringArray(hostsArrayResId);

                            // check for shared buddy beacon urls
                            for (String shareHost : shareHosts) {
                                // A link counts as a buddy beacon link only when its host is one
                                // of the associated domains, one path segment equals bb, and the
                                // feature is enabled.
                                if (shareHost.equals(uri.getHost()) && uri.getPath() != null &&
                                        uri.getPathSegments().contains("bb") &&
                                        activity.getResources().getBoolean(R.bool.buddy_beacon__enabled)) {
                                    // Start "follow" a bb-url
                                    Logger2.log(DeepLinkRouter.class.getSimpleName(), "start following using deeplink");
                                    // The uri is followed in posted work, so the current fragment
                                    // is read when that work runs.
                                    mainHandler.post(() -> followBuddyBeacon(uri));
                                    return true;
                                }
                            }
                        }

                        // check for the share site
                        final int resColorId = ResourceLookup.getIdentifier(activity, "app__associated_site", "string");
                        // The site host is also looked up by name. When it is absent or differs,
                        // the path checks are skipped and the uri goes to the other-app check
                        // below.
                        if (resColorId != 0 && activity.getString(resColorId).equals(uri.getHost())) {
                            // Path checks run in order and the first match returns.
                            // /mypage/for-you.html does not end with /mypage/, so those two do not
                            // collide.
                            if (uri.getPath() != null && uri.getPath().endsWith("/pro.html")) {
                                mainHandler.post(() -> openProOffer(uri));
                                return true;
                            } else if (uri.getPath() != null && uri.getPath().endsWith("/routeplanner/")) {
                                OoiNavigation.ensureRoutePlanner(actionHandler);
                                return true;
                            } else if (uri.getPath() != null && uri.getPath().endsWith("/map/")) {
                                // Here the map search is selected or opened directly with the
                                // copy, without asking the current fragment first.
                                if (!actionHandler.selectLoginSource(LoginSource.SEARCH, intentCopy)) {
                                    MapSearchFragment mapSearchFragment = MapSearchFragment.newInstance(null);
                                    actionHandler.openFragmentWithIntent(mapSearchFragment, intentCopy, null);
                                }
                                return true;
                            } else if (uri.getPath() != null && uri.getPath().endsWith("/mypage/")) {
                                if (!actionHandler.navigateToLoginSource(LoginSource.COMMUNITY)) {
                                    actionHandler.openFragment(CommunityFragment.newInstance(), null);
                                }
                                return true;
                            } else if (uri.getPath() != null && uri.getPath().endsWith("/mypage/for-you.html")) {
                                actionHandler.openFragment(ForYouFragment.newInstance(), null);
                                return true;
                            } else if (uri.getPath() != null && uri.getPath().contains("/contribution/")) {
                                // An id that is missing or not all digits opens nothing but still
                                // returns true. The type comes from ooiTypeFromUri, which maps a
                                // /contribution/ path to COMMENT unless a path segment names a
                                // type.
                                final String ooiId = ooiIdFromPath(uri);
                                if (ooiId != null && ! ooiId.isEmpty()) {
                                    actionHandler.openFragment(OoiDetailFragment.fromType(ooiId, ooiTypeFromUri(uri)), null);
                                }
                                return true;
                            } else if (uri.getPath() != null && ooiTypeFromPathSuffix(uri) != null) {
                                // Listing paths never open a single item: challenges, lists and
                                // avalanche reports get dedicated lists, and other types get a
                                // filtered map search.
                                OoiType ooiType = ooiTypeFromPathSuffix(uri);

                                if (ooiType == OoiType.CHALLENGE) {
                                    // With challenges disabled the link is still reported as
                                    // handled, but nothing opens.
                                    if (activity.getResources().getBoolean(R.bool.challenges__enabled)) {
                                        // We represent this endpoint with all challenges...
                                        actionHandler.openFragment(ModuleFactory.createChallenges(), null);
                                    }
                                    return true;
                                } else if (ooiType == OoiType.BASKET) {
                                    // The project baskets entry is tried first, and only if it
                                    // cannot be selected is a list of recommended lists opened.
                                    if (!actionHandler.selectLoginSource(LoginSource.PROJECT_BASKETS, intentCopy)) {
                                        // We represent this endpoint with all recommended project lists...
                                        actionHandler.openFragment(ContentListFragmentFactory.FACTORY.create(activity.getString(R.string.lists_recommendations), false,
                                                new ContentListFragmentFactory.ViewType[]{ContentListFragmentFactory.ViewType.LIST},
                                                SnippetListFragment.newBuilder().setProjectBasketsQuery(ProjectBasketsQuery.builder()
                                                        .selection(ProjectBasketsQuery.Selection.RECOMMENDED)
                                                        .build())), null);
                                    }
                                    return true;
                                } else if (ooiType == OoiType.AVALANCHE_REPORT) {
                                    // Same pattern for avalanche reports; the new list offers both
                                    // map and list views.
                                    if (!actionHandler.selectLoginSource(LoginSource.AVALANCHE_REPORTS, intentCopy)) {
                                        // We represent this endpoint with all global avalanche reports...
                                        actionHandler.openFragment(ContentListFragmentFactory.FACTORY.create(
                                                activity.getString(R.string.avalanche_allReports), false,
                                                new ContentListFragmentFactory.ViewType[]{ContentListFragmentFactory.ViewType.MAP,
                                                        ContentListFragmentFactory.ViewType.LIST},
                                                SnippetListFragment.newBuilder().setAvalancheQuery(
                                                        AvalancheReportQuery.builder().build(), 2500)), null);
                                    }
                                    return true;
                                }

                                // A type with no search type opens nothing but still returns true.
                                final SearchType type = SearchType.from(ooiType);
                                if (type != null) {
                                    //create searchfilter
                                    FilterQueryX.Builder builder = FilterQueryX.builder()
                                            .type(type);
                                    final FilterQueryX filter = builder.build();

                                    //use default camera
                                    List<MapBoxFragment.MapInteraction> interactionList = new ArrayList<>();
                                    // The list captures the interaction that the listener hands to
                                    // its callback. If the callback does not run before the next
                                    // line, interaction stays null.
                                    interactionListener.withMapInteraction(interactionList::add);
                                    MapBoxFragment.MapInteraction interaction = interactionList.isEmpty() ? null : interactionList.get(0);

                                    //show map
                                    MapSearchFragment searchFragment = OoiNavigation.createMapListForFilter(interaction, filter);
                                    Intent searchIntent = null;
                                    // The new fragment's arguments are forwarded as extras of a
                                    // bottom-bar intent, so selectLoginSource receives the same
                                    // arguments the new fragment holds. Without arguments a null
                                    // intent is passed.
                                    final Bundle arguments = searchFragment.getArguments();
                                    if (arguments != null) {
                                        searchIntent = new Intent("com.zendelix.FORWARDED_TO_BOTTOM_BAR_MENU_ITEM");
                                        searchIntent.putExtras(arguments);
                                    }

                                    // The new search fragment is opened only when no search entry
                                    // accepts the forwarded intent.
                                    if (!actionHandler.selectLoginSource(LoginSource.SEARCH, searchIntent)) {
                                        actionHandler.openFragment(searchFragment, null);
                                    }
                                }

                                return true;
                            } else if (uri.getPath() != null && ooiTypeFromUri(uri) != null) {
                                // Single-item share links use the last segment as the id, and the
                                // type from ooiTypeFromUri chooses between a user profile and a
                                // detail. A null segment still returns true.
                                String segment = uri.getLastPathSegment();
                                if (segment != null) {
                                    String title = uri.getQueryParameter("title");
                                    String shareOption = uri.getQueryParameter("share");

                                    OoiType ooiType = ooiTypeFromUri(uri);

                                    if (ooiType == OoiType.USER) {
                                        actionHandler.openFragment(UserProfileFragment.newInstance(activity, segment), null);
                                    } else {
                                        actionHandler.openFragment(OoiDetailFragment.fromOptions(segment, title, ooiType,
                                                null, shareOption, null), null);
                                    }
                                }
                                return true;
                            }
                        }

                        // check whether another app handles this uri
                        final PackageManager packageManager = activity.getPackageManager();
                        // Reached for https links that no earlier check returned on, including
                        // unmatched site paths and other hosts.
                        final Intent createdIntent = IntentFactory.createIntent(activity, uri);
                        final ComponentName resolved = createdIntent != null ? createdIntent.resolveActivity(packageManager) : null;

                        // hand the uri over to the other app
                        if (resolved != null && activity.getPackageName() != null &&
                                !activity.getPackageName().equals(resolved.getPackageName())) {
                            activity.startActivity(createdIntent);
                            return true;
                        }
                    }
                }
                // Reached by view intents that no branch returned on, which makes them unhandled.
                break;
            }
        }

        return false;
    }

    /**
     * Wraps the click_action string of a push intent into a view intent and routes it like any
     * other link; a push intent without that extra gives false at once. handleIntent then sets
     * this new view intent, with its action cleared, as the activity intent.
     */
    public boolean handleClickAction(AppCompatActivity activity, Intent pushIntent, MapFragment fragment) {
        if (!pushIntent.hasExtra("click_action")) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(pushIntent.getStringExtra("click_action")));
        return handleIntent(activity, intent, fragment);
    }

    /**
     * A null fragment, as handleIntent may receive, is ignored.
     */
    public static void refreshMap(MapFragment fragment) {
        if (fragment != null) {
            fragment.clickAdditionalOptions();
        }
    }

    /**
     * True only when every bit of flag is set. For example, flags 0x1 with flag 0x3 give false,
     * and flags 0x7 with flag 0x3 give true. A flag of 0 always gives true.
     */
    public static boolean hasFlag(Intent intent, int flag) {
        return (intent.getFlags() & flag) == flag;
    }
}
