package app.list.decor;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zendelix.navigation.R;
import com.zendelix.sdk.api.adscampaign.AdsCampaignQuery;
import com.zendelix.sdk.api.avalanchereport.AvalancheReportQuery;
import com.zendelix.sdk.api.community.query.content.ContentQuery;
import com.zendelix.sdk.api.contents.related.RelatedQuery;
import com.zendelix.sdk.api.filter.FilterQueryX;
import com.zendelix.sdk.api.nearby.NearbyQuery;
import com.zendelix.sdk.api.project.ProjectBasketsQuery;
import com.zendelix.sdk.api.sync.query.RepositoryQuery;
import com.zendelix.sdk.objects.buddybeacon.Buddy;
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet;
import com.zendelix.sdk.objects.ooi.snippet.BuddyBeaconSnippetData;
import com.zendelix.sdk.objects.ooi.snippet.ImageSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData;
import com.zendelix.sdk.objects.ooi.verbose.Image;
import com.zendelix.sdk.utils.CollectionUtils;
import com.zendelix.showcase.AnalyticsFacade;
import com.zendelix.showcase.buddybeacon.BuddyBeaconPreferences;
import com.zendelix.showcase.framework.BaseFragment;
import com.zendelix.showcase.framework.DividerConfiguration;
import com.zendelix.showcase.offline.OfflineMapManager;

import details.BasketSelectionDialog;
import app.comments.ui.OoiAction;
import base.BaseFragment2;
import emptystate.EmptyStateBuilder;
import base.ListLayoutHelper;
import androidx.core.content.ContextCompat;
import data.DataResult;
import datasource.AdsCampaignDataSource;
import app.nearby.AdsSnippetsDataSource;
import datasource.AvalancheReportDataSource;
import app.nearby.BasketOoiDataSource;
import datasource.ContentDataSource;
import app.nearby.IdListSource;
import datasource.ImageListDataSource;
import app.nearby.NearbyQueryPagerSource;
import app.nearby.OoiDataSource;
import datasource.ProjectBasketsDataSource;
import app.nearby.RelatedQueryProvider;
import app.nearby.RepositoryQueryOoiDataSource;
import datasource.SnippetDataSource;
import datasource.UserOoiDataSource;
import app.detail.PagerLiveData;
import dialogs.ActionDialogs;
import dimensions.DimensionUtils;
import download.DownloadDialogFragment;
import images.ImageUrls;
import listviews.ColorDividerDecoration;
import listviews.DividerConfigDecoration;
import listviews.SnippetProvider;
import app.navigation.OoiNavigation;
import selection.SelectionActionMode;
import utils.AppSettings;
import app.extensions.AddressBuilderKt;
import text.LocalizedText;
import androidx.core.view.ViewCompat;
import app.viewmodel.ChallengeViewModel2;
import viewmodel.SnippetViewModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

/**
 * A fragment that displays one or more snippets using various display modes that can be configured using a {@link Builder}.
 */
public class SnippetListFragment extends BaseFragment2<OoiSnippet, SnippetAdapter> implements BasketSelectionDialog.Listener, SnippetAdapter.ClickPermissions, SnippetAdapter.SelectionCallback, ImageUrls.SharedElementProvider, SnippetAdapter.ActionCallback, SnippetActionListener {

    // View properties.

    public int orientation;
    public int mode;
    public int backgroundColor;
    public int itemBackgroundColor;
    public boolean autoHideIfEmpty;
    public boolean itemSnappingEnabled;
    public boolean carouselItemSnappingEnabled;
    public boolean nestedScrollingEnabled;
    public boolean itemsClickable;
    public boolean itemsLongClickable;
    public boolean swipeToRefresh;
    public boolean adsEnabled;
    public boolean showSnippetCopyrights;
    public boolean showSnippetTitles;
    public boolean showAudioGuide;
    public boolean footerActionEnabled;
    public int[] itemPadding;
    public int[] recyclerViewPadding;
    public boolean clipToPadding;
    public DividerConfiguration dividerConfiguration;
    public int[] actionMenus;
    public String[] checkmarkSnippetIds;
    public Parcelable horizontalScrollState;
    public Parcelable verticalScrollState;

    /**
     * This set is final and keeps insertion order. The same instance is handed to the teaser
     * tracking on every decoration update.
     */
    public final Set<String> selectedSnippetIds = new LinkedHashSet<>();

    public Snackbar snackbar;
    public Handler handler;
    public PagerSnapHelper snapHelper;

    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = this::onListScrolled;

    // The scroll listener is on the window's view tree only while the list is attached to it; a
    // detached view hands out another observer, so it could not be removed later.
    private final View.OnAttachStateChangeListener scrollListenerAttacher = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(@NonNull View v) {
            v.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull View v) {
            v.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        }
    };

    public SnippetViewModel viewModel;

    // Injected fields.

    @BaseFragment.InjectField
    public ItemsUpdateListener itemsUpdateListener;

    @BaseFragment.InjectField
    public ItemClickFilter itemClickFilter;

    @BaseFragment.InjectField
    public SelectionListener selectionListener;

    @BaseFragment.InjectField
    public ItemClickListener itemClickListener;

    @BaseFragment.InjectField
    public ItemLongClickListener itemLongClickListener;

    @BaseFragment.InjectField
    public FooterActionListener footerActionListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        getAdapter().setItemsClickable(itemsClickable);
        getAdapter().setItemsLongClickable(itemsLongClickable);
        getAdapter().setClickPermissions(this);
        getAdapter().setSelectionCallback(this);
        getAdapter().setActionCallback(this);
        getAdapter().setSnippetActionListener(this);

        // Ads are placed only when adsEnabled is set and the list is vertical, because
        // isAdsEnabledForLayout checks both.
        if (isAdsEnabledForLayout()) {
            // Configure where the ads are inserted into the list.
            getAdapter().setAdInterval(6);
            getAdapter().setAdStartPosition(21);
        }

        if (footerActionEnabled) {
            // Add a footer view with an action to the list.
            getAdapter().setFooterAction(mode, this::onFooterActionClick);
        }

        getRecyclerView().setNestedScrollingEnabled(nestedScrollingEnabled);

        // Apply the recycler view padding.
        int[] recyclerViewPadding = this.recyclerViewPadding != null ?
                this.recyclerViewPadding :
                ListLayoutHelper.defaultRecyclerViewPadding(requireContext(), mode);
        // Explicit padding takes priority over the mode default. The array is read as start, top,
        // end, bottom, so it needs at least four entries.
        getRecyclerView().setPaddingRelative(recyclerViewPadding[0],
                recyclerViewPadding[1],
                recyclerViewPadding[2],
                recyclerViewPadding[3]);
        getRecyclerView().setClipToPadding(clipToPadding);

        // Apply the background color.
        if (backgroundColor != 0) {
            // 0 means no background colour was chosen. Any other value is used as a colour
            // resource id, and resource ids are never 0.
            getRecyclerView().setBackgroundColor(ContextCompat.getColor(requireContext(), backgroundColor));
        }

        if (getMode() == 7 ||
                getMode() == 8 ||
                getMode() == 12) {
            getRecyclerView().addItemDecoration(new ColorDividerDecoration(getContext(),
                    R.color.customer_colors__group_b,
                    de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_divider));
        }

        // Add a decoration to the recycler view.
        if (getMode() == 2) {
            // In mode 2, checkmarks and badges exclude each other: a non-empty checkmark id array
            // replaces the badge decoration.
            if (checkmarkSnippetIds != null && checkmarkSnippetIds.length > 0) {
                // Show checkmark for specified snippets.
                getRecyclerView().addItemDecoration(new CheckmarkDecoration(requireContext(), checkmarkSnippetIds));
            } else {
                getRecyclerView().addItemDecoration(new SnippetBadgeDecoration(requireContext(), de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_4b, DimensionUtils.dpToPx(requireContext(), 8.0F)));
            }
        } else if (getMode() == 4) {
            getRecyclerView().addItemDecoration(new SnippetBadgeDecoration(requireContext(), R.color.oa_white, DimensionUtils.dpToPx(requireContext(), 8.0F)));
            // setForceDarkAllowed exists only from API 29 (Q). A background given through
            // backgroundColor is left alone, so only the default background is replaced in dark
            // mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppSettings.isDarkMode(requireContext()) && backgroundColor == 0) {
                // Disable force dark mode and use custom colors.
                getRecyclerView().setForceDarkAllowed(false);
                getRecyclerView().setBackgroundResource(de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_27);
            }
        }

        // Apply the divider configuration (if non-null).
        if (dividerConfiguration != null) {
            getRecyclerView().addItemDecoration(new DividerConfigDecoration(requireContext(), dividerConfiguration));
        }

        // Apply the orientation, enable item snapping.
        setOrientation(orientation);
        // setItemSnapping runs before setCarouselSnapping because the latter reads
        // itemSnappingEnabled and queues nothing while snapping is off.
        setItemSnapping(itemSnappingEnabled);

        setCarouselSnapping(carouselItemSnappingEnabled);

        // Update the decorations whenever the list scrolls.
        getRecyclerView().addOnAttachStateChangeListener(scrollListenerAttacher);

        return view;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // Only modes 4 and 16 in vertical orientation get a grid. Every other combination,
        // including these two modes in horizontal orientation, uses the base layout manager.
        if (mode == 4 || mode == 16) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Use a grid layout in the vertical orientation.
                ViewGroup.LayoutParams layoutParams = ListLayoutHelper.defaultItemLayoutParams(context, this.mode);
                int[] recyclerViewPadding = ListLayoutHelper.defaultRecyclerViewPadding(context, this.mode);
                int insets = recyclerViewPadding[0] + recyclerViewPadding[2];

                // Determine the device display with (minus insets) and the minimum item size.
                float displayWidth = getResources().getDisplayMetrics().widthPixels - insets;
                float itemSize = layoutParams.width + insets;

                // Determine the system font size.
                float systemFontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, Float.NaN);

                // Determine the number of columns that would fit on the screen.
                final int columns;
                // In mode 16, any font scale above 1.0 gives a single column whatever the screen
                // width.
                if (mode == 16 && systemFontScale > 1) {
                    // Show only one column for this mode if the font size is larger.
                    columns = 1;
                } else {
                    columns = (int) Math.floor(displayWidth / itemSize);
                }

                // Create the grid layout manager instance with the new number of columns.
                GridLayoutManager layoutManager = new GridLayoutManager(context, columns);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Items with a negative view type span all columns.
                        return getAdapter().getItemViewType(position) < 0 ? columns : 1;
                    }
                });
                return layoutManager;
            }
        }
        return super.createLayoutManager(context);
    }

    @Override
    public SnippetAdapter createAdapter() {
        // Apply the item padding to the snippet adapter viewholders.
        int[] itemPadding = this.itemPadding != null ?
                this.itemPadding :
                ListLayoutHelper.defaultItemPadding(requireContext(), mode);

        SnippetAdapter adapter = new SnippetAdapter(this, mode, itemBackgroundColor,
                showSnippetCopyrights, showSnippetTitles, itemPadding, actionMenus, showAudioGuide);

        // Apply the maximum number of visible items.
        int maxVisibleItems = getArguments() != null ? getArguments().getInt("max_visible_items", -1) : -1;
        // -1, the value used when there are no arguments or no key, leaves the adapter limit
        // unset. 0 is passed on as a real limit.
        if (maxVisibleItems >= 0) {
            adapter.setMaxVisibleItems(maxVisibleItems);
        }

        return adapter;
    }

    @Override
    public boolean canClick(OoiSnippet snippet) {
        // The itemsClickable flag and the itemClickFilter must both
        // allow the click. Without a filter, the flag alone decides.
        return itemsClickable && (itemClickFilter == null || itemClickFilter.canClick(this, snippet));
    }

    @Override
    public void onItemLongClick(OoiSnippet snippet) {
        // Long clicks are forwarded to the itemLongClickListener. Nothing
        // happens when none is set.
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClicked(this, snippet);
        }
    }

    @Override
    public boolean canLongClick(OoiSnippet snippet) {
        // This is the long-click counterpart of canClick: the flag and the same ItemClickFilter
        // must both allow it.
        return itemsLongClickable && (itemClickFilter == null || itemClickFilter.canLongClick(this, snippet));
    }

    public final void scrollToNextItem() {
        // Does nothing while the view or adapter is gone, or when the layout manager is not a
        // LinearLayoutManager. GridLayoutManager extends LinearLayoutManager, so grid layouts
        // pass. Every call that gets past these checks rearms the 5 s timer at the end.
        RecyclerView recyclerView = this.getRecyclerView();
        SnippetAdapter adapter = this.getAdapter();
        if (recyclerView == null || adapter == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

        final int visibleItemOffset = 1;
        int firstVisibleItemIndex = linearLayoutManager.findFirstVisibleItemPosition() + visibleItemOffset;

        if (firstVisibleItemIndex - visibleItemOffset == RecyclerView.NO_POSITION) {
            return;
        }

        // Example: with 5 adapter items and a computed index of 5, 5 >= 5 holds and position 0
        // is used instead. An index of 4 goes on to position 4.
        if (firstVisibleItemIndex >= adapter.getItemCount()) {
            recyclerView.scrollToPosition(0);
        } else {
            recyclerView.smoothScrollToPosition(firstVisibleItemIndex);
        }
        setCarouselSnapping(true);
    }

    /**
     * Every call first drops all pending callbacks on the handler, so at most one delayed advance
     * is ever queued. Together with scrollToNextItem, which calls back here with true, this makes
     * a repeating cycle of one advance every 5000 ms. When item snapping is off, the method
     * returns right after clearing: carouselItemSnappingEnabled keeps its old value and nothing is
     * queued. The handler is created in onCreate, so this must not run before it.
     */
    public void setCarouselSnapping(boolean enabled) {
        handler.removeCallbacksAndMessages(null);
        if (!itemSnappingEnabled) {
            return;
        }
        this.carouselItemSnappingEnabled = enabled;
        if (carouselItemSnappingEnabled) {
            handler.postDelayed(() -> scrollToNextItem(), 5000);
        }
    }

    public void setItems(List<OoiSnippet> snippets) {
        // The scroll check is taken before the adapter gets the new list, so it reflects the
        // position the user left. canScrollVertically(-1) is false when the list is already at its
        // top. Only then, and only for a non-empty list, is position 0 requested again; a list
        // scrolled further down keeps its place. getRecyclerView() is dereferenced before the
        // adapter check, so a view must exist.
        RecyclerView recyclerView = getRecyclerView();
        boolean scrollUp = recyclerView.canScrollVertically(-1);
        SnippetAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setSnippets(snippets);
            // Take care of the scroll position if the snippet list is restored after viewing a detail page.
            if (!scrollUp && snippets != null && snippets.size() > 0) {
                // Scroll to the top.
                recyclerView.scrollToPosition(0);
            }
        }
    }

    public void setPagedItems(SnippetProvider.Page<OoiSnippet> snippets) {
        // This follows the same rule as setItems. The difference is that the jump to position 0
        // depends on position 0 having view type -4, not on the list being non-empty.
        RecyclerView recyclerView = getRecyclerView();
        boolean scrollUp = recyclerView.canScrollVertically(-1);
        SnippetAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setPagedSnippets(snippets);
            // Take care of the scroll position if the snippet list is restored after viewing a detail page.
            if (!scrollUp && adapter.getItemViewType(0) == -4) {
                // Scroll to the top.
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Enables or disables item snapping, applying it to the recycler view as necessary.
     *
     * @param enabled Whether snapping is enabled.
     */
    public void setItemSnapping(boolean enabled) {
        // Snapping and pull to refresh are switched together: turning snapping on enables pull to
        // refresh, and turning it off disables it.
        itemSnappingEnabled = enabled;
        if (enabled) {
            snapHelper.attachToRecyclerView(getRecyclerView());
            getRecyclerView().removeOnScrollListener(scrollListener);
            getRecyclerView().addOnScrollListener(scrollListener);
            setPullToRefreshEnabled(true);
        } else {
            snapHelper.attachToRecyclerView(null);
            getRecyclerView().removeOnScrollListener(scrollListener);
            setPullToRefreshEnabled(false);
        }
    }

    /**
     * Changes the orientation of the fragment layout. Swipe to refresh will be
     * checked and added if necessary.
     *
     * @param orientation The new orientation, one of the LinearLayoutManager
     *                    orientation constants.
     */
    public final void setOrientation(int orientation) {
        // Update the RecyclerView to set the new orientation.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // The field is only updated inside the two recognised branches. Any value other than
            // HORIZONTAL or VERTICAL leaves both the orientation and the layout untouched.
            this.orientation = orientation;

            RecyclerView.LayoutManager manager = getRecyclerView().getLayoutManager();
            // Only LinearLayoutManager, including GridLayoutManager, and
            // StaggeredGridLayoutManager are switched. Any other layout manager keeps its
            // orientation, but the height below is still changed.
            if (manager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) manager).setOrientation(LinearLayoutManager.HORIZONTAL);
            } else if (manager instanceof StaggeredGridLayoutManager) {
                ((StaggeredGridLayoutManager) manager).setOrientation(StaggeredGridLayoutManager.HORIZONTAL);
            }

            // Let the recycler view wrap its content.
            RecyclerView recyclerView = getRecyclerView();
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(params);

            // The recycler view must leave the refresh layout before it is added to the container,
            // because a view that still has a parent cannot be added elsewhere. It goes back in at
            // index 0 with the same params, the slot the refresh layout held.
            if (recyclerView.getParent() instanceof SwipeRefreshLayout) {
                // Reset swipe to refresh parent layout.
                SwipeRefreshLayout refresh = (SwipeRefreshLayout) recyclerView.getParent();
                refresh.removeView(recyclerView);
                getContainer().removeView(refresh);
                getContainer().addView(recyclerView, 0, params);
            }
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            this.orientation = orientation;

            RecyclerView.LayoutManager manager = getRecyclerView().getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) manager).setOrientation(LinearLayoutManager.VERTICAL);
            } else if (manager instanceof StaggeredGridLayoutManager) {
                ((StaggeredGridLayoutManager) manager).setOrientation(StaggeredGridLayoutManager.VERTICAL);
            }

            // Let the recycler view fill the height of its parent.
            RecyclerView recyclerView = getRecyclerView();
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            recyclerView.setLayoutParams(params);

            // Wrapping only happens in vertical orientation and only when the view model accepts
            // the fragment arguments, so a list without usable arguments gets no pull gesture. The
            // recycler view must be a direct child of the container at this point, since it is
            // taken out of the container and put into the new refresh layout.
            if (swipeToRefresh && getViewModel().hasValidArguments(getArguments())) {
                // Wrap the recycler view in a swipe to refresh layout to enable swiping capabilities.
                SwipeRefreshLayout refresh = new SwipeRefreshLayout(requireContext());
                // The distance is in pixels: a pull of 600 px is needed before onRefreshRequested
                // fires.
                refresh.setDistanceToTriggerSync(600);
                refresh.setOnRefreshListener(this::onRefreshRequested);
                getContainer().removeView(recyclerView);
                refresh.addView(recyclerView, params);
                getContainer().addView(refresh, 0, params);
            }
        }
    }

    @Override
    public List<Pair<View, String>> getSharedElements(Object... args) {
        List<Pair<View, String>> sharedElements = new ArrayList<>();
        // Only a call with exactly one String argument, the snippet id, is handled. Anything else
        // gives an empty list.
        if (getRecyclerView() != null && args != null && args.length == 1 && args[0] instanceof String) {
            // Search for a view holder that displays this snippet at the moment.
            String snippetId = (String) args[0];
            int position = getAdapter().indexOfId(snippetId);
            // The snippet may be missing from the adapter (-1) or may have no view at the moment
            // (null). Both cases leave the list empty.
            if (position != -1) {
                RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
                View view = layoutManager != null ? layoutManager.findViewByPosition(position) : null;
                if (view != null) {
                    // Found one, add the image and the category image with their transition names.
                    View image = view.findViewById(com.huawei.wearengine.R.id.image);
                    // Each view is added only if it exists in this item layout and carries a
                    // transition name, so the result holds zero, one or two pairs.
                    if (image != null) {
                        String imageTransitionName = ViewCompat.getTransitionName(image);
                        if (imageTransitionName != null) {
                            sharedElements.add(Pair.create(image, imageTransitionName));
                        }
                    }
                    View imageCategory = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.image_category);
                    if (imageCategory != null) {
                        String imageCategoryTransitionName = ViewCompat.getTransitionName(imageCategory);
                        if (imageCategoryTransitionName != null) {
                            sharedElements.add(Pair.create(imageCategory, imageCategoryTransitionName));
                        }
                    }
                }
            }
        }
        return sharedElements;
    }

    @Override
    public void onDestroyView() {
        // Pending carousel advances are dropped before the view is torn down, so no queued
        // scrollToNextItem runs after this point.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onList(List<? extends OoiSnippet> snippets) {
        super.onList(snippets);
        // Decorations are refreshed after the base class has applied the new list.
        updateDecorations();
    }

    @Override
    public void onDataResult(DataResult<OoiSnippet> snippets) {
        // The refresh indicator is stopped for every result, an empty one included.
        if (getRecyclerView() != null && getRecyclerView().getParent() instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) getRecyclerView().getParent()).setRefreshing(false);
        }

        // Visibility is only touched when autoHideIfEmpty is set. A later non-empty result shows
        // the root view again.
        if (getView() != null && autoHideIfEmpty) {
            if (snippets.getItems().isEmpty()) {
                getView().setVisibility(View.GONE);
            } else {
                getView().setVisibility(View.VISIBLE);
            }
        }

        // The listener is told after the visibility has been updated, so it sees the fragment's
        // final state for this result.
        if (itemsUpdateListener != null) {
            itemsUpdateListener.onItemsUpdated(this, snippets);
        }

        updateDecorations();
    }

    // region CALLBACKS
    ////

    /**
     * Notifies the item click listener about the first visible item once the list
     * has stopped scrolling.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // This only acts once scrolling has settled, so a fling reports one item rather than
            // every item it passes.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager != null) {
                int position = layoutManager.findFirstVisibleItemPosition();
                if (position != RecyclerView.NO_POSITION) {
                    OoiSnippet snippet = getAdapter().getSnippet(position);
                    if (snippet != null && itemClickListener != null) {
                        itemClickListener.onItemClicked(SnippetListFragment.this, snippet, position);
                        // Restarting the carousel here means the next automatic advance comes 5 s
                        // after the user's last scroll, not 5 s after the previous advance. It
                        // only happens when a snippet was found and a click listener is set.
                        if (carouselItemSnappingEnabled) {
                            setCarouselSnapping(true);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onSelectionStarted(SelectionActionMode mode) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        if (selectionListener != null) {
            selectionListener.onSelectionStarted(mode);
        }
    }

    @Override
    public void onSelectionChanged(SelectionActionMode mode) {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(mode);
        }
    }

    @Override
    public boolean onActionItemClicked(SelectionActionMode mode, MenuItem item) {
        // When the selection listener handles the item, none of the built-in actions below run,
        // and false is returned.
        if (selectionListener != null && selectionListener.onSelectionMenuItem(this, mode, item)) {
            return false;
        }

        if (item.getItemId() == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.item_restore) {
            // Dismiss the existing snackbar if any.
            if (snackbar != null) {
                snackbar.dismiss();
                snackbar = null;
            }

            View v = getView();
            if (v == null) {
                return false;
            }

            // The selected ooi snippets are the ones we would like to restore.
            List<OoiSnippet> restored = getAdapter().getSelectedSnippets();
            // The restored snippets leave this list at once through the view model. The restore is
            // only saved when the snackbar closes for a reason other than its undo action; undo
            // reloads the data instead.
            List<OoiSnippet> updated = getAdapter().getAllSnippets();
            updated.removeAll(restored);
            getAdapter().clearSelection();
            getViewModel().updateItems(updated);
            snackbar = Snackbar.make(v, LocalizedText.fromPlural(getContext(), R.plurals.message_restored_entry_quantity, restored.size()).build(), Snackbar.LENGTH_LONG)
                    .setAction(R.string.action_undo, this::onUndoRestore)
                    .addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            // Only commit the changes if the user did NOT press undo.
                            if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                                getViewModel().saveState(PagerLiveData.PagerAction.RESTORE);
                            }
                        }
                    });
            AppSettings.styleSnackbar(snackbar, R.color.oa_white, R.color.oa_white);
            snackbar.show();
            return true;
        } else if (item.getItemId() == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.item_delete) {
            // Dismiss the existing snackbar if any.
            if (snackbar != null) {
                snackbar.dismiss();
                snackbar = null;
            }

            View v = getView();
            if (v == null) {
                return false;
            }

            // The selected snippets are the ones we would like to delete.
            List<OoiSnippet> selected = getAdapter().getSelectedSnippets();

            // Buddies that cannot be unfollowed are not deleted.
            for (OoiSnippet snippet : new ArrayList<>(selected)) {
                // The loop walks a copy because selected is changed inside it. A buddy that may
                // not be unfollowed is dropped from the deletion but is still counted by the
                // analytics call below.
                if (AddressBuilderKt.hasOtherType(snippet, OtherSnippetData.Type.BUDDY_BEACON)) {
                    OtherSnippetData data = ((OtherSnippet) snippet).getData();
                    // The casts assume every buddy beacon snippet is an OtherSnippet whose data is
                    // BuddyBeaconSnippetData.
                    Buddy buddy = ((BuddyBeaconSnippetData) data)
                            .getBuddyBeacon().getMessage().getBuddy();

                    if (buddy != null && !buddy.canUnfollowBuddyUser()) {
                        selected.remove(snippet);
                    }
                }

                AnalyticsFacade.trackButton("delete", snippet.getType());
            }

            // The remaining snippets are the snippets we keep.
            List<OoiSnippet> updated = getAdapter().getAllSnippets();

            OoiDataSource dataSource = getArguments() != null
                    ? (OoiDataSource) getArguments().getParcelable("ooi_data_source") : null;
            // Offline map lists go through OfflineMapManager.removeSnippets instead of removeAll.
            // The data source is read back from the ooi_data_source argument that the Builder
            // writes.
            if (dataSource != null && dataSource.getKind() == OoiDataSource.DataSourceKind.OFFLINE_MAPS) {
                updated = OfflineMapManager.removeSnippets(updated, selected);
            } else {
                updated.removeAll(selected);
            }
            getAdapter().clearSelection();
            getViewModel().updateItems(updated);
            // The message counts only the snippets that were actually removed, after the buddy
            // filter.
            snackbar = Snackbar.make(v, LocalizedText.fromPlural(getContext(), R.plurals.message_removed_entry_quantity, selected.size()).build(), Snackbar.LENGTH_LONG)
                    .setAction(R.string.action_undo, this::onUndoDelete)
                    .addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            // Only commit the changes if the user did NOT press undo.
                            if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                                getViewModel().save();
                            }
                        }
                    });
            AppSettings.styleSnackbar(snackbar, R.color.oa_white, R.color.oa_white);
            snackbar.show();
            return true;
        } else if (item.getItemId() == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.item_bookmark) {
            // The selected snippets are the ones we would like to bookmark.
            List<OoiSnippet> selected = getAdapter().getSelectedSnippets();
            if (selected == null) {
                return false;
            }

            // Collect all valid snippets.
            List<OoiSnippet> bookmark = new ArrayList<>();
            for (OoiSnippet snippet : selected) {
                // Only types outside this list can be bookmarked. The selection is cleared even
                // when none qualify, and the confirmation only appears for a non-empty list.
                if (snippet.getType() != OoiType.ACCESSIBILITY_REPORT &&
                        snippet.getType() != OoiType.AVALANCHE_REPORT &&
                        snippet.getType() != OoiType.BASKET &&
                        snippet.getType() != OoiType.CHALLENGE &&
                        snippet.getType() != OoiType.CUSTOM_PAGE &&
                        snippet.getType() != OoiType.GUIDE &&
                        snippet.getType() != OoiType.OTHER &&
                        snippet.getType() != OoiType.IMAGE &&
                        snippet.getType() != OoiType.KNOWLEDGE_PAGE &&
                        snippet.getType() != OoiType.LANDING_PAGE &&
                        snippet.getType() != OoiType.ORGANIZATION &&
                        snippet.getType() != OoiType.REGION &&
                        snippet.getType() != OoiType.COMMENT &&
                        snippet.getType() != OoiType.USER) {
                    bookmark.add(snippet);
                }
            }
            getAdapter().clearSelection();
            if (!bookmark.isEmpty()) {
                ActionDialogs.requireLogin(SnippetListFragment.this,
                        loggedIn -> confirmBookmark(bookmark, loggedIn));
            }
        } else if (item.getItemId() == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.item_download) {
            // The selected snippets are the ones we would like to download.
            List<OoiSnippet> selected = getAdapter().getSelectedSnippets();
            if (selected == null) {
                return false;
            }

            // Collect all valid snippets.
            List<ImageSnippet> download = new ArrayList<>();
            for (OoiSnippet snippet : selected) {
                // Only image snippets reach the download dialog and other selected types are
                // ignored. The dialog opens even when the id list is empty.
                if (snippet.getType() == OoiType.IMAGE) {
                    download.add((ImageSnippet) snippet);
                }
            }

            DownloadDialogFragment dialogFragment = DownloadDialogFragment.newInstance(CollectionUtils.asIdList(download));
            showDialog(dialogFragment, DownloadDialogFragment.class.getName());
            getAdapter().clearSelection();
            return true;
        } else if (item.getItemId() == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.item_pause_watching) {
            // The selected snippets are the buddies we would like to pause watching.
            List<OoiSnippet> selected = getAdapter().getSelectedSnippets();
            if (selected == null) {
                return false;
            }
            // The ids of all selected snippets are passed on without a type check.
            List<String> buddyIds = CollectionUtils.asIdList(selected);
            BuddyBeaconPreferences preferences = new BuddyBeaconPreferences(requireContext());
            preferences.pauseWatching(buddyIds);
            getAdapter().clearSelection();
            return true;
        } else if (item.getItemId() == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.item_start_watching) {
            // The selected snippets are the buddies we would like to start watching.
            List<OoiSnippet> selected = getAdapter().getSelectedSnippets();
            if (selected == null) {
                return false;
            }
            List<String> buddyIds = CollectionUtils.asIdList(selected);
            BuddyBeaconPreferences preferences = new BuddyBeaconPreferences(requireContext());
            preferences.startWatching(buddyIds);
            getAdapter().clearSelection();
            return true;
        } else if (item.getItemId() == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.item_select_all) {
            // Unlike the other actions, this one does not clear the selection.
            getAdapter().selectAll();
            return true;
        }
        return false;
    }

    ////
    // endregion

    /**
     * Saves the scroll position of the current orientation.
     */
    public final void saveScrollState() {
        if (getRecyclerView() != null && getRecyclerView().getLayoutManager() != null) {
            Parcelable state = getRecyclerView().getLayoutManager().onSaveInstanceState();
            // Any orientation other than HORIZONTAL is stored in the vertical slot, so each
            // orientation keeps its own position when the list switches between them.
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                horizontalScrollState = state;
            } else {
                verticalScrollState = state;
            }
        }
    }

    /**
     * Restores the scroll position for the current orientation. Note that the
     * current orientation may not be the same as the one used last time the state
     * was saved.
     */
    @Override
    public void restoreScrollState() {
        if (getRecyclerView() != null && getRecyclerView().getLayoutManager() != null) {
            // Only the slot matching the current orientation is used. A null slot leaves the
            // layout manager at its own position.
            if (orientation == LinearLayoutManager.HORIZONTAL && horizontalScrollState != null) {
                getRecyclerView().getLayoutManager().onRestoreInstanceState(horizontalScrollState);
            } else if (orientation == LinearLayoutManager.VERTICAL && verticalScrollState != null) {
                getRecyclerView().getLayoutManager().onRestoreInstanceState(verticalScrollState);
            }
        }
    }

    private Unit confirmBookmark(List<OoiSnippet> items, Boolean loggedIn) {
        // loggedIn is unboxed here, so the caller must never pass null. Users who are not logged
        // in are sent to their lists instead of the basket dialog.
        if (loggedIn) {
            BasketSelectionDialog dialogFragment = BasketSelectionDialog.newInstance(CollectionUtils.asIdList(items));
            showDialog(dialogFragment, OoiAction.BOOKMARK.name());
        } else {
            OoiNavigation.openMyLists(this);
        }
        // Returning null satisfies the Kotlin Unit return type the callback expects.
        return null;
    }

    /**
     * Updates the decorations when the list scrolls.
     */
    private void onListScrolled() {
        // This runs on every scroll change of the view tree, as well as after each list and data
        // result, so the tracking work has to stay cheap.
        updateDecorations();
    }

    /**
     * Passes the recycler view, the adapter and the tracked snippet ids to the teaser tracking.
     */
    public final void updateDecorations() {
        TeaserTrackingHelper.trackVisibleTeasers(getRecyclerView(), getAdapter(), selectedSnippetIds);
    }

    private void onFooterActionClick(View view) {
        if (footerActionListener != null) {
            footerActionListener.onFooterAction();
        }
    }

    // region BASKET LISTENER
    ////

    @Override
    public void onBasketSnippetToggled(BasketSelectionDialog fragment, BasketSnippet snippet, Set<String> bookmarks) {
        // Dismiss the existing snackbar if any.
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
        if (getView() != null) {
            // Initialize and display a snackbar.
            String text = LocalizedText.create(requireContext(), R.string.hint_added_to).arg(snippet.getTitle()).build();
            snackbar = Snackbar.make(getView(), text, Snackbar.LENGTH_LONG)
                    .setAction(R.string.list_view, view -> this.openBasketList(snippet, view));
            AppSettings.styleSnackbar(snackbar, R.color.oa_white, R.color.oa_white);
            snackbar.show();
        }
    }

    /**
     * Opens the basket list. This is called as an action from a snackbar after a snippet
     * has been added to the list.
     *
     * @param snippet The basket to open.
     * @param view    The view that was pressed to open the basket.
     */
    private void openBasketList(BasketSnippet snippet, View view) {
        OoiNavigation.openSnippetDetail(this, snippet, null);
    }

    ////
    // endregion

    // region LOGIC
    ////

    private void onUndoRestore(View view) {
        // The snippet restoring was undone by the user, reload items.
        getViewModel().reloadData();
    }

    private void onUndoDelete(View view) {
        // The snippet deletion was undone by the user, reload items.
        getViewModel().reloadData();
    }

    private void onRefreshRequested() {
        // A pull to refresh only clears the view model's items. The refresh indicator is switched
        // off again in onDataResult once the next result arrives.
        getViewModel().clearItems();
    }

    ////
    // endregion

    // region LIFECYCLE
    ////

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler and snap helper are created here, before onCreateView uses them, and they
        // live as long as the fragment.
        handler = new Handler(Looper.getMainLooper());
        snapHelper = new PagerSnapHelper();
        orientation = LinearLayoutManager.VERTICAL;
        nestedScrollingEnabled = true;
        itemsClickable = true;
        itemsLongClickable = true;
        showSnippetTitles = true;
        showSnippetCopyrights = true;
        showAudioGuide = false;
        backgroundColor = 0;
        itemBackgroundColor = 0;
        // Ads and the footer action are always read from the arguments, never from saved state,
        // because onSaveInstanceState does not write them. With no arguments at all, both become
        // true. When arguments exist but lack the key, ads default to true and the footer to
        // false.
        adsEnabled = getArguments() == null || getArguments().getBoolean(Builder.KEY_ENABLE_ADS, true);
        footerActionEnabled = getArguments() == null || getArguments().getBoolean(Builder.KEY_ENABLE_FOOTER_ACTION, false);
        clipToPadding = false;

        // Load the fragment state from the bundle parameter.
        if (savedInstanceState != null) {
            // Saved state takes priority over the arguments. The keys read without a default, such
            // as show_snippet_copyrights, rely on onSaveInstanceState always writing them.
            this.autoHideIfEmpty = savedInstanceState.getBoolean("auto_hide_if_empty", false);
            this.orientation = savedInstanceState.getInt("orientation", LinearLayoutManager.VERTICAL);
            this.mode = savedInstanceState.getInt("mode", 2);
            this.backgroundColor = savedInstanceState.getInt("background_color", 0);
            this.itemBackgroundColor = savedInstanceState.getInt("item_background_color", 0);
            this.itemSnappingEnabled = savedInstanceState.getBoolean("item_snapping_enabled", false);
            this.carouselItemSnappingEnabled = savedInstanceState.getBoolean("carousel_item_snapping_enabled", false);
            this.nestedScrollingEnabled = savedInstanceState.getBoolean("nested_scrolling_enabled", true);
            this.itemsClickable = savedInstanceState.getBoolean("items_clickable", true);
            this.itemsLongClickable = savedInstanceState.getBoolean("items_long_clickable", true);
            this.swipeToRefresh = savedInstanceState.getBoolean("swipe_to_refresh", true);
            this.horizontalScrollState = savedInstanceState.getParcelable("state_recycler_view_horizontal");
            this.verticalScrollState = savedInstanceState.getParcelable("state_recycler_view_vertical");
            this.itemPadding = savedInstanceState.getIntArray("item_padding");
            this.recyclerViewPadding = savedInstanceState.getIntArray("recyclerview_padding");
            this.clipToPadding = savedInstanceState.getBoolean("recyclerview_clip_to_padding", false);
            this.dividerConfiguration = savedInstanceState.getParcelable("divider_configuration");
            this.actionMenus = savedInstanceState.getIntArray("action_menus");
            this.showSnippetCopyrights = savedInstanceState.getBoolean("show_snippet_copyrights");
            this.showSnippetTitles = savedInstanceState.getBoolean("show_snippet_titles");
            this.showAudioGuide = savedInstanceState.getBoolean("show_audio_guide");
            this.checkmarkSnippetIds = savedInstanceState.getStringArray("snippet_ids_with_checkmark_overlay");
        } else {
            // Initialize non-serializable values.
            this.horizontalScrollState = null;
            // Scroll positions are only filled after a restore, so a fresh fragment starts without
            // them.
            this.verticalScrollState = null;

            if (getArguments() != null) {
                Bundle bundle = getArguments();
                // These key strings must match the Builder's KEY_ constants. If one side is
                // renamed, this side silently falls back to its defaults.
                this.autoHideIfEmpty = bundle.getBoolean("auto_hide_if_empty", false);
                this.orientation = bundle.getInt("orientation", LinearLayoutManager.VERTICAL);
                this.mode = bundle.getInt("mode", 2);
                this.backgroundColor = bundle.getInt("background_color", 0);
                this.itemBackgroundColor = bundle.getInt("item_background_color", 0);
                this.itemSnappingEnabled = bundle.getBoolean("item_snapping_enabled", false);
                this.carouselItemSnappingEnabled = bundle.getBoolean("carousel_item_snapping_enabled", false);
                this.nestedScrollingEnabled = bundle.getBoolean("nested_scrolling_enabled", true);
                this.itemsClickable = bundle.getBoolean("items_clickable", true);
                this.itemsLongClickable = bundle.getBoolean("items_long_clickable", true);
                this.swipeToRefresh = bundle.getBoolean("swipe_to_refresh", true);
                this.itemPadding = bundle.getIntArray("item_padding");
                this.recyclerViewPadding = bundle.getIntArray("recyclerview_padding");
                this.clipToPadding = bundle.getBoolean("recyclerview_clip_to_padding", false);
                this.dividerConfiguration = bundle.getParcelable("divider_configuration");
                this.actionMenus = bundle.getIntArray("action_menus");
                this.showSnippetCopyrights = bundle.getBoolean("show_snippet_copyrights", true);
                this.showSnippetTitles = bundle.getBoolean("show_snippet_titles", true);
                this.showAudioGuide = bundle.getBoolean("show_audio_guide", false);
                this.checkmarkSnippetIds = bundle.getStringArray("snippet_ids_with_checkmark_overlay");
            } else {
                // Without arguments, every field not set above keeps its Java default.
                // swipeToRefresh therefore stays false, while the Builder's default is true.
                this.mode = 2;
            }
        }

        // Normalize the view mode.
        this.mode = ListLayoutHelper.normalizeMode(mode);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("auto_hide_if_empty", autoHideIfEmpty);
        outState.putInt("orientation", orientation);
        outState.putInt("mode", mode);
        outState.putInt("background_color", backgroundColor);
        outState.putInt("item_background_color", itemBackgroundColor);
        outState.putBoolean("item_snapping_enabled", itemSnappingEnabled);
        outState.putBoolean("carousel_item_snapping_enabled", carouselItemSnappingEnabled);
        outState.putBoolean("nested_scrolling_enabled", nestedScrollingEnabled);
        outState.putBoolean("items_clickable", itemsClickable);
        outState.putBoolean("items_long_clickable", itemsLongClickable);
        outState.putBoolean("swipe_to_refresh", swipeToRefresh);
        outState.putBoolean("show_snippet_copyrights", showSnippetCopyrights);
        outState.putBoolean("show_snippet_titles", showSnippetTitles);
        outState.putBoolean("show_audio_guide", showAudioGuide);

        // Snapshot the scroll state from the current layout.
        saveScrollState();
        // saveScrollState runs first so the current layout position is in its field before being
        // written. The other orientation's slot keeps its last saved value.
        if (horizontalScrollState != null) {
            outState.putParcelable("state_recycler_view_horizontal", horizontalScrollState);
        }
        if (verticalScrollState != null) {
            outState.putParcelable("state_recycler_view_vertical", verticalScrollState);
        }

        // Save the item padding and the recycler view padding.
        if (itemPadding != null) {
            // Null arrays and objects are left out. The restore path reads a missing key back as
            // null, so a null value round-trips.
            outState.putIntArray("item_padding", itemPadding);
        }
        if (recyclerViewPadding != null) {
            outState.putIntArray("recyclerview_padding", recyclerViewPadding);
        }
        outState.putBoolean("recyclerview_clip_to_padding", clipToPadding);

        // Save the divider configuration.
        if (dividerConfiguration != null) {
            outState.putParcelable("divider_configuration", dividerConfiguration);
        }

        // Save the action mode menus.
        if (actionMenus != null) {
            outState.putIntArray("action_menus", actionMenus);
        }

        if (checkmarkSnippetIds != null) {
            outState.putStringArray("snippet_ids_with_checkmark_overlay", checkmarkSnippetIds);
        }

        super.onSaveInstanceState(outState);
    }

    ////
    // endregion

    // region VIEW MODEL
    ////

    @Override
    public ChallengeViewModel2<OoiSnippet> createViewModel() {
        viewModel = new ViewModelProvider(this).get(SnippetViewModel.class);
        return viewModel;
    }

    ////
    // endregion

    // region SNIPPET ACTION LISTENER
    ////

    @Override
    public void onSnippetAction(OoiSnippet snippet, SnippetAction action) {
        SnippetActionHelper.perform(getViewModel(), this, snippet, action);
    }

    ////
    // endregion

    // region GETTER AND SETTER
    ////

    public int getMode() {
        return mode;
    }

    // The map's snippet sheet drives the list through these.

    private boolean ready;

    /** The snippets the list holds. */
    public List<OoiSnippet> getSnippets() {
        SnippetAdapter adapter = getAdapter();
        return adapter != null ? adapter.getAllSnippets() : new ArrayList<>();
    }

    /** Whether the list shows any snippets. */
    public boolean isShowingSnippets() {
        return !getSnippets().isEmpty();
    }

    /** The list scrolls to a snippet only once it is ready (resumed and laid out). */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /** The list shows snippet cards side by side, as the map's sheet does. */
    public boolean isSnippetMode() {
        return orientation == LinearLayoutManager.HORIZONTAL;
    }

    public boolean containsSnippet(OoiSnippet snippet) {
        SnippetAdapter adapter = getAdapter();
        return adapter != null && adapter.indexOfId(snippet.getId()) >= 0;
    }

    public void scrollToSnippet(OoiSnippet snippet) {
        setSnippet(snippet, true);
    }

    /** Brings the snippet into view, scrolling there when animated. */
    public void setSnippet(OoiSnippet snippet, boolean animate) {
        SnippetAdapter adapter = getAdapter();
        int position = adapter != null ? adapter.indexOfId(snippet.getId()) : -1;
        if (!ready || position < 0 || getView() == null) {
            return;
        }
        if (animate) {
            getRecyclerView().smoothScrollToPosition(position);
        } else {
            getRecyclerView().scrollToPosition(position);
        }
    }

    /** Shows the newer state of a snippet the list holds. */
    public void refreshSnippet(OoiSnippet snippet) {
        SnippetAdapter adapter = getAdapter();
        if (adapter == null || adapter.indexOfId(snippet.getId()) < 0) {
            return;
        }
        adapter.replaceSnippet(snippet);
    }

    @Override
    public boolean isPagingEnabled() {
        return getArguments() == null || getArguments().getBoolean(Builder.KEY_PAGING_ENABLED, true);
    }

    @Override
    public boolean isAdsEnabledForLayout() {
        // Horizontal lists never show ads, whatever the arguments say.
        return adsEnabled && orientation == LinearLayoutManager.VERTICAL;
    }

    ////
    // endregion

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Creates a builder from the specified bundle. The returned builder is in a valid
     * state to {@link Builder#build create a new fragment instance}.
     *
     * @param bundle The fragment arguments.
     * @return A new builder for creating an app fragment.
     */
    public static Builder newBuilderFrom(Bundle bundle) {
        return new Builder(bundle);
    }

    public interface FooterActionListener {
        void onFooterAction();
    }

    /**
     * Decides whether items may be clicked or long clicked. Item (long) clicks are not
     * allowed if this listener exists but returns false.
     */
    public interface ItemClickFilter {
        boolean canLongClick(SnippetListFragment fragment, OoiSnippet ooiSnippet);

        boolean canClick(SnippetListFragment fragment, OoiSnippet ooiSnippet);
    }

    /**
     * Called when the list stops scrolling with item snapping enabled, passing the first
     * visible item and its position.
     */
    public interface ItemClickListener {
        void onItemClicked(SnippetListFragment fragment, OoiSnippet ooiSnippet, int position);
    }

    /**
     * Handles action mode events such as starting or updating a selection and
     * clicks on the action mode menu items.
     */
    public interface SelectionListener {
        void onSelectionStarted(SelectionActionMode mode);

        void onSelectionChanged(SelectionActionMode mode);

        boolean onSelectionMenuItem(SnippetListFragment fragment, SelectionActionMode mode, MenuItem item);
    }

    /**
     * Called when an item is long clicked.
     */
    public interface ItemLongClickListener {
        void onItemLongClicked(SnippetListFragment fragment, OoiSnippet ooiSnippet);
    }

    /**
     * Called whenever a new data result has been delivered to the fragment.
     */
    public interface ItemsUpdateListener {
        void onItemsUpdated(SnippetListFragment fragment, DataResult<OoiSnippet> snippets);
    }

    /**
     * Collects the fragment settings and writes them into the argument bundle that onCreate reads.
     * The key strings here and the literals in the fragment must stay identical.
     */
    public static class Builder {

        private static final String KEY_ORIENTATION = "orientation";
        private static final String KEY_OOI_DATA_SOURCE = "ooi_data_source";
        private static final String KEY_MODE = "mode";
        private static final String KEY_AUTO_HIDE_IF_EMPTY = "auto_hide_if_empty";
        private static final String KEY_BACKGROUND_COLOR = "background_color";
        private static final String KEY_ITEM_BACKGROUND_COLOR = "item_background_color";
        private static final String KEY_ITEM_SNAPPING_ENABLED = "item_snapping_enabled";
        private static final String KEY_CAROUSEL_ITEM_SNAPPING_ENABLED = "carousel_item_snapping_enabled";
        private static final String KEY_NESTED_SCROLLING_ENABLED = "nested_scrolling_enabled";
        private static final String KEY_ITEMS_CLICKABLE = "items_clickable";
        private static final String KEY_ITEMS_LONG_CLICKABLE = "items_long_clickable";
        private static final String KEY_SWIPE_TO_REFRESH = "swipe_to_refresh";
        private static final String KEY_ITEM_PADDING = "item_padding";
        private static final String KEY_RECYCLERVIEW_PADDING = "recyclerview_padding";
        private static final String KEY_RECYCLERVIEW_CLIP_TO_PADDING = "recyclerview_clip_to_padding";
        private static final String KEY_DIVIDER_CONFIGURATION = "divider_configuration";
        private static final String KEY_EMPTY_VIEW_CONFIGURATION = "empty_view_configuration";
        private static final String KEY_ACTION_MENUS = "action_menus";
        private static final String KEY_SHOW_SNIPPET_COPYRIGHTS = "show_snippet_copyrights";
        private static final String KEY_SHOW_SNIPPET_TITLES = "show_snippet_titles";
        private static final String KEY_ENABLE_ADS = "enable_ads";
        private static final String KEY_MAX_VISIBLE_ITEMS = "max_visible_items";
        private static final String KEY_SHOW_AUDIO_GUIDE = "show_audio_guide";
        private static final String KEY_SNIPPET_IDS_WITH_CHECKMARK_OVERLAY = "snippet_ids_with_checkmark_overlay";
        private static final String KEY_ENABLE_FOOTER_ACTION = "enable_footer_action";
        private static final String KEY_PAGING_ENABLED = "paging_enabled";

        public int orientation, mode;
        @Nullable
        public DividerConfiguration dividerConfiguration;
        @Nullable
        public EmptyStateBuilder emptyViewConfiguration;
        public int[] actionMenus;
        public boolean adsEnabled;
        public int maxVisibleItems;
        public boolean autoHideIfEmpty;
        @Nullable
        public Integer backgroundColor;
        @Nullable
        public Integer itemBackgroundColor;
        public boolean itemsClickable, itemsLongClickable;
        public boolean itemSnappingEnabled, carouselItemSnappingEnabled, nestedScrollingEnabled;
        public boolean swipeToRefresh, showSnippetTitles, showSnippetCopyrights;
        public boolean showAudioGuide;
        @Nullable
        public int[] itemPadding, recyclerViewPadding;
        public boolean clipToPadding;
        public OoiDataSource dataSource;
        @Nullable
        public String[] checkmarkSnippetIds;
        public boolean footerActionEnabled;
        public boolean pagingEnabled = true;

        /**
         * Creates a new builder for creating an app fragment.
         */
        public Builder() {
            orientation = LinearLayoutManager.VERTICAL;
            mode = 2;
            itemSnappingEnabled = false;
            carouselItemSnappingEnabled = false;
            nestedScrollingEnabled = true;
            itemsClickable = true;
            itemsLongClickable = true;
            swipeToRefresh = true;
            showSnippetTitles = true;
            showSnippetCopyrights = true;
            showAudioGuide = false;
            backgroundColor = null;
            itemBackgroundColor = null;
            itemPadding = null;
            recyclerViewPadding = null;
            clipToPadding = false;
            dividerConfiguration = null;
            emptyViewConfiguration = null;
            actionMenus = new int[]{de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.bookmark_menu};
            adsEnabled = true;
            maxVisibleItems = -1;
            autoHideIfEmpty = false;
            checkmarkSnippetIds = null;
            dataSource = null;
            footerActionEnabled = false;
        }

        /**
         * Creates a builder from the specified bundle. The returned builder is in a valid
         * state to {@link Builder#build create a new fragment instance}.
         *
         * @param bundle The fragment arguments.
         */
        public Builder(Bundle bundle) {
            this.orientation = bundle.getInt(KEY_ORIENTATION, LinearLayoutManager.VERTICAL);
            this.dataSource = bundle.getParcelable(KEY_OOI_DATA_SOURCE);
            // The mode is normalized here, while setMode stores its value unchanged; the fragment
            // normalizes again in onCreate.
            this.mode = ListLayoutHelper.normalizeMode(bundle.getInt(KEY_MODE, 2));
            // containsKey keeps an absent colour as null, so toBundle can still choose the mode
            // default. A stored 0 stays 0, meaning no colour.
            this.backgroundColor = bundle.containsKey(KEY_BACKGROUND_COLOR) ? bundle.getInt(KEY_BACKGROUND_COLOR, 0) : null;
            this.itemBackgroundColor = bundle.containsKey(KEY_ITEM_BACKGROUND_COLOR) ? bundle.getInt(KEY_ITEM_BACKGROUND_COLOR, 0) : null;
            this.itemSnappingEnabled = bundle.getBoolean(KEY_ITEM_SNAPPING_ENABLED, false);
            this.carouselItemSnappingEnabled = bundle.getBoolean(KEY_CAROUSEL_ITEM_SNAPPING_ENABLED, false);
            this.nestedScrollingEnabled = bundle.getBoolean(KEY_NESTED_SCROLLING_ENABLED, true);
            this.itemsClickable = bundle.getBoolean(KEY_ITEMS_CLICKABLE, true);
            this.itemsLongClickable = bundle.getBoolean(KEY_ITEMS_LONG_CLICKABLE, true);
            this.swipeToRefresh = bundle.getBoolean(KEY_SWIPE_TO_REFRESH, true);
            this.autoHideIfEmpty = bundle.getBoolean(KEY_AUTO_HIDE_IF_EMPTY, false);
            this.showSnippetTitles = bundle.getBoolean(KEY_SHOW_SNIPPET_TITLES, true);
            this.showSnippetCopyrights = bundle.getBoolean(KEY_SHOW_SNIPPET_COPYRIGHTS, true);
            this.itemPadding = bundle.getIntArray(KEY_ITEM_PADDING);
            this.recyclerViewPadding = bundle.getIntArray(KEY_RECYCLERVIEW_PADDING);
            this.clipToPadding = bundle.getBoolean(KEY_RECYCLERVIEW_CLIP_TO_PADDING, false);
            this.dividerConfiguration = bundle.getParcelable(KEY_DIVIDER_CONFIGURATION);
            this.emptyViewConfiguration = bundle.getParcelable(KEY_EMPTY_VIEW_CONFIGURATION);
            // Unlike the no-argument constructor, an absent key leaves actionMenus null instead of
            // the bookmark menu.
            this.actionMenus = bundle.getIntArray(KEY_ACTION_MENUS);
            this.adsEnabled = bundle.getBoolean(KEY_ENABLE_ADS, true);
            this.maxVisibleItems = bundle.getInt(KEY_MAX_VISIBLE_ITEMS, -1);
            this.showAudioGuide = bundle.getBoolean(KEY_SHOW_AUDIO_GUIDE, false);
            this.checkmarkSnippetIds = bundle.getStringArray(KEY_SNIPPET_IDS_WITH_CHECKMARK_OVERLAY);
            this.footerActionEnabled = bundle.getBoolean(KEY_ENABLE_FOOTER_ACTION, false);
            this.pagingEnabled = bundle.getBoolean(KEY_PAGING_ENABLED, true);
        }

        /**
         * Enables or disables the automatic scrolling to the next carousel item.
         * The default value is false.
         *
         * @return The same instance of the builder; useful for chaining multiple calls.
         * @see Builder#setItemSnapping(boolean)
         */
        public Builder setCarouselItemSnapping(boolean carouselItemSnapping) {
            this.carouselItemSnappingEnabled = carouselItemSnapping;
            return this;
        }

        /**
         * Enables or disables item touch events for the list.
         *
         * @param enableClick     Whether item selection is enabled.
         * @param enableLongPress Whether item long press is enabled.
         * @return The same instance of the builder; useful for chaining multiple calls.
         * @see Builder#setClickableAndLongClickable(boolean)
         */
        public Builder setClickable(boolean enableClick, boolean enableLongPress) {
            this.itemsClickable = enableClick;
            this.itemsLongClickable = enableLongPress;
            return this;
        }

        /**
         * Specifies that the fragment should display the snippets associated with the user.
         *
         * @param personalBaskets  First flag of the user data source.
         * @param sortCollections  Second flag of the user data source.
         * @param numberOfSnippets Number of loaded snippets.
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setUserOoiSource(boolean personalBaskets, boolean sortCollections, int numberOfSnippets) {
            this.dataSource = new UserOoiDataSource(personalBaskets, sortCollections);
            ((UserOoiDataSource) dataSource).setMaxCount(numberOfSnippets);
            return this;
        }

        public Builder setRepositoryQuery(RepositoryQuery repositoryQuery, int maxCount) {
            dataSource = new RepositoryQueryOoiDataSource(repositoryQuery);
            // maxCount is applied to the new data source. The overload without it leaves the
            // source's own limit.
            dataSource.setMaxCount(maxCount);
            return this;
        }

        /**
         * Creates a data source from the specified avalanche report query.
         *
         * @param avalancheReportQuery Query params.
         * @param maxAvalancheWarnings Maximum number of objects that should be displayed.
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setAvalancheQuery(AvalancheReportQuery avalancheReportQuery, int maxAvalancheWarnings) {
            dataSource = new AvalancheReportDataSource(avalancheReportQuery);
            dataSource.setMaxCount(maxAvalancheWarnings);
            return this;
        }

        /**
         * Creates a data source from the specified basket id.
         *
         * @param snippetIds    The id to load the snippets for.
         * @param numberOfItems Number of loaded snippets.
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setSnippetIdSource(String snippetIds, int numberOfItems) {
            dataSource = new BasketOoiDataSource(snippetIds);
            dataSource.setMaxCount(numberOfItems);
            return this;
        }

        /**
         * Creates a new instance of the app fragment with the current builder settings.
         *
         * @return A new app fragment with the current settings.
         */
        public SnippetListFragment build() {
            SnippetListFragment fragment = new SnippetListFragment();
            // The fragment reads its settings from these arguments in onCreate, so builder changes
            // made after build do not reach it.
            fragment.setArguments(toBundle());

            return fragment;
        }

        /**
         * Creates a new bundle with the current builder settings.
         *
         * @return A new bundle with the current settings.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_ORIENTATION, orientation);
            if (dataSource != null) {
                bundle.putParcelable(KEY_OOI_DATA_SOURCE, dataSource);
            }
            bundle.putInt(KEY_MODE, mode);
            bundle.putBoolean(KEY_AUTO_HIDE_IF_EMPTY, autoHideIfEmpty);

            // toBundle writes the resolved defaults back into the builder. After the first call,
            // the colours and the divider no longer follow a later setMode or setOrientation.
            // Example: a mode 2 builder stores oa_gray_background, and switching to mode 1
            // afterwards keeps that colour.
            backgroundColor = backgroundColor != null ? backgroundColor : getDefaultBackgroundColorRes();
            bundle.putInt(KEY_BACKGROUND_COLOR, backgroundColor);

            itemBackgroundColor = itemBackgroundColor != null ? itemBackgroundColor : getItemBackgroundColorRes();
            bundle.putInt(KEY_ITEM_BACKGROUND_COLOR, itemBackgroundColor);

            bundle.putBoolean(KEY_ITEM_SNAPPING_ENABLED, itemSnappingEnabled);
            bundle.putBoolean(KEY_CAROUSEL_ITEM_SNAPPING_ENABLED, carouselItemSnappingEnabled);
            bundle.putBoolean(KEY_NESTED_SCROLLING_ENABLED, nestedScrollingEnabled);
            bundle.putBoolean(KEY_ITEMS_CLICKABLE, itemsClickable);
            bundle.putBoolean(KEY_ITEMS_LONG_CLICKABLE, itemsLongClickable);
            bundle.putBoolean(KEY_SWIPE_TO_REFRESH, swipeToRefresh);
            bundle.putBoolean(KEY_SHOW_SNIPPET_COPYRIGHTS, showSnippetCopyrights);
            bundle.putBoolean(KEY_SHOW_SNIPPET_TITLES, showSnippetTitles);
            bundle.putBoolean(KEY_ENABLE_ADS, adsEnabled);
            bundle.putInt(KEY_MAX_VISIBLE_ITEMS, maxVisibleItems);
            bundle.putBoolean(KEY_SHOW_AUDIO_GUIDE, showAudioGuide);

            if (itemPadding != null) {
                bundle.putIntArray(KEY_ITEM_PADDING, itemPadding);
            }
            if (recyclerViewPadding != null) {
                bundle.putIntArray(KEY_RECYCLERVIEW_PADDING, recyclerViewPadding);
            }
            bundle.putBoolean(KEY_RECYCLERVIEW_CLIP_TO_PADDING, clipToPadding);
            // The divider falls back to the mode default. When none applies, the key is left out
            // and the fragment adds no divider decoration.
            if (dividerConfiguration == null) {
                dividerConfiguration = createDividerConfiguration();
            }
            if (dividerConfiguration != null) {
                bundle.putParcelable(KEY_DIVIDER_CONFIGURATION, dividerConfiguration);
            }
            if (emptyViewConfiguration != null) {
                bundle.putParcelable(KEY_EMPTY_VIEW_CONFIGURATION, emptyViewConfiguration);
            }
            if (actionMenus != null) {
                bundle.putIntArray(KEY_ACTION_MENUS, actionMenus);
            }
            if (checkmarkSnippetIds != null) {
                bundle.putStringArray(KEY_SNIPPET_IDS_WITH_CHECKMARK_OVERLAY, checkmarkSnippetIds);
            }
            bundle.putBoolean(KEY_ENABLE_FOOTER_ACTION, footerActionEnabled);
            bundle.putBoolean(KEY_PAGING_ENABLED, pagingEnabled);

            return bundle;
        }

        /**
         * Creates a divider configuration for the builder's current list mode.
         *
         * @return A divider configuration based on the list mode or <code>null</code>
         * if no divider configuration should be used.
         */
        @Nullable
        public DividerConfiguration createDividerConfiguration() {
            DividerConfiguration result = dividerConfiguration;
            if (result == null) {
                // Mode 1 gets a drawn divider line only in vertical orientation. Mode 2 gets
                // spacing without a line in either orientation, and every other mode gets none.
                if (this.mode == 1 && orientation == LinearLayoutManager.VERTICAL) {
                    result = DividerConfiguration.builder()
                            .spacing(32)
                            .inset(16)
                            .drawLine(true)
                            .includeEdges(true)
                            .build();
                } else if (this.mode == 2) {
                    result = DividerConfiguration.builder()
                            .spacing(8)
                            .inset(0)
                            .fullWidth(true)
                            .includeEdges(true)
                            .drawLine(false)
                            .build();
                }
            }
            return result;
        }

        public String[] getCheckmarkIds() {
            return checkmarkSnippetIds;
        }

        public OoiDataSource getDataSource() {
            return dataSource;
        }

        /**
         * Returns the item background color resource of the builder.
         *
         * @return color resource
         */
        @ColorRes
        public int getItemBackgroundColorRes() {
            if (itemBackgroundColor == null) {
                // Only mode 2 has a default item colour; every other mode returns 0, which the
                // fragment treats as no colour.
                return (mode == 2) ? R.color.oa_white : 0;
            }
            return itemBackgroundColor;
        }

        public int getMaxVisibleItems() {
            return maxVisibleItems;
        }

        public int getMode() {
            return mode;
        }

        @ColorRes
        public int getDefaultBackgroundColorRes() {
            if (backgroundColor == null) {
                // As with the item colour, only mode 2 has a default and every other mode returns
                // 0.
                return (mode == 2) ? de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_background : 0;
            }
            return backgroundColor;
        }

        public Builder setSnippetIdList(List<String> snippetIdList) {
            dataSource = new IdListSource(snippetIdList);
            return this;
        }

        public Builder setSnippetIdList(List<String> snippetIdList, int maxCount) {
            dataSource = new IdListSource(snippetIdList);
            dataSource.setMaxCount(maxCount);
            return this;
        }

        public Builder setImageList(List<Image> images) {
            dataSource = new ImageListDataSource(images);
            return this;
        }

        public Builder setItemBackgroundColor(@ColorRes int itemBackgroundColor) {
            this.itemBackgroundColor = itemBackgroundColor;
            return this;
        }

        /**
         * Specifies the padding that is applied to each item in the list.
         *
         * @param left   The first padding value.
         * @param top    The top padding.
         * @param right  The third padding value.
         * @param bottom The bottom padding.
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setItemPadding(int left, int top, int right, int bottom) {
            return setItemPaddingArray(new int[]{left, top, right, bottom});
        }

        /**
         * Specifies the padding that is applied to each item in the list.
         *
         * @param itemPadding The item padding.
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setItemPaddingArray(int[] itemPadding) {
            // The caller's array reference is stored without copying.
            this.itemPadding = itemPadding;
            return this;
        }

        /**
         * Enables or disables item snapping.
         *
         * @param itemSnapping Whether item snapping is enabled.
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setItemSnapping(boolean itemSnapping) {
            this.itemSnappingEnabled = itemSnapping;
            return this;
        }

        /**
         * Enables or disables item touch events for the list.
         *
         * @param enableTouchEvents Whether the item touch events are enabled.
         * @return The same instance of the builder; useful for chaining multiple calls.
         * @see Builder#setClickable(boolean, boolean)
         */
        public Builder setClickableAndLongClickable(boolean enableTouchEvents) {
            return setClickable(enableTouchEvents, enableTouchEvents);
        }

        /**
         * Changes the maximum number of visible items in the list.
         *
         * @param maxVisibleItems How many items at most should be displayed.
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setMaxVisibleItems(int maxVisibleItems) {
            this.maxVisibleItems = maxVisibleItems;
            return this;
        }

        /**
         * Sets the view mode for this fragment. The view mode affects how the individual
         * elements inside the recycler view are created.
         *
         * @param mode The view mode.
         * @return The same instance for chaining multiple calls into one statement.
         */
        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Creates a data source from the specified nearby query.
         *
         * @param query Query params.
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setNearbyQuery(NearbyQuery query) {
            dataSource = new NearbyQueryPagerSource(query);
            return this;
        }

        /**
         * Configures if the fragment recycler view uses nested scrolling.
         *
         * @param nestedScrollingEnabled Whether nested scrolling is enabled.
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setNestedScrolling(boolean nestedScrollingEnabled) {
            this.nestedScrollingEnabled = nestedScrollingEnabled;
            return this;
        }

        /**
         * Specifies the orientation of the fragment. The default orientation is
         * LinearLayoutManager.VERTICAL.
         *
         * @param orientation The new orientation, one of the LinearLayoutManager
         *                    orientation constants.
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * Creates a data source from the specified baskets query.
         *
         * @param basketsQuery basket query
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setProjectBasketsQuery(@NonNull ProjectBasketsQuery basketsQuery) {
            dataSource = new ProjectBasketsDataSource(basketsQuery);
            return this;
        }

        /**
         * Specifies the padding that is applied to the recycler view. The padding is
         * specified in the order start, top, end, bottom.
         *
         * @param left   The start padding in pixels.
         * @param top    The top padding in pixels.
         * @param right  The end padding in pixels.
         * @param bottom The bottom padding in pixels.
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setRecyclerViewPadding(int left, int top, int right, int bottom) {
            return setRecyclerViewPaddingArray(new int[]{left, top, right, bottom});
        }

        /**
         * Specifies the padding that is applied to the recycler view. The padding is
         * specified in the order start, top, end, bottom.
         *
         * @param recyclerViewPadding The recycler view padding in pixels.
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setRecyclerViewPaddingArray(int[] recyclerViewPadding) {
            this.recyclerViewPadding = recyclerViewPadding;
            return this;
        }

        /**
         * Creates a data source from the specified snippet object.
         *
         * @param snippet snippet displayed
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setSnippet(OoiSnippet snippet) {
            dataSource = new SnippetDataSource(snippet);
            return this;
        }

        /**
         * Creates a data source from the specified related query.
         *
         * @param relatedQuery  the related query
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setRelatedQuery(RelatedQuery relatedQuery) {
            dataSource = new RelatedQueryProvider(relatedQuery);
            return this;
        }

        /**
         * Creates a data source from the specified repository query.
         *
         * @param repositoryQuery the repository query
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setRepositoryQuery(@NonNull RepositoryQuery repositoryQuery) {
            dataSource = new RepositoryQueryOoiDataSource(repositoryQuery);
            return this;
        }

        /**
         * Enables or disables the audio guide.
         *
         * @param showAudioGuide default is "false"
         */
        public Builder setShowAudioGuide(boolean showAudioGuide) {
            this.showAudioGuide = showAudioGuide;
            return this;
        }

        /**
         * De- or activate copyright.
         *
         * @param show default is "true"
         */
        public Builder setShowSnippetCopyrights(boolean show) {
            showSnippetCopyrights = show;
            return this;
        }

        /**
         * De- or activate the titles in snippet.
         *
         * @param show default is "true"
         */
        public Builder setShowSnippetTitles(boolean show) {
            showSnippetTitles = show;
            return this;
        }

        /**
         * Sets the action mode menus.
         *
         * @param actionMenus The action mode menu resource ids.
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setActionMenus(int... actionMenus) {
            this.actionMenus = actionMenus;
            return this;
        }

        /**
         * Specifies a list of snippet ids that should be displayed with a check mark.
         *
         * @param checkmarkSnippetIds A list of snippet ids.
         * @return The same instance of builder for chaining calls.
         */
        public Builder setCheckmarkSnippetIds(String[] checkmarkSnippetIds) {
            this.checkmarkSnippetIds = checkmarkSnippetIds;
            return this;
        }

        /**
         * Creates a data source from the specified query params.
         *
         * @param query the query
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setAdsCampaignQuery(AdsCampaignQuery query) {
            dataSource = new AdsCampaignDataSource(query);
            return this;
        }

        /**
         * Sets the data source to use for loading the snippets.
         *
         * @param dataSource The source to use or <code>null</code>.
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setDataSource(OoiDataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        /**
         * Returns whether item selection is enabled.
         */
        public boolean isClickable() {
            return itemsClickable;
        }

        /**
         * Enables (default) or disables swipe to refresh on the list depending on the passed value.
         *
         * @param swipeToRefresh boolean value to enabled or disable swipe to refresh
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setSwipeToRefresh(boolean swipeToRefresh) {
            this.swipeToRefresh = swipeToRefresh;
            return this;
        }

        /**
         * Returns whether item long click is enabled.
         */
        public boolean isLongClickable() {
            return itemsLongClickable;
        }

        /**
         * Specifies whether the root view of the fragment is hidden if no items were loaded.
         *
         * @param autoHideIfEmpty The new value of the hide-if-empty flag, default is <code>false</code>.
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setAutoHideIfEmpty(Boolean autoHideIfEmpty) {
            // The Boolean is unboxed into a primitive field, so null must not be passed.
            this.autoHideIfEmpty = autoHideIfEmpty;
            return this;
        }

        /**
         * Specifies the color resource that is used as background of the {@link RecyclerView}.
         * If not set, {@link #getDefaultBackgroundColorRes()} is used depending on the list mode.
         *
         * @param backgroundColor the color resource
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setBackgroundColor2(@ColorRes int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Creates a data source from the specified basket snippet id.
         *
         * @param basketId the id of the basket
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setSnippetIdString(String basketId) {
            dataSource = new BasketOoiDataSource(basketId);
            return this;
        }

        /**
         * Creates a data source from the specified content query.
         *
         * @param contentQuery the content query
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setContentQuery(ContentQuery contentQuery) {
            dataSource = new ContentDataSource(contentQuery);
            return this;
        }

        /**
         * Sets the dividerConfiguration of the views
         *
         * @param dividerConfiguration the dividerConfiguration to set
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setDividerConfiguration(@Nullable DividerConfiguration dividerConfiguration) {
            this.dividerConfiguration = dividerConfiguration;
            return this;
        }

        /**
         * Removes all action menus from the builder.
         *
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder clearActionMenus() {
            this.actionMenus = null;
            return this;
        }

        /**
         * Sets the emptyViewConfiguration of the views
         *
         * @param emptyViewConfiguration the emptyViewConfiguration to set
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setEmptyViewConfiguration(@Nullable EmptyStateBuilder emptyViewConfiguration) {
            this.emptyViewConfiguration = emptyViewConfiguration;
            return this;
        }

        /**
         * Enable or disable showing ad items.
         *
         * @param adsEnabled default is "true"
         */
        public Builder setAdsEnabled(boolean adsEnabled) {
            this.adsEnabled = adsEnabled;
            return this;
        }

        /**
         * Enable or disable showing a footer view at the end of the list.
         *
         * @param footerActionEnabled default is "false"
         */
        public Builder setFooterActionEnabled(boolean footerActionEnabled) {
            this.footerActionEnabled = footerActionEnabled;
            return this;
        }

        /**
         * Whether the list loads its next page at its end.
         *
         * @param pagingEnabled default is "true"
         */
        public Builder setPaging(boolean pagingEnabled) {
            this.pagingEnabled = pagingEnabled;
            return this;
        }

        /**
         * Creates a data source from the specified data query.
         *
         * @param dataQuery the data query
         * @return The same instance of the builder; useful for chaining multiple calls.
         */
        public Builder setFilterQuery(FilterQueryX dataQuery) {
            dataSource = new AdsSnippetsDataSource(dataQuery);
            return this;
        }

        /**
         * Returns the action menus from the builder.
         *
         * @return the action menu ids.
         */
        public int[] getActionMenus() {
            return actionMenus;
        }
    }
}
