/*
 * Runs a map-based search screen: it keeps one search source (a filter-backed ads data source or a
 * repository query), a search bar with a hidden suggestion child fragment, a snippet list child
 * fragment and several overlay buttons added in code. User input arrives from the search bar,
 * suggestions, intents, menu items and map camera events. Each path builds a new FilterQueryX or
 * RepositoryQuery, wraps it in a data source through openFilterSearch or openRepositorySearch, and
 * hands it to showSearchList, which creates or reloads the list. Results return through
 * onItemsUpdated, which may widen the bounding box once via resetFallbackBox. getMapConfig
 * recomputes map padding and button animations whenever the screen updates.
 */
package com.zendelix.showcase.modules;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.zendelix.navigation.R;
import com.zendelix.sdk.api.filter.FilterQuery;
import com.zendelix.sdk.api.filter.FilterQueryX;
import com.zendelix.sdk.api.sync.query.RepositoryQuery;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.BoundingBox;
import com.zendelix.sdk.objects.ooi.RelatedRegion;
import com.zendelix.sdk.objects.ooi.TranslationPreference;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.verbose.User;
import com.zendelix.sdk.objects.search.CoordinateSuggestion;
import com.zendelix.sdk.objects.search.EnterCoordinatesSuggestion;
import com.zendelix.sdk.objects.search.GeoRegion;
import com.zendelix.sdk.objects.search.LocationSuggestion;
import com.zendelix.sdk.objects.search.OoiSuggestion;
import com.zendelix.sdk.objects.search.SearchSuggestion;
import com.zendelix.sdk.objects.search.SearchType;
import com.zendelix.sdk.objects.search.Suggestion;
import com.zendelix.sdk.utils.BundleUtils;
import com.zendelix.showcase.AnalyticsFacade;
import com.zendelix.showcase.IntentFactory;
import com.zendelix.showcase.framework.AppFragment.ContentSheet;
import com.zendelix.showcase.framework.AppFragment.Updatable;
import com.zendelix.showcase.framework.views.AutoSizeFloatingActionButton;
import com.zendelix.showcase.framework.views.CardTextView;
import com.zendelix.showcase.map.MapBoxFragment.MapInteraction;
import com.zendelix.showcase.map.MapFragment;
import com.zendelix.showcase.map.MapConfig;
import com.zendelix.showcase.map.MapSnippetFragment;
import com.zendelix.showcase.offline.OfflineDownloadFragment;
import com.zendelix.showcase.offline.SaveOfflineService;

import app.detail.UserLiveData;
import dialogs.ActionDialogs;
import androidx.core.content.ContextCompat;
import app.nearby.AdsSnippetsDataSource;
import app.nearby.OoiDataSource;
import app.nearby.OoiDataSource.DataSourceKind;
import app.nearby.RepositoryQueryOoiDataSource;
import deeplink.DeepLinkRouter;
import dimensions.DimensionUtils;
import device.LocationChecks;
import display.ScreenSizes;
import dialogs.AlertDialogBuilder;
import app.extensions.FragmentStateKt;
import geo.BoundingBoxUtils;
import app.comments.ui.DialogConfig.ContentRightsArgs;
import app.comments.ui.KnowledgePageSliderDialogFragment;
import location.LastLocationProvider;
import app.navigation.OoiNavigation;
import app.navigation.OoiNavigation.HelpPage;
import paywall.PaywallAvailability;
import repository.MenuRepository;
import data.DataResult;
import savedsearch.SavedSearch;
import search.SearchBarFragment;
import search.SearchSessionManager;
import search.SuggestFragment;
import app.list.decor.SnippetListFragment;
import utils.AppSettings;
import utils.BackStackListener;
import logging.Logger2;
import snippets.OfflineSnippetFactory;
import app.viewmodel.BusyState;
import app.viewmodel.GeoRegionAdsViewModel;
import widgets.EmptyStateView;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;

/**
 * Search fragment that provides a map with the option to refine search filters returning the
 * result in a list of snippets
 */
public class MapSearchFragment extends BaseOoiListFragment implements SearchBarFragment.Listener, SuggestFragment.Listener {

    /**
     * Returned by getTagName as this fragment's tag name.
     */
    public static final String TAG = MapSearchFragment.class.getSimpleName();

    /**
     * Bundle key under which onSaveInstanceState stores zoomToBboxForNextResults; onCreate reads
     * it back, defaulting to false.
     */
    private static final String STATE_ZOOM_TO_BBOX_FOR_NEXT_RESULTS = "state_zoom_to_bbox_for_next_results";
    /**
     * Bundle key for fallbackSearchBoundingBox, written with BundleUtils in onSaveInstanceState
     * and read in onCreate only when a saved state exists.
     */
    private static final String STATE_CACHED_FALLBACK_SEARCH_BOUNDING_BOX = "state_cached_fallback_search_bounding_box";

    /**
     * Created in onCreate. It supplies the visible region for the travel guide button and the ad
     * snippets merged into the list, is told about every new search source, and loads regions for
     * the box seen when the camera goes idle.
     */
    public GeoRegionAdsViewModel geoRegionViewModel;
    /**
     * Shared instance obtained in onCreate that holds the session's current filter. Bounds
     * searches start from its filter, and forwarded intents and restored searches overwrite it.
     */
    public SearchSessionManager searchSessionManager;
    /**
     * Map zoom rounded to an int. It is -1 from onCreate until the first map interaction;
     * getMapConfig skips the travel guide button while it is negative, and onCameraIdle compares
     * against it to detect a change.
     */
    public int zoomLevel;
    /**
     * Copied from the map view model when a snippet is selected or deselected, and cleared when
     * details load. While true, getMapConfig hides the pro button and, unless a region is
     * selected, the start search button.
     */
    public boolean wasSnippetOpen;
    /**
     * Set by scroll end, scale end and locate-me events, then consumed once by onCameraIdle, which
     * re-runs the current search for the visible box.
     */
    public boolean searchOnIdle;
    /**
     * Toolbar found inside the bottom app bar in onCreateView; menus are inflated into it only in
     * the toolbar layout, otherwise into the search bar.
     */
    public Toolbar toolbar;
    /**
     * Found by its tag when the fragment is recreated, otherwise created and added in
     * onCreateView. Many handlers use it without a null check, so they need onCreateView to have
     * run first.
     */
    public SearchBarFragment searchBarFragment;
    public SuggestFragment suggestFragment;
    public CardTextView startSearchButton;
    public CardTextView travelGuideButton;
    public EmptyStateView emptyView;
    public AutoSizeFloatingActionButton proFab;
    /**
     * True only when the latest result made resetFallbackBox reopen the search with a new box;
     * getSearchBoundingBox then skips its own null rule and defers to the superclass. It survives
     * recreation through the saved state.
     */
    public boolean zoomToBboxForNextResults;
    /**
     * Box that resetFallbackBox may enlarge when an empty result still uses exactly this box. It
     * is seeded from a forwarded filter in handleIntent and set to null by any non-empty result,
     * so the widening happens at most once per seeded search.
     */
    public BoundingBox fallbackSearchBoundingBox;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new fragment instance
     */
    @NonNull
    public static MapSearchFragment newInstance(@Nullable String url) {
        // Equivalent to newInstanceFull with replaceRoot true, tab index 0 and no view types or
        // builder; every factory here ends in createArguments.
        MapSearchFragment fragment = new MapSearchFragment();
        fragment.setArguments(createArguments(url, true, 0, null, null));
        return fragment;
    }

    /**
     * Creates a new instance of this fragment with a list builder.
     *
     * @param builder Builder where a filter is set
     * @return A new fragment instance
     */
    @NonNull
    public static MapSearchFragment newInstanceWithBuilder(
            @Nullable String url, @Nullable SnippetListFragment.Builder builder) {

        MapSearchFragment fragment = new MapSearchFragment();
        // Same defaults as newInstance but keeps the caller's builder, whose data source later
        // makes hasArgumentList true.
        fragment.setArguments(createArguments(url, true, 0, null, builder));
        return fragment;
    }

    /**
     * Creates a new instance of this fragment with view types.
     *
     * @param viewTypes Array of view types
     * @param builder   Builder where a filter is set
     * @return A new fragment instance
     */
    @NonNull
    public static MapSearchFragment newInstanceWithTypes(
            @Nullable String url, @Nullable ContentListFragmentFactory.ViewType[] viewTypes, @Nullable SnippetListFragment.Builder builder) {

        MapSearchFragment fragment = new MapSearchFragment();
        // Like newInstanceWithBuilder, with an explicit array of view types added to the
        // arguments.
        fragment.setArguments(createArguments(url, true, 0, viewTypes, builder));
        return fragment;
    }

    /**
     * Creates a new instance of this fragment with a flag.
     *
     * @param builder Builder where a filter is set
     * @return A new fragment instance
     */
    @NonNull
    public static MapSearchFragment newInstanceWithFlag(
            @Nullable String url, boolean replaceRoot, @Nullable SnippetListFragment.Builder builder) {

        // Delegates to newInstanceFull with tab index 0 and no view types.
        return MapSearchFragment.newInstanceFull(url, replaceRoot, 0, null, builder);
    }

    /**
     * Creates a new instance of this fragment with a flag and an index.
     *
     * @param builder Builder where a filter is set
     * @return A new fragment instance
     */
    @NonNull
    public static MapSearchFragment newInstanceWithIndex(
            @Nullable String url, boolean replaceRoot, int tabIndex,
            @Nullable SnippetListFragment.Builder builder) {

        // Delegates to newInstanceFull with no view types.
        return MapSearchFragment.newInstanceFull(url, replaceRoot, tabIndex, null, builder);
    }

    /**
     * Full constructor for instance of this fragment.
     *
     * @param viewTypes Array of view types
     * @param builder   Builder where a filter is set
     * @return A new fragment instance
     */
    @NonNull
    public static MapSearchFragment newInstanceFull(
            @Nullable String url, boolean replaceRoot, int tabIndex,
            @Nullable ContentListFragmentFactory.ViewType[] viewTypes, @Nullable SnippetListFragment.Builder builder) {

        // All other factory methods end here or build the same createArguments call directly.
        MapSearchFragment fragment = new MapSearchFragment();
        fragment.setArguments(createArguments(url, replaceRoot, tabIndex, viewTypes, builder));
        return fragment;
    }

    /**
     * Check for valid filter query(used filed: types {@link SearchType})
     *
     * @param filterQuery Current filter query
     * @return Value indicating if the filter is valid for use with a map
     */
    public static boolean supportsMapSearch(@Nullable final FilterQueryX filterQuery) {
        // A null query or a null type set counts as map capable. Only a set with exactly one type
        // from USER, BASKET, ORGANIZATION, GUIDE or REGION returns false: {USER} gives false,
        // while {USER, GUIDE} has two entries and gives true.
        final Set<SearchType> types;
        if (filterQuery != null && filterQuery.getTypes() != null) {
            types = filterQuery.getTypes();
        } else {
            return true;
        }
        if (types.size() == 1) {
            SearchType searchType = types.iterator().next();
            if (SearchType.USER == searchType ||
                    SearchType.BASKET == searchType ||
                    SearchType.ORGANIZATION == searchType ||
                    SearchType.GUIDE == searchType ||
                    SearchType.REGION == searchType
            ) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getPageSize() {
        // Repository-query sources use the superclass page size; filter sources, and the case
        // where no source exists yet, load 25 items per page.
        final OoiDataSource searchSource = getSearchSource();
        if (searchSource != null && searchSource.getKind() == DataSourceKind.REPOSITORY_QUERY) {
            return super.getPageSize();
        }
        return 25;
    }

    @Override
    public boolean isSearchScreen() {
        return true;
    }

    /**
     * Replaces only the free text and keeps the current source kind. A filter source keeps all its
     * other fields, and openFilter does not reapply the language filter. A repository query gets
     * its filter's text replaced, starting from an empty filter builder if it has none. With no
     * source, a text-only filter opens in the list view with the language filter applied.
     */
    public void applyQuery(@NonNull SearchBarFragment fragment, @Nullable String query) {
        final OoiDataSource searchSource = getSearchSource();
        if (searchSource != null && searchSource.getKind() == DataSourceKind.FILTER) {
            openFilter(((AdsSnippetsDataSource) searchSource).getFilterQuery().newBuilder().query(query).build(),
                    getNavigation().getCurrentView());
        } else if (searchSource != null && searchSource.getKind() == DataSourceKind.REPOSITORY_QUERY) {
            final RepositoryQuery repositoryQuery = ((RepositoryQueryOoiDataSource) searchSource).getRepositoryQuery();
            final FilterQueryX.Builder filterQueryBuilder =
                    repositoryQuery.mFilterQuery != null ?
                            repositoryQuery.mFilterQuery.newBuilder() :
                            FilterQueryX.builder();
            openRepositorySearch(repositoryQuery.newBuilder()
                    .filterQuery(filterQueryBuilder.query(query).build()).build(), getNavigation().getCurrentView());
        } else {
            openFilterSearch(FilterQueryX.builder().query(query).build(),
                    "item_list", true);
        }
    }

    /**
     * Only filter sources are checked with supportsMapSearch; repository queries and the no-source
     * case always allow the map.
     */
    public final boolean canShowMap() {
        final OoiDataSource searchSource = getSearchSource();
        if (searchSource != null && searchSource.getKind() == DataSourceKind.FILTER) {
            return supportsMapSearch(((AdsSnippetsDataSource) searchSource).getFilterQuery());
        }
        return true;
    }

    @Override
    public void onItemsUpdated(@NonNull SnippetListFragment fragment, @NonNull DataResult<OoiSnippet> requestInfoData) {
        // The empty view is reset and hidden first, so a stale message from an earlier result
        // never outlives a new result.
        emptyView.setVisibility(View.GONE);
        emptyView.reset();

        boolean zoomToFallbackBounds = false;
        // Empty result with an error: the fallback box gets the first chance to retry. The
        // connection dialog appears only when no retry started and the map is part of the
        // navigation.
        if (requestInfoData.getItems().isEmpty() && requestInfoData.getError() != null) {
            zoomToFallbackBounds = resetFallbackBox();
            if (!zoomToFallbackBounds && getNavigation().contains("navigation_item_map")) {
                showDialog(AlertDialogBuilder.builder()
                        .title(getString(R.string.no_results))
                        .message(getString(R.string.no_server_connect))
                        .positiveButton(getString(R.string.ok))
                        .build(), null);
            }
        } else if (requestInfoData.getItems().isEmpty()) {
            // Empty result without an error: again a fallback retry takes precedence over any
            // empty-state message.
            zoomToFallbackBounds = resetFallbackBox();
            if (!zoomToFallbackBounds) {
                final OoiDataSource searchSource = getSearchSource();
                boolean showDefaultEmpty = getNavigation().contains("navigation_item_map");
                if (searchSource != null && searchSource.getKind() == DataSourceKind.FILTER) {
                    final FilterQuery filterQuery = ((AdsSnippetsDataSource) searchSource).getFilterQuery();
                    // When the filter limits results to exactly one fully translated language, the
                    // empty view offers an action that drops that limit via onClearFilterClick
                    // instead of the default message.
                    final Set<String> languages = filterQuery.getFullyTranslatedLanguages();
                    if (languages != null && languages.size() == 1) {
                        emptyView.getText().setText(R.string.no_results);
                        emptyView.getAction().setText(R.string.filter_allLanguages);
                        emptyView.getAction().setVisibility(View.VISIBLE);
                        emptyView.getAction().setOnClickListener(this::onClearFilterClick);

                        emptyView.setVisibility(View.VISIBLE);
                        showDefaultEmpty = false;
                    }
                }
                if (showDefaultEmpty) {
                    // A filter with a bounding box gets the map-specific message, since its
                    // results were confined to the searched area; other sources get the plain
                    // no-results text.
                    final int emptyPaneMessageRes = hasBoundingBoxFilter() ? R.string.map_generic_option_no_result_message : R.string.no_results;
                    emptyView.getText().setText(emptyPaneMessageRes);
                    emptyView.getAction().setVisibility(View.GONE);

                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Any non-empty result ends fallback handling, so a later empty result for the same
            // box will not be widened.
            fallbackSearchBoundingBox = null;
        }
        // Switches to the list tab first when the current filter cannot be shown on a map.
        ensureListVisible();

        super.onItemsUpdated(fragment, requestInfoData);

        // Assigned only after the superclass has processed this result, and true only when
        // resetFallbackBox reopened the search with a new box.
        zoomToBboxForNextResults = zoomToFallbackBounds;

        // The list is finally given the view model's current ad snippets, and the view model is
        // handed the active source so it can refresh them.
        fragment.setItems(geoRegionViewModel.getAdSnippets().getValue());
        geoRegionViewModel.onFilterChanged(getSearchSource());
    }

    /**
     * True in the non-toolbar layout when the map is in the navigation and the list shows
     * snippets, or whenever the map reports BUSY; updateSearchBarState feeds this into the search
     * bar's visibility.
     */
    public final boolean needsLoadingState() {
        SnippetListFragment listFragment = getListFragment();
        return (!isToolbarLayout() && getNavigation().contains("navigation_item_map") && listFragment != null && listFragment.isShowingSnippets())
                || getMapViewModel().getBusyState().getValue() == BusyState.State.BUSY;
    }

    /**
     * Reads this fragment's own arguments, so it reports whether the screen was opened with a
     * predefined list rather than the live search source.
     */
    public final boolean hasArgumentList() {
        return SnippetListFragment.newBuilderFrom(getArguments()).getDataSource() != null;
    }

    @Override
    public MapConfig getMapConfig() {
        // Starts from the superclass config, adds the speed-dial menu and hides the compass in
        // fullscreen, then derives padding and animates the travel guide, start search and pro
        // buttons from the current sheet, suggestion and selection state.
        MapConfig.Builder padding = super.getMapConfig().toBuilder()
                .setMenu(de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.map_additional_options_speed_dial_menu)
                .setCompassVisible(!isMapFullscreen());

        ContentSheet contentSheet = getContentSheet();
        boolean resultsVisible = contentSheet != null && contentSheet.isExpanded();
        boolean searchVisible = suggestFragment != null && suggestFragment.isVisible();
        // The running offset begins with the base config's bottom padding, with -1 read as 0. With
        // the search bar showing it grows by 56dp: at density 2 that is 0 + 112 px.
        int paddingTop = padding.getBottomPadding() != -1 ? padding.getBottomPadding() : 0;
        if (isSearchBarVisible()) {
            int searchBarHeight = DimensionUtils.dpToPx(requireContext(), 56f);
            paddingTop += searchBarHeight;
        }

        // With a map snippet open in the toolbar layout the sheet height is added too; the map's
        // bottom padding becomes that height except on the root page while results are collapsed.
        if (isMapOpen() && isToolbarLayout()) {
            int sheetHeight = MapSnippetFragment.calculateSheetHeight(getContext());
            paddingTop += sheetHeight;
            if (!isRootPage() || resultsVisible) {
                padding.setBottomPadding(sheetHeight);
            }
        }
        // The travel guide button shows the visible region's title only when a region exists,
        // results and suggestions are hidden, the page is not root and no map snippet is open. Any
        // running animation is cancelled first so the new alpha and lift replace it.
        if (travelGuideButton != null && zoomLevel >= 0) {
            GeoRegion aoi = geoRegionViewModel.getVisibleRegion().getValue();
            boolean hasTravelMarker;
            if (aoi != null && !resultsVisible && !isRootPage() && !searchVisible && !isMapOpen()) {
                travelGuideButton.setText(aoi.getTitle());
                hasTravelMarker = true;
            } else {
                hasTravelMarker = false;
            }
            travelGuideButton.animate().cancel();
            travelGuideButton.setClickable(hasTravelMarker);
            travelGuideButton.animate()
                    .alpha(hasTravelMarker ? 1f : 0f)
                    .translationY(-paddingTop)
                    .start();
        }

        // On non-root pages the top padding is zeroed unless suggestions are showing.
        if (!isRootPage() && !searchVisible) {
            padding.setTopPadding(0);
        }

        // The pro button's visibility is decided in the callback, so it may change after this
        // method has returned.
        ActionDialogs.confirmWithProAccess(this, this::updateProFabVisibility);

        int paddingStart = padding.getStartPadding() != -1 ? padding.getStartPadding() : 0;
        // Results, suggestions or the list view hide both buttons. A map selection hides the pro
        // button but leaves the start button visible when a region is selected, because
        // getRegionOrBounds then searches that region.
        boolean hideDueToResults = searchVisible || "item_list".equals(getNavigation().getCurrentView()) || resultsVisible || (!isToolbarLayout() && isListOnly());
        boolean hideDueToSelection = isMapOpen() || wasSnippetOpen;
        float fabAlpha = (hideDueToResults || hideDueToSelection) ? 0f : 1f;
        float startButtonAlpha = hideDueToResults || (hideDueToSelection && getSelectedRegionId() == null) ? 0f : 1f;

        // Same cancel-then-animate order as the travel guide button; the button is clickable only
        // while its target alpha is above zero.
        startSearchButton.animate().cancel();
        startSearchButton.setClickable(startButtonAlpha > 0f);
        startSearchButton.animate()
                .alpha(startButtonAlpha)
                .translationY(resultsVisible ? 0 : padding.getTopPadding(getActivity()))
                .translationX(paddingStart / 2f)
                .start();

        // Bottom offset for the pro button: zero with results expanded. On a phone in landscape it
        // is reduced by 50, and it grows by the search bar height while the bar is visible and
        // results are collapsed.
        float paddingBottom = resultsVisible ? 0f : padding.getBottomPadding();
        boolean extendedBarVisible = !AppSettings.isTablet(requireActivity()) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (extendedBarVisible) {
            paddingBottom -= 50f;
        }

        if (!resultsVisible && isSearchBarVisible()) {
            paddingBottom += DimensionUtils.getSearchBarHeight(requireContext());
        }
        proFab.animate().cancel();
        proFab.setClickable(fabAlpha > 0f);
        proFab.animate()
                .alpha(fabAlpha)
                .translationX(paddingStart)
                .translationY(-paddingBottom)
                .start();
        // FAB padding of 32dp is reserved in the map config only while the pro button is meant to
        // be seen.
        if (fabAlpha > 0f) {
            padding.setFabPadding(DimensionUtils.dpToPx(requireContext(), 32f));
        }

        // Tells the map config whether the map is one of the navigation entries.
        padding.setMapInNavigation(getNavigation().contains("navigation_item_map"));

        // The empty view is hidden when the pro button is hidden or when it currently shows an
        // action, and shown otherwise, so this can override what onItemsUpdated set.
        emptyView.setVisibility(!(fabAlpha > 0f) || emptyView.isShowingAction() ? View.GONE : View.VISIBLE);

        return padding.build();
    }

    /**
     * Callback of confirmWithProAccess: the pro button is hidden when a message is to be shown or
     * no paywall is available, and shown otherwise.
     */
    private Unit updateProFabVisibility(Boolean showMessage) {
        if (showMessage || !PaywallAvailability.isAvailable(requireContext())) {
            proFab.setVisibility(View.GONE);
        } else {
            proFab.setVisibility(View.VISIBLE);
        }

        return null;
    }

    /**
     * Opens the search list for the given filter.
     *
     * @param filterQuery Current filter
     * @param display     Display type to toggle
     */
    public final void openFilterSearch(@NonNull FilterQueryX filterQuery,
                                       @NonNull String display,
                                       boolean applyLanguageFilter) {

        // The language filter is applied before the source is built. The new source inherits the
        // previous source's ad campaign query and snippet id source, so changing filters keeps
        // those. The search bar text is set after showSearchList, because showSearchList clears
        // it.
        if (applyLanguageFilter) {
            filterQuery = withLanguageFilter(filterQuery);
        }
        final OoiDataSource prevSource = getSearchSource();
        final AdsSnippetsDataSource nextSource = new AdsSnippetsDataSource(filterQuery);
        if (prevSource != null) {
            nextSource.setAdsCampaignQuery(prevSource.getAdsCampaignQuery());
            nextSource.setSnippetIdSource(prevSource.getSnippetIdSource());
        }
        showSearchList(nextSource, display);
        searchBarFragment.setQuery(filterQuery.getQuery());
    }

    public final void openFilter(@NonNull FilterQueryX filterQuery, @NonNull String display) {
        // Skips withLanguageFilter, so the language field stays as the caller left it;
        // onClearFilterClick relies on this to keep a null language.
        openFilterSearch(filterQuery, display, false);
    }

    @Override
    public void onOoiSuggestionSelected(@NonNull SuggestFragment fragment, @NonNull OoiSuggestion suggestion) {
        final OoiDataSource currentSource = getSearchSource();
        if (currentSource != null && currentSource.getKind() == DataSourceKind.FILTER &&
                suggestion.getType() == Suggestion.Type.REGION) {
            // the list arguments get the region of the suggestion and no bounding box
            final SnippetListFragment listFragment = getListFragment();
            final Bundle args = listFragment != null ? listFragment.getArguments() : null;
            final SnippetListFragment.Builder builder = args != null ? SnippetListFragment.newBuilderFrom(args) : null;
            if (builder != null) {
                args.putAll(builder.setFilterQuery(((AdsSnippetsDataSource) currentSource).getFilterQuery().newBuilder()
                        .region(suggestion.getId()).boundingBox(null).build()).toBundle());
                listFragment.setArguments(args);
                listFragment.reloadItems();
            }
        }
        collapseSheet();
        searchBarFragment.collapse();
        getNavigation().setActive("navigation_item_map", true);
        getMapViewModel().selectOoi(suggestion);
    }

    /**
     * Opens the search list for the given repository query.
     *
     * @param repositoryQuery Repository query to show
     * @param display         Display type to toggle
     */
    public final void openRepositorySearch(@NonNull RepositoryQuery repositoryQuery, @NonNull String display) {
        // Counterpart of openFilterSearch for repository queries, with the same carry-over of ad
        // campaign and snippet id sources; no language filter is applied, and a query without a
        // filter leaves the bar empty.
        final OoiDataSource prevSource = getSearchSource();
        final RepositoryQueryOoiDataSource nextSource = new RepositoryQueryOoiDataSource(repositoryQuery);
        if (prevSource != null) {
            nextSource.setAdsCampaignQuery(prevSource.getAdsCampaignQuery());
            nextSource.setSnippetIdSource(prevSource.getSnippetIdSource());
        }
        showSearchList(nextSource, display);
        searchBarFragment.setQuery(repositoryQuery.mFilterQuery != null ? repositoryQuery.mFilterQuery.getQuery() : "");
    }

    @Override
    public void handleBack() {
        if (searchBarFragment != null && searchBarFragment.isCollapsed()) {
            toggleSearch(false);
        } else if (!isRootPage()) {
            toggleSearch(true);
        } else {
            super.handleBack();
        }
    }

    public final void showSearchList(OoiDataSource source, String display) {
        // Does nothing when the fragment is not usable. The bar is collapsed and cleared before
        // the list changes, which is why callers set the query text afterwards.
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }
        searchBarFragment.collapse();
        searchBarFragment.clearQuery();
        SnippetListFragment listFragment = getListFragment();
        // First call: the list fragment is created with the source, faded in, and added under the
        // tag ooi_list_fragment on the back stack, so back removes it. Later calls merge the new
        // source into its arguments and reload, skipped once its state is saved because
        // setArguments is then not allowed.
        if (listFragment == null) {
            listFragment = SnippetListFragment.newBuilder()
                    .setDataSource(source)
                    .build();

            listFragment.setEnterTransition(new Fade());
            setupListFragment(listFragment);
            getChildFragmentManager().beginTransaction()
                    .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.fragment_container_list, listFragment, "ooi_list_fragment")
                    .addToBackStack(null)
                    .commit();
        } else {
            final Bundle listArguments = listFragment.getArguments();
            if (listArguments != null && !listFragment.isStateSaved()) {
                listArguments.putAll(SnippetListFragment.newBuilder()
                        .setDataSource(source)
                        .toBundle());
                listFragment.setArguments(listArguments);
                setupListFragment(listFragment);
                listFragment.reloadItems();
            }
        }
        // The requested display tab is activated only if the navigation does not already contain
        // it.
        if (!getNavigation().contains(display)) {
            getNavigation().setActive(display, true);
        }
        // Refreshes the start button's label and colors for the new source, then asks the
        // updatable, if any, to update.
        updateStartSearchButton(true);

        final Updatable updatable = getUpdatable();
        if (updatable != null) {
            updatable.update();
        }
    }

    @Override
    public boolean handleIntent(@NonNull Bundle bundle) {
        String action = bundle.getString("intent_action");
        if ("com.google.android.gms.actions.SEARCH_ACTION".equals(action)) {
            String query = bundle.getString(SearchManager.QUERY);

            if (query != null && !query.isEmpty()) {
                getHandler().post(() -> runVoiceSearch(query));
            }
            return true;
        } else if (Intent.ACTION_VIEW.equals(action)) {
            // For view links containing wt=, a parsed location is selected on the map as an
            // offline snippet, or a format error toast appears. The camera position is parsed from
            // the same data independently.
            String data = URLDecoder.decode(bundle.getString("intent_action_data_string", "UTF-8"));
            if (data.contains("wt=")) {
                ApiLocation apiLocationModel = DeepLinkRouter.parseLocationFromUrl(data);
                if (apiLocationModel != null) {
                    OoiSnippet snippet = OfflineSnippetFactory.create(requireContext(), apiLocationModel);
                    getMapViewModel().selectSnippet(snippet, false);
                } else {
                    Toast.makeText(requireContext(), R.string.coordinate_link_wrong_format, Toast.LENGTH_SHORT).show();
                }
            }
            CameraPosition cameraPosition = DeepLinkRouter.parseCameraFromUrl(data);
            if (cameraPosition != null) {
                withMapInteraction((MapInteraction i) -> moveCameraTo(cameraPosition, i));
            }
            return true;
        } else if ("com.zendelix.FORWARDED_TO_BOTTOM_BAR_MENU_ITEM".equals(action)) {
            // A forwarded bottom-bar filter becomes the session filter, and its bounding box
            // becomes the fallback box, which lets resetFallbackBox widen it once if nothing is
            // found. The display is the first view item from the bundle, else the current view.
            final SnippetListFragment.Builder builder = SnippetListFragment.newBuilderFrom(bundle);
            final OoiDataSource ooiDataSource = builder.getDataSource();
            if (ooiDataSource != null && ooiDataSource.getKind() == DataSourceKind.FILTER) {
                final FilterQueryX filterQuery = ((AdsSnippetsDataSource) ooiDataSource).getFilterQuery();

                final List<ContentListFragmentFactory.ViewType> values = getViewItems(bundle, "navigation_view_items");
                final String display =
                        values != null && !values.isEmpty() ? values.get(0).getValue() : getNavigation().getCurrentView();

                if (filterQuery != null) {
                    searchSessionManager.setFilter(filterQuery);
                    fallbackSearchBoundingBox = filterQuery.getBoundingBox();
                }
                openFilterSearch(filterQuery, display, true);
            }
            return true;
        } else if ("com.zendelix.showcase.OPEN_SEARCH_INTENT_ACTION".equals(action)) {
            // Popping the whole child back stack inclusively removes the list and suggestion
            // entries before the search bar opens.
            collapseSheet();
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            searchBarFragment.openSearch();
            return true;
        } else if ("com.zendelix.showcase.OPEN_DOWNLOAD_NEW_MAP_ACTION".equals(action)) {
            collapseSheet();
            // The download menu item is looked up in the toolbar menu in the toolbar layout,
            // otherwise in the search bar menu. The inactive item is preferred, and either one is
            // handled as if the user tapped it.
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Menu menu = isToolbarLayout() && toolbar != null ?
                    toolbar.getMenu() : searchBarFragment.getMenu();
            MenuItem menuItem = menu != null ? menu.findItem(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.item_download_inactive) : null;
            if (menuItem == null) {
                menuItem = menu != null ? menu.findItem(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.item_download) : null;
            }
            if (menuItem != null) {
                onMenuItemClick(menuItem);
            }
            return true;
        } else if ("com.zendelix.showcase.SHOW_SNIPPET_INTENT_ACTION".equals(action)) {
            // When the list tab exists the map tab is deactivated, then the superclass handles the
            // snippet.
            if (getNavigation().contains("item_list")) {
                getNavigation().setActive("navigation_item_map", false);
            }
        } else if ("com.zendelix.showcase.ACTION_TRIGGER_BBOX_SEARCH".equals(action)) {
            openSearchWithToggle(true);
        } else if ("com.zendelix.showcase.SHOW_ROUTE_SEARCH".equals(action)) {
            withMapInteraction((MapInteraction interaction) -> openRouteSearch(bundle, interaction));
            return true;
        }
        return super.handleIntent(bundle);
    }

    /**
     * Nothing happens when the bundle yields no camera position. The bounds search runs in the
     * camera callback so it uses the box after the move; the sheet collapse happens right away.
     */
    private void openRouteSearch(@NonNull Bundle bundle, @NonNull MapInteraction interaction) {
        final CameraPosition position = DeepLinkRouter.cameraFromBundle(interaction, bundle);
        if (position == null) {
            return;
        }
        interaction.moveCamera(position, false, (mapInteraction, cancelled) -> openBoundsSearch(bundle, mapInteraction, cancelled));

        if (isMapOpen()) {
            collapseSheet();
        }
    }

    /**
     * Puts the current visible box into the session filter, then lets DeepLinkRouter apply the
     * bundle's options. A missing display value counts as map; only the value map opens the map
     * tab, anything else opens the list.
     */
    private void openBoundsSearch(Bundle bundle, MapInteraction interaction, boolean cancelled) {
        final FilterQueryX other =
                DeepLinkRouter.filterFromBundle(searchSessionManager.getFilter().newBuilder()
                                .boundingBox(interaction.getBoundingBox()).build(),
                        bundle);
        final String currentView = bundle.getString("display", "map")
                .equals("map") ?
                "navigation_item_map" : "item_list";
        openFilterSearch(other, currentView, true);
    }

    public final void openSearchFromSuggest() {
        // Passes false, so while a filter search is active the start button ends it instead of
        // searching again.
        openSearchWithToggle(false);
    }

    public final void openSearchWithToggle(boolean closeFilter) {
        // The work runs once a MapInteraction is available, since the visible box is needed.
        withMapInteraction((MapInteraction interaction) -> performBoundsSearch(closeFilter, interaction));
    }

    private void performBoundsSearch(boolean closeFilter, MapInteraction interaction) {
        OoiDataSource searchSource = getSearchSource();
        // With a filter search active and no forced close, the search ends by collapsing the sheet
        // and popping the whole child back stack.
        if (searchSource != null && (searchSource.getKind() == DataSourceKind.FILTER && !closeFilter)) {
            collapseSheet();
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // Starting a new search needs location services; otherwise a cancelable dialog appears
            // and no search starts.
            if (!LocationChecks.isLocationEnabled(requireContext())) {
                showDialog(AlertDialogBuilder.builder()
                        .message(getString(R.string.alert_offline_text))
                        .title(getString(R.string.alert_offline_head))
                        .positiveButton(getString(R.string.ok))
                        .cancelable(true)
                        .canceledOnTouchOutside(true)
                        .build(), null);
                return;
            }
            AnalyticsFacade.trackLogin(null);
            // The session filter gets either the selected region with no box, or the visible box
            // with no region, never both, and opens in the map view with the language filter
            // applied.
            Pair<String, BoundingBox> regionOrBounds = getRegionOrBounds(interaction);
            FilterQueryX.Builder filterBuilder = searchSessionManager.getFilter().newBuilder()
                    .region(regionOrBounds.getFirst()).boundingBox(regionOrBounds.getSecond());
            if (isMapOpen()) {
                collapseSheet();
            }
            openFilterSearch(filterBuilder.build(), "navigation_item_map", true);
        }
    }

    @Override
    public BoundingBox getSearchBoundingBox(@NonNull DataResult<OoiSnippet> requestInfoData) {
        // Right after a fallback retry the superclass box is used. Otherwise a filter with no text
        // but with a bounding box or a non-empty region set returns null: {box set, text null}
        // gives null, while {box set, text given} goes to the superclass.
        if (zoomToBboxForNextResults) {
            return super.getSearchBoundingBox(requestInfoData);
        }
        OoiDataSource searchSource = getSearchSource();
        if (searchSource != null && searchSource.getKind() == DataSourceKind.FILTER) {
            FilterQueryX query = ((AdsSnippetsDataSource) searchSource).getFilterQuery();
            if (query.getQuery() == null && (query.getBoundingBox() != null || (query.getRegions() != null && !query.getRegions().isEmpty()))) {
                return null;
            }
        }
        return super.getSearchBoundingBox(requestInfoData);
    }

    /**
     * Checks whether the snippet list was empty for the current filter bbox, if so sets the search area to a larger area.
     *
     * @return returns true if the filter's bbox was change otherwise false
     */
    public final boolean resetFallbackBox() {
        boolean isSet = false;
        OoiDataSource searchSource = getSearchSource();
        if (searchSource != null && searchSource.getKind() == DataSourceKind.FILTER) {
            FilterQueryX query = ((AdsSnippetsDataSource) searchSource).getFilterQuery();
            if (query.getBoundingBox() != null && fallbackSearchBoundingBox != null &&
                    Arrays.equals(query.getBoundingBox().asFlatArray(), fallbackSearchBoundingBox.asFlatArray())) {

                // a small bbox gets enlarged once, otherwise the fallback bbox is dropped
                BoundingBox boundingBox = null;
                if (BoundingBoxUtils.getSize(query.getBoundingBox()) < 50) {
                    long boundingBoxPadding = 10000L;
                    boundingBox = query.getBoundingBox().newBuilder().padding(boundingBoxPadding).build();
                }
                isSet = true;
                fallbackSearchBoundingBox = boundingBox;
                openFilter(query.newBuilder()
                                .boundingBox(boundingBox).build(),
                        getNavigation().getCurrentView());
            }
        }
        // Whenever no retry started, the fallback is cleared, so a mismatching box disables any
        // later widening.
        if (!isSet) {
            fallbackSearchBoundingBox = null;
        }
        return isSet;
    }

    @Override
    public void onSearchSuggestionSelected(SuggestFragment fragment, SearchSuggestion suggestion) {
        collapseSheet();
        applyQuery(searchBarFragment, suggestion.getTitle());
    }

    @Override
    public void onLocationSuggestionSelected(SuggestFragment fragment, LocationSuggestion suggestion) {
        collapseSheet();
        searchBarFragment.collapse();
        getNavigation().setActive("navigation_item_map", true);
        getMapViewModel().selectLocation(suggestion);
    }

    @Override
    public void onEnterCoordinatesSelected(SuggestFragment fragment,
                                   EnterCoordinatesSuggestion suggestion) {

        // The coordinate entry depends on the user, which is loaded first; onUserForCoordinates
        // handles the result.
        ActionDialogs.loadUser(fragment, this::onUserForCoordinates);
    }

    /**
     * A missing user, missing membership or non-pro membership opens the coordinates help page; a
     * pro user gets the paywall launcher with the SHOW_ON_MAP feature and the last known location.
     */
    private Unit onUserForCoordinates(User user) {
        hideKeyboard();
        collapseSheet();
        searchBarFragment.collapse();
        if (user == null || user.getMembership() == null || !user.getMembership().isProUser()) {
            OoiNavigation.openPage(this, new ContentRightsArgs(HelpPage.COORDINATES));
        } else {
            getPaywallLauncher()
                    .launch(PaywallModuleFragment.requireFeature(PaywallModuleFragment.Feature.SHOW_ON_MAP,
                            LastLocationProvider.getLastLocation(requireContext())), null);
        }
        return null;
    }

    @Override
    public void onCoordinateSuggestionSelected(SuggestFragment fragment, CoordinateSuggestion suggestion) {
        collapseSheet();
        searchBarFragment.collapse();
        getNavigation().setActive("navigation_item_map", true);
        getMapViewModel().selectCoordinates(suggestion);
    }

    /**
     * Uses the system language as the only translation language when the user hides untranslated content.
     */
    public final FilterQueryX withLanguageFilter(FilterQueryX filterQuery) {
        // Reads the user's current LiveData value, so a user not loaded yet is null and takes the
        // else branch. In that branch the language is set to the empty string instead of the
        // system code.
        User user = UserLiveData.Companion.getInstance(requireActivity().getApplication()).getValue();
        if (user != null && user.getAccountSettings() != null
                && user.getAccountSettings().getTranslationPreference() == TranslationPreference.HIDE_UNTRANSLATED) {
            String languageCode = requireContext().getResources()
                    .getString(com.zendelix.wearcommunication.R.string.app__system_language_code);
            return filterQuery.newBuilder().fullyTranslatedLanguage(languageCode).build();
        }
        return filterQuery.newBuilder().fullyTranslatedLanguage("").build();
    }

    @Override
    public void onFilterApplied(FilterModuleFragment filterFragment, OoiDataSource dataSource) {
        if (dataSource.getKind() == DataSourceKind.FILTER &&
                !supportsMapSearch(((AdsSnippetsDataSource) dataSource).getFilterQuery())) {

            FilterQueryX filter = ((AdsSnippetsDataSource) dataSource).getFilterQuery();
            AdsSnippetsDataSource filteredDataSource = new AdsSnippetsDataSource(filter
                    .newBuilder().region(null).boundingBox(null)
                    .build());
            filteredDataSource.setSnippetIdSource(dataSource.getSnippetIdSource());
            filteredDataSource.setAdsCampaignQuery(dataSource.getAdsCampaignQuery());
            super.onFilterApplied(filterFragment, filteredDataSource);
        } else if (dataSource.getKind() == DataSourceKind.REPOSITORY_QUERY) {
            RepositoryQuery repositoryQuery = ((RepositoryQueryOoiDataSource) dataSource).getRepositoryQuery();
            if (repositoryQuery != null) {
                MenuRepository.getInstance(requireContext()).record(repositoryQuery);
            }
            super.onFilterApplied(filterFragment, dataSource);
        } else {
            super.onFilterApplied(filterFragment, dataSource);
        }
    }

    @Override
    public void onDismissed(@NonNull KnowledgePageSliderDialogFragment fragment) {
        if ("tag_tutorial_wizard_dialog".equals(fragment.getTag())) {
            if (PaywallAvailability.isAvailable(getContext())) {
                startSearchButton.callOnClick();
                ActionDialogs.observeResultOnce(this, showResult -> {
                    if (showResult) {
                        ActionDialogs.confirmWithProAccess(this, showMessage -> {
                            if (!showMessage) OoiNavigation.openDefaultHelp(this);
                            return null;
                        });
                    }
                    return null;
                });
            }
        }
        super.onDismissed(fragment);
    }

    @Override
    public void onQueryChanged(@Nullable String query) {
        // Keeps the search bar text in step after the superclass has handled the change.
        super.onQueryChanged(query);
        if (searchBarFragment != null) {
            searchBarFragment.setQuery(query);
        }

    }

    @Override
    public void onSearchBarAction(@NonNull SearchBarFragment fragment,
                                  SearchBarFragment.Action item) {
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }
        switch (item) {
            case OPEN:
                // OPEN: suggestions are cleared only when nothing is on the child back stack, then
                // shown as a back stack entry named suggest_fragment, which the listener set up in
                // onCreateView watches.
                if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                    suggestFragment.clear();
                }
                getChildFragmentManager().beginTransaction().show(suggestFragment).addToBackStack("suggest_fragment").commit();
                handleBack();
                break;

            case CLOSE:
                OoiDataSource searchSource = getSearchSource();
                if (searchSource != null && searchSource.getKind() == DataSourceKind.FILTER) {
                    AdsSnippetsDataSource source = (AdsSnippetsDataSource) searchSource;
                    // CLOSE: a search with text that the bar still shows is reopened without text,
                    // keeping all other filter fields. The suggestions are then hidden.
                    if (source.getFilterQuery() != null && source.getFilterQuery().getQuery() != null && !searchBarFragment.isQueryEmptyOrHidden()) {
                        openFilter(source.getFilterQuery().newBuilder().query(null).build(), getNavigation().getCurrentView());
                    }
                } else if (searchSource != null && searchSource.getKind() == DataSourceKind.REPOSITORY_QUERY) {
                    RepositoryQuery repositoryQuery = ((RepositoryQueryOoiDataSource) searchSource).getRepositoryQuery();
                    if (repositoryQuery.mFilterQuery != null &&
                            repositoryQuery.mFilterQuery.getQuery() != null && !searchBarFragment.isQueryEmptyOrHidden()) {
                        openRepositorySearch(repositoryQuery.newBuilder()
                                        .filterQuery(repositoryQuery.mFilterQuery.newBuilder()
                                                .query(null).build()).build(),
                                getNavigation().getCurrentView());
                    }
                }
                hideFragment(suggestFragment, "suggest_fragment");
                handleBack();
                break;

            case MENU:
                // MENU: while the search bar is visible the updatable is collapsed. Otherwise the
                // menu opens when the child back stack is empty, or one entry is popped.
                if (isSearchBarVisible()) {
                    Updatable updatable = getUpdatable();
                    if (updatable != null) {
                        updatable.collapse();
                    }
                } else if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                    openMenu();
                } else {
                    getChildFragmentManager().popBackStack();
                }
                break;

            case COLLAPSED:
            case EXPANDED:
                // A collapsed bar reports no menu, so onMenuUpdated sizes the bar as if it had
                // none.
                onMenuUpdated(fragment.isCollapsed() ? null : fragment.getMenu());
                break;
        }
    }

    @Override
    public void updateStartSearchButton(boolean force) {
        super.updateStartSearchButton(force);
        updateSearchBarState();
        final OoiDataSource searchSource = getSearchSource();
        if (searchSource != null && searchSource.getKind() == DataSourceKind.FILTER) {
            startSearchButton.setText(R.string.EndSearch);
            startSearchButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.oa_white));
            startSearchButton.setImageResource(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_eye_closed_white_24dp);
            startSearchButton.setCardBackgroundColor(ContextCompat.getColor(requireContext(),
                    de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_3f));
        } else {
            startSearchButton.setText(R.string.StartSearch);
            startSearchButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.customer_colors__group_b_text));
            startSearchButton.setImageResource(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_eye_group_b_24dp);
            startSearchButton.setCardBackgroundColor(
                    ContextCompat.getColor(requireContext(), R.color.customer_colors__group_b));
        }
    }

    @Override
    public boolean isSearchCollapsed() {
        // Also requires the suggestion list to be hidden.
        return super.isSearchCollapsed() && suggestFragment.isHidden();
    }

    @Override
    public boolean isSearchBarVisible() {
        // In the toolbar layout suggestions never hide the bar; otherwise a visible suggestion
        // list does.
        return super.isSearchBarVisible() && (isToolbarLayout() || suggestFragment == null || !suggestFragment.isVisible());
    }

    @Override
    public void onSearchRestored(@NonNull SavedSearch query) {
        super.onSearchRestored(query);

        if (searchBarFragment != null) {
            searchBarFragment.collapse();
        }
        updateSearchBarState();

        final OoiDataSource searchSource = getSearchSource();
        if (searchSource != null && searchSource.getKind() == DataSourceKind.FILTER) {
            FilterQueryX savedFilter = ((AdsSnippetsDataSource) searchSource).getFilterQuery();
            if (savedFilter != null) {
                searchSessionManager.setFilter(savedFilter);
            }
        } else if (searchSource != null && searchSource.getKind() == DataSourceKind.REPOSITORY_QUERY) {
            final RepositoryQuery repositoryQuery = ((RepositoryQueryOoiDataSource) searchSource).getRepositoryQuery();
            if (repositoryQuery != null) {
                MenuRepository.getInstance(requireContext()).record(repositoryQuery);
            }
        }
    }

    /**
     * Has no effect until the search bar fragment exists.
     */
    public final void updateSearchBarState() {
        if (searchBarFragment != null) {
            searchBarFragment.setSearchBarVisible(needsLoadingState());
        }
    }

    @Override
    public void onSuggestQueryChanged(@NonNull SearchBarFragment fragment, @NonNull String query) {
        if (suggestFragment != null) {
            suggestFragment.setQuery(query);
        }
    }

    @Override
    public void onLoadingChanged(@NonNull SuggestFragment fragment, boolean hasFocus) {
        boolean visible = hasFocus && !fragment.isHidden();
        searchBarFragment.setSearchBarVisible(visible || needsLoadingState());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMapViewModel().getBusyState().observe(lifecycleOwner(), this::onBusyStateChanged);
        geoRegionViewModel.getVisibleRegion().observe(lifecycleOwner(), this::onRegionChanged);
        final OoiDataSource searchSource = getSearchSource();
        if (isInForeground() &&
                (searchSource == null || searchSource.getKind() == DataSourceKind.FILTER)) {
            geoRegionViewModel.getAdSnippets().observe(lifecycleOwner(), this::onItemsChanged);
        }

        withMapInteraction(this::updateZoomLevel);
    }

    private void updateZoomLevel(MapInteraction interaction) {
        // Math.round rounds half up: zoom 12.5 gives 13, 12.4 gives 12.
        zoomLevel = (int) Math.round(interaction.getZoom());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        geoRegionViewModel = new ViewModelProvider(this).get(GeoRegionAdsViewModel.class);
        zoomLevel = -1;
        wasSnippetOpen = false;

        zoomToBboxForNextResults = savedInstanceState != null && savedInstanceState.getBoolean(STATE_ZOOM_TO_BBOX_FOR_NEXT_RESULTS, false);
        fallbackSearchBoundingBox = savedInstanceState != null ? BundleUtils.getBoundingBox(savedInstanceState, STATE_CACHED_FALLBACK_SEARCH_BOUNDING_BOX) : null;

        this.searchSessionManager = SearchSessionManager.getInstance(requireContext());
        searchOnIdle = false;

        // Every child back stack change updates the search bar's back button.
        getChildFragmentManager().addOnBackStackChangedListener(this::updateSearchBarVisibility);

        if (!isRestoredState()) {
            AnalyticsFacade.trackFeatureImpression(AnalyticsFacade.FeatureImpression.MAP);
        }
    }

    /**
     * The back button shows whenever the search bar itself is hidden.
     */
    private void updateSearchBarVisibility() {
        if (searchBarFragment != null) {
            searchBarFragment.setBackVisible(!isSearchBarVisible());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            return null;
        }

        final OoiDataSource searchSource = getSearchSource();
        // A repository-query source at creation time changes the suggestion mode, the placeholder
        // text and hides the overlay buttons further down.
        final boolean isOnMyPage = searchSource != null && searchSource.getKind() == DataSourceKind.REPOSITORY_QUERY;

        ViewGroup container_list = (ViewGroup) rootView;

        proFab = new AutoSizeFloatingActionButton(requireContext());
        // The pro button sits at the bottom start with an 8dp start margin and an 80dp bottom
        // margin; it stays gone until updateProFabVisibility runs.
        ViewGroup.MarginLayoutParams mainParams = createLayoutParams(Gravity.START | Gravity.BOTTOM,
                new int[]{DimensionUtils.dpToPx(requireContext(), 8f), 0, 0, DimensionUtils.dpToPx(requireContext(), 80f)});

        proFab.setImageResource(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_pro);
        proFab.setColorFilter(ContextCompat.getColor(requireContext(), R.color.oa_white));
        proFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(),
                de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.pro_blue_mid)));
        proFab.setVisibility(View.GONE);
        container_list.addView(proFab, mainParams);
        proFab.setOnClickListener(this::onProFabClick);

        // The top app bar's toolbar is hidden; the bottom app bar's toolbar is kept for menus.
        AppBarLayout topAppBar = rootView.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.app_bar_start);
        topAppBar.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.toolbar).setVisibility(View.GONE);
        View bottomAppBar = rootView.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.app_bar_end);
        toolbar = bottomAppBar.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.toolbar);

        // After recreation both child fragments already exist under their tags and are reused.
        // Otherwise they are created and added in one transaction, with suggestions hidden from
        // the start.
        searchBarFragment = (SearchBarFragment) getChildFragmentManager().findFragmentByTag("search_fragment");
        if(searchBarFragment == null) {
            suggestFragment = SuggestFragment.newInstance(
                    null,
                    isOnMyPage,
                    false,
                    false
            );
            searchBarFragment = SearchBarFragment.newInstance(
                    getString(isOnMyPage ? R.string.where_placeholder_MyPage : R.string.search_placeholder),
                    getSearchParams(),
                    !isSearchBarVisible(),
                    false,
                    isOnMyPage
            );
            if (FragmentStateKt.isFragmentUsable(this)) {
                getChildFragmentManager().beginTransaction()
                        .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.fragment_container_app_bar_start, searchBarFragment, "search_fragment")
                        .add(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.fragment_container_suggest, suggestFragment, "suggest_fragment")
                        .hide(suggestFragment)
                        .commit();
            }
        }else{
            suggestFragment = (SuggestFragment) getChildFragmentManager().findFragmentByTag("suggest_fragment");
        }

        // Watches the suggest_fragment entry. When the child stack empties and the screen has no
        // predefined list, the list is made visible and the bar and empty view are reset. Every
        // change refreshes the menu.
        getChildFragmentManager().addOnBackStackChangedListener(new BackStackListener(this) {
            @Override
            public void onBackStackChanged(String currentTag, String prevTag, int stackCount, int index) {
                if (stackCount == 0 && !MapSearchFragment.this.hasArgumentList()) {
                    MapSearchFragment.this.ensureListVisible();
                    searchBarFragment.collapse();
                    searchBarFragment.clearQuery();
                    emptyView.reset();
                    emptyView.setVisibility(View.GONE);
                }
                MapSearchFragment.this.withMapInteraction(this::applyInteraction);
            }

            private void applyInteraction(MapInteraction interaction) {
                MapSearchFragment.this.refreshMenu(interaction.isReloadRequired());
            }
        }.watch("suggest_fragment"));

        // The start button keeps its own colors on Android Q and later, because force dark is
        // disabled for it.
        startSearchButton = createCardButton(R.string.StartSearch,
                R.color.customer_colors__group_b,
                R.color.customer_colors__group_b_text,
                de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_eye_group_b_24dp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startSearchButton.setForceDarkAllowed(false);
        }
        ViewGroup.MarginLayoutParams startSearchLayoutParams = createLayoutParams(Gravity.CENTER_HORIZONTAL | Gravity.TOP,
                new int[]{0, DimensionUtils.dpToPx(requireContext(), 16f), 0, 0});
        container_list.addView(startSearchButton, startSearchLayoutParams);
        startSearchButton.setOnClickListener(this::onStartSearchClick);

        // The empty view is centered, slightly transparent and hidden until a result calls for it.
        emptyView = new EmptyStateView(requireContext());
        emptyView.setAlpha(0.9f);
        emptyView.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams emptyViewLayoutParams = createLayoutParams(Gravity.CENTER, new int[]{0, 0, 0, 0});
        container_list.addView(emptyView, emptyViewLayoutParams);

        // Added only when the travel guide resource flag is set. Its text may use the screen width
        // minus four times 56dp: at 1080 px and density 3 that is 1080 - 672 = 408 px.
        if (getResources().getBoolean(R.bool.travel_guide__enabled)) {
            travelGuideButton = createCardButton(0,
                    R.color.oa_white,
                    R.color.oa_black,
                    de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_book_black_24dp);

            int paddingDp = DimensionUtils.dpToPx(requireContext(), 56f);
            travelGuideButton.setTextMaxWidth(getResources().getDisplayMetrics().widthPixels - Math.round(paddingDp * 4f));
            ViewGroup.MarginLayoutParams travelGuideLayoutParams =
                    createLayoutParams(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
                            new int[]{0, 0, 0, DimensionUtils.dpToPx(requireContext(), 28f)});
            container_list.addView(travelGuideButton, travelGuideLayoutParams);
            travelGuideButton.setOnClickListener(this::onTravelGuideClick);
        }
        // Setting these buttons to GONE lasts, because getMapConfig changes only their alpha,
        // position and clickability.
        if(isOnMyPage){
            if(startSearchButton != null){
                startSearchButton.setVisibility(View.GONE);
            }
            if(travelGuideButton != null){
                travelGuideButton.setVisibility(View.GONE);
            }
        }
        // A root page opened with a predefined data source hides both buttons as well.
        if(isRootPage() && getArguments() != null && SnippetListFragment.newBuilderFrom(getArguments()).getDataSource() != null){
            if(startSearchButton != null){
                startSearchButton.setVisibility(View.GONE);
            }
            if(travelGuideButton != null){
                travelGuideButton.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    /**
     * Posted from handleIntent; it goes through the same path as a typed query.
     */
    private void runVoiceSearch(String query) {
        applyQuery(searchBarFragment, query);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.item_download_inactive) {
            withMapInteraction(this::onDownloadInactiveClick);
            return true;
        }

        if (item.getItemId() == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.item_download) {
            withMapInteraction(this::onDownloadClick);
            return true;
        }

        return super.handleMenuItem(item);
    }

    /**
     * Does nothing unless the fragment is attached. The toolbar menu is cleared and the bar
     * resized first; non-root pages then get the download menu. The root page inflates a module
     * menu only for repository queries and only when the arguments name a nonzero menu id.
     */
    public final void refreshMenu(boolean isReloadRequired) {
        if (!isAdded() || isDetached()) {
            return;
        }
        if (toolbar.getMenu() != null) {
            toolbar.getMenu().clear();
        }
        onMenuUpdated(null);
        if (!isRootPage()) {
            withMapInteraction(mapInteraction -> onMenuUpdate(isReloadRequired, mapInteraction));
            return;
        }

        final OoiDataSource searchSource = getSearchSource();
        if (searchSource != null && searchSource.getKind() == DataSourceKind.REPOSITORY_QUERY) {
            int menuId = getArguments() != null ? getArguments().getInt("module_toolbar_menu_id", 0) : 0;
            if (menuId == 0) {
                return;
            }
            if (isToolbarLayout()) {
                toolbar.inflateMenu(menuId);
                toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
            } else {
                searchBarFragment.inflateMenu(menuId);
                onMenuUpdated(searchBarFragment.isCollapsed() ? null : searchBarFragment.getMenu());
            }
        }
    }

    @Override
    public void onMenuUpdated(@Nullable Menu menu) {
        super.onMenuUpdated(menu);

        if (!isToolbarLayout() && searchBarFragment != null) {
            if (AppSettings.isTablet(requireContext())) {
                if (searchBarFragment.isCollapsed() || !searchBarFragment.hasMenu()) {
                    searchBarFragment.setMaxWidth(AppSettings.getWidth(requireContext()) - DimensionUtils.dpToPx(requireContext(), 16f));
                } else {
                    final int spacerWidth = getToolbarHeight(menu);
                    setContentPadding(DimensionUtils.dpToPx(requireContext(), 144f), 0, spacerWidth, 0);
                }
            } else {
                ScreenSizes screenInfo = ScreenSizes.get(requireContext());
                int padding = getToolbarHeight(menu) + DimensionUtils.dpToPx(requireContext(), 48f);
                searchBarFragment.setMaxWidth(screenInfo.width() - padding);
            }
        }
    }

    /**
     * Waits for the pro check so the download menu knows whether a message applies.
     */
    private void onMenuUpdate(boolean isReloadRequired, MapInteraction interaction) {
        ActionDialogs.confirmWithProAccess(this, showMessage -> updateDownloadMenu(isReloadRequired, interaction, showMessage));
    }

    /**
     * Runs from onStart, so the menu is rebuilt every time the fragment becomes visible.
     */
    private void restoreSearchState(MapInteraction interaction) {
        refreshMenu(interaction.isReloadRequired());
    }

    private void onStartSearchClick(View view) {
        openSearchFromSuggest();
    }

    private void onDownloadClick(MapInteraction interaction) {
        ActionDialogs.confirmWithProAccess(this, showMessage -> onOfflineDownloadConfirmed(interaction, showMessage));
    }

    private void onDownloadInactiveClick(MapInteraction interaction) {
        ActionDialogs.confirmWithProAccess(this, showMessage -> onOfflineDownloadClick(interaction, showMessage));
    }

    private void onBusyStateChanged(BusyState.State state) {
        updateSearchBarState();
    }

    /**
     * A required reload shows the active download menu. Otherwise the inactive menu appears when
     * the map can download and a message applies, a paywall exists, offline data is ready, or both
     * the destination and offline flags are set; else the menu is cleared. In the bar layout the
     * menu is passed on only while expanded.
     */
    private Unit updateDownloadMenu(boolean isReloadRequired, MapInteraction interaction, Boolean showMessage) {
        if (isToolbarLayout()) {
            if (isReloadRequired) {
                toolbar.inflateMenu(de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.map_download_menu);
                toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
            } else if (interaction.canDownload() && (showMessage || PaywallAvailability.isAvailable(requireContext()) ||
                    interaction.isOfflineReady() || (getResources().getBoolean(R.bool.destination_app__enabled) && getResources().getBoolean(R.bool.offline__enabled)))) {
                toolbar.inflateMenu(de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.map_download_menu_inactive);
                toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
            } else {
                toolbar.getMenu().clear();
            }
        } else {
            Menu menu = null;
            if (isReloadRequired) {
                searchBarFragment.inflateMenu(de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.map_download_menu);
                menu = !searchBarFragment.isCollapsed() ? searchBarFragment.getMenu() : menu;
                onMenuUpdated(menu);
            } else if (interaction.canDownload() && (showMessage || PaywallAvailability.isAvailable(requireContext()) ||
                    interaction.isOfflineReady() || (getResources().getBoolean(R.bool.destination_app__enabled) && getResources().getBoolean(R.bool.offline__enabled)))) {
                searchBarFragment.inflateMenu(de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.map_download_menu_inactive);
                menu = !searchBarFragment.isCollapsed() ? searchBarFragment.getMenu() : menu;
                onMenuUpdated(menu);
            } else {
                searchBarFragment.clearMenu();
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Inactive download item: when downloading is possible the toast is shown near the top, 80dp
     * down. Otherwise the offline help page opens if a paywall exists; failing both, a warning is
     * logged.
     */
    private Unit onOfflineDownloadClick(MapInteraction interaction, Boolean showMessage) {
        if (interaction.canDownload() && (interaction.isOfflineReady() || showMessage || (getResources().getBoolean(R.bool.destination_app__enabled) && getResources().getBoolean(R.bool.offline__enabled)))) {
            Toast toast = Toast.makeText(getContext(), R.string.alert_offline_download_zoom, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DimensionUtils.dpToPx(requireContext(), 80f));
            toast.show();
        } else if (PaywallAvailability.isAvailable(requireContext())) {
            OoiNavigation.openPage(this, new ContentRightsArgs(HelpPage.SAVE_OFFLINE));
        } else {
            Logger2.warn(getClass().getName(), "Users should not have the UI option to download items, please check this!");
        }

        return Unit.INSTANCE;
    }

    /**
     * Same conditions as onOfflineDownloadClick. A new download dialog opens only when the save
     * service is not running; while it runs, the progress screen opens instead.
     */
    private Unit onOfflineDownloadConfirmed(MapInteraction interaction, Boolean showMessage) {
        if (interaction.canDownload() && (interaction.isOfflineReady() || showMessage || (getResources().getBoolean(R.bool.destination_app__enabled) && getResources().getBoolean(R.bool.offline__enabled)))) {
            if (!SaveOfflineService.isRunning()) {
                collapseSheet();
                showDialog(OfflineDownloadFragment.newInstance(), OfflineDownloadFragment.class.getName());
            } else if (getContext() != null) {
                getContext().startActivity(IntentFactory.saveOfflineProgressIntent(getContext()));
            }
        } else if (PaywallAvailability.isAvailable(requireContext())) {
            OoiNavigation.openPage(this, new ContentRightsArgs(HelpPage.SAVE_OFFLINE));
        } else {
            Logger2.warn(getClass().getName(), "Users should not have the UI option to download items, please check this!");
        }
        return Unit.INSTANCE;
    }

    /**
     * A text or drawable of 0 is skipped. Text padding is 0.75dp with an icon and 2dp without.
     * Every button starts transparent and not clickable, so it remains hidden until getMapConfig
     * animates it in.
     */
    public final CardTextView createCardButton(@StringRes int textRes, @ColorRes int backgroundColor, @ColorRes int textColor, @DrawableRes int drawable) {
        CardTextView cardTextView = new CardTextView(getContext());
        cardTextView.getTextView().setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if (textRes != 0) {
            cardTextView.setText(getString(textRes));
        }
        cardTextView.setCardBackgroundColor(ContextCompat.getColor(requireContext(), backgroundColor));
        cardTextView.setTextColor(ContextCompat.getColor(requireContext(), textColor));

        cardTextView.setUseCompatPadding(true);
        cardTextView.setCardElevation(DimensionUtils.dpToPx(requireContext(), 4f));
        cardTextView.setRadius(DimensionUtils.dpToPx(requireContext(), 16f));

        if (drawable != 0) {
            cardTextView.setImageResource(drawable);
            cardTextView.setTextPadding(0, DimensionUtils.dpToPx(requireContext(), 0.75f), 0, DimensionUtils.dpToPx(requireContext(), 0.75f));
        } else {
            cardTextView.setTextPadding(0, DimensionUtils.dpToPx(requireContext(), 2f), 0, DimensionUtils.dpToPx(requireContext(), 2f));
        }
        cardTextView.setAlpha(0f);
        cardTextView.setClickable(false);
        return cardTextView;
    }

    /**
     * startBottom becomes the gravity, and gravityBottomDp supplies setMargins in left, top,
     * right, bottom order. Callers convert with dpToPx first, so the values are pixels.
     */
    public final ViewGroup.MarginLayoutParams createLayoutParams(int startBottom, int[] gravityBottomDp) {
        CoordinatorLayout.LayoutParams layoutParams =
                new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = startBottom;
        layoutParams.setMargins(gravityBottomDp[0], gravityBottomDp[1],
                gravityBottomDp[2], gravityBottomDp[3]);
        return layoutParams;
    }

    /**
     * Any change of the visible region asks the updatable, if present, to update.
     */
    private void onRegionChanged(GeoRegion geoRegion) {
        Updatable updatable = getUpdatable();
        if (updatable != null) {
            updatable.update();
        }
    }

    /**
     * Ad snippet updates are pushed into the list only if it exists.
     */
    private void onItemsChanged(List snippets) {
        SnippetListFragment listFragment = getListFragment();
        if (listFragment == null) {
            return;
        }
        listFragment.setItems(snippets);
    }

    /**
     * Selects the visible region on the map as a suggestion; its point is the center of the
     * region's box, or null when the region has no box.
     */
    private void onTravelGuideClick(View view) {
        GeoRegion geoRegion = geoRegionViewModel.getVisibleRegion().getValue();
        if (geoRegion == null) {
            return;
        }
        getMapViewModel().selectOoi(OoiSuggestion
                .builder()
                .id(geoRegion.getId())
                .title(geoRegion.getTitle())
                .point(geoRegion.getBbox() != null ? geoRegion.getBbox().getCenter() : null)
                .bbox(geoRegion.getBbox())
                .build());
    }

    /**
     * Sets the fully translated language to null through openFilter, which does not reapply the
     * language filter, so the limit stays removed for this search.
     */
    private void onClearFilterClick(View view) {
        OoiDataSource searchSource = getSearchSource();
        if (searchSource != null && searchSource.getKind() == DataSourceKind.FILTER) {
            openFilter(((AdsSnippetsDataSource) searchSource).getFilterQuery().newBuilder()
                    .fullyTranslatedLanguage(null).build(), getNavigation().getCurrentView());
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Static so handleIntent can pass it as a lambda once the map interaction is available.
     */
    public static void moveCameraTo(CameraPosition cameraPosition, MapInteraction interaction) {
        interaction.moveCamera(cameraPosition);
    }

    /**
     * Ends the analytics session before opening the default help page.
     */
    private void onProFabClick(View v) {
        AnalyticsFacade.endSession();
        OoiNavigation.openDefaultHelp(this);
    }

    /**
     * The screen updates only when the rounded zoom changes: 11.6 gives 12, which differs from a
     * stored 11 and triggers an update.
     */
    private void onCameraIdle(MapInteraction interaction) {
        final boolean changedZoomLevel = (int) Math.round(interaction.getZoom()) != zoomLevel;
        zoomLevel = (int) Math.round(interaction.getZoom());

        Updatable updatable = getUpdatable();
        if (changedZoomLevel && updatable != null) {
            updatable.update();
        }
        // searchOnIdle is reset before searching, so one gesture causes at most one search. The
        // search reruns for the visible box only in the map view with no snippet open. Regions for
        // the box load whenever the flag was set.
        if (this.searchOnIdle) {
            BoundingBox src = interaction.getBoundingBox();
            this.searchOnIdle = false;
            final OoiDataSource prevSource = getSearchSource();
            final String currentView = getNavigation().getCurrentView();
            if ("navigation_item_map".equals(currentView) &&
                    !isMapOpen() &&
                    prevSource != null &&
                    !getMapViewModel().isSnippetOpen()) {
                if (prevSource.getKind() == DataSourceKind.FILTER) {
                    openFilter(((AdsSnippetsDataSource) prevSource).getFilterQuery().newBuilder()
                                    .boundingBox(src).build(),
                            getNavigation().getCurrentView());
                } else if (prevSource.getKind() == DataSourceKind.REPOSITORY_QUERY) {
                    final RepositoryQuery query = ((RepositoryQueryOoiDataSource) prevSource).getRepositoryQuery();
                    if (query != null && query.mFilterQuery != null) {
                        openRepositorySearch(query.newBuilder()
                                        .filterQuery(query.mFilterQuery.newBuilder()
                                                .boundingBox(src)
                                                .build())
                                        .build(),
                                getNavigation().getCurrentView());
                    }
                }
            }
            geoRegionViewModel.loadRegions(src);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the two fallback fields that onCreate restores.
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ZOOM_TO_BBOX_FOR_NEXT_RESULTS, zoomToBboxForNextResults);
        BundleUtils.put(outState, STATE_CACHED_FALLBACK_SEARCH_BOUNDING_BOX, fallbackSearchBoundingBox);
    }

    @Override
    public void updateAccessibility(boolean isAccessibility) {
        super.updateAccessibility(isAccessibility);
        int accessibilityConstant = isAccessibility ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS;

        Fragment searchFragment = getChildFragmentManager().findFragmentByTag("search_fragment");
        if (searchFragment != null && searchFragment.getView() != null) {
            searchFragment.getView().setImportantForAccessibility(accessibilityConstant);
        }
        Fragment suggestFragment = getChildFragmentManager().findFragmentByTag("suggest_fragment");
        if (suggestFragment != null && suggestFragment.getView() != null) {
            suggestFragment.getView().setImportantForAccessibility(accessibilityConstant);
        }
    }

    @Override
    public void onMapModeChanged(boolean isNightMode) {
        super.onMapModeChanged(isNightMode);

        if (!AppSettings.isDarkMode(requireContext())) {
            return;
        }

        if (travelGuideButton != null) {
            @ColorRes
            int backgroundColor = isNightMode ? de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_3f : R.color.oa_white;
            travelGuideButton.setCardBackgroundColor(ContextCompat.getColor(requireContext(), backgroundColor));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        withMapInteraction(this::restoreSearchState);
    }

    public final boolean hasBoundingBoxFilter() {
        // True only for a filter source whose filter has a bounding box.
        OoiDataSource searchSource = getSearchSource();
        if (searchSource == null || searchSource.getKind() != DataSourceKind.FILTER) {
            return false;
        }
        FilterQuery filter = ((AdsSnippetsDataSource) searchSource).getFilterQuery();

        return filter != null && filter.getBoundingBox() != null;
    }

    @NonNull
    @Override
    public ContentListFragmentFactory.ViewType[] getAvailableViewTypes() {
        if (isSameSearchType()) {
            return super.getAvailableViewTypes();
        }
        return canShowMap() ? new ContentListFragmentFactory.ViewType[]{ContentListFragmentFactory.ViewType.MAP, ContentListFragmentFactory.ViewType.LIST} : new ContentListFragmentFactory.ViewType[]{ContentListFragmentFactory.ViewType.LIST};
    }

    /**
     * Compares the live source with the one in this fragment's arguments. Two repository queries
     * match; two filters match when both type sets are null or equal. A null filter, a single null
     * type set or different kinds do not: {USER} vs {USER} gives true, null vs {USER} gives false.
     */
    public final boolean isSameSearchType() {
        final OoiDataSource searchSource = getSearchSource();
        final OoiDataSource argumentSource = SnippetListFragment.newBuilderFrom(getArguments()).getDataSource();

        if (searchSource != null && searchSource.getKind() == DataSourceKind.REPOSITORY_QUERY &&
                argumentSource != null && argumentSource.getKind() == DataSourceKind.REPOSITORY_QUERY) {
            return true;
        }
        if (searchSource != null && searchSource.getKind() == DataSourceKind.FILTER &&
                argumentSource != null && argumentSource.getKind() == DataSourceKind.FILTER) {
            final FilterQueryX filter = ((AdsSnippetsDataSource) argumentSource).getFilterQuery();
            final FilterQueryX currentFilter = ((AdsSnippetsDataSource) searchSource).getFilterQuery();
            if (filter == null || currentFilter == null) {
                return false;
            }
            final Set<SearchType> sourceSearchTypes = filter.getTypes();
            final Set<SearchType> currentSearchTypes = currentFilter.getTypes();
            if (sourceSearchTypes == null && currentSearchTypes == null){
                return true;
            }
            return sourceSearchTypes != null && sourceSearchTypes.equals(currentSearchTypes);
        }
        return false;
    }

    @Override
    public void onMapEvent(MapFragment mapFragment, MapFragment.MapEvent event) {
        super.onMapEvent(mapFragment, event);
        switch (event) {
            case MAP_SCROLL_END:
            case MAP_SCALE_END:
                this.searchOnIdle = true;
                break;
            case LOCATE_ME_BUTTON_CLICKED:
                this.searchOnIdle = true;
                break;
            case CAMERA_IDLE:
                withMapInteraction(this::onCameraIdle);
                break;
            case FULLSCREEN_ENABLED:
            case DOWNLOAD_SHOW:
                searchBarFragment.collapse();
                break;
            case OFFLINE_SAVING_AVAILABLE:
                refreshMenu(true);
                break;
            case OFFLINE_SAVING_UNAVAILABLE:
                refreshMenu(false);
                break;
        }
    }

    @Override
    public void onSnippetSelected(MapSnippetFragment fragment, OoiSnippet snippet) {
        // Recorded before the superclass handles the selection, so it holds the state as of that
        // moment.
        wasSnippetOpen = getMapViewModel().isSnippetOpen();
        super.onSnippetSelected(fragment, snippet);
    }

    @Override
    public void onSnippetDetailsLoaded(MapSnippetFragment fragment, OoiSnippet snippet, boolean hasDetails) {
        // Loaded details clear the flag, so getMapConfig can show the hidden buttons again.
        wasSnippetOpen = false;
        super.onSnippetDetailsLoaded(fragment, snippet, hasDetails);
    }

    @Override
    public void onSnippetDeselected(MapSnippetFragment fragment, OoiSnippet snippet) {
        // Same as onSnippetSelected, read before the superclass deselects.
        wasSnippetOpen = getMapViewModel().isSnippetOpen();
        super.onSnippetDeselected(fragment, snippet);
    }

    /**
     * Non-null only when the selected snippet is a region.
     */
    public final String getSelectedRegionId() {
        OoiSnippet snippet = getSelectedSnippet();
        return snippet != null && snippet.getType() == OoiType.REGION ? snippet.getId() : null;
    }

    /**
     * Exactly one side is set: the selected region id with no box, or no region with the visible
     * box.
     */
    public final Pair<String, BoundingBox> getRegionOrBounds(MapInteraction interaction) {
        String selectedRegionId = getSelectedRegionId();
        return selectedRegionId != null ?
                new Pair<>(selectedRegionId, null) : new Pair<>(null, interaction.getBoundingBox());
    }

    @Override
    public void ensureListVisible() {
        if (!canShowMap()) {
            getNavigation().setActive("item_list", true);
        }
        super.ensureListVisible();
    }

    @Override
    public String getTagName() {
        return TAG;
    }
}
