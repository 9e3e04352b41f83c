/*
 * Builds a filter form from server-supplied filter settings and writes each choice the user makes
 * straight into the FilterViewModel's filter state. onCreate gets the ViewModel and seeds it with
 * the data source from the arguments, onCreateView binds the fixed views, and onActivityCreated
 * calls reloadFilters. reloadFilters observes a settings LiveData once and hands the list to
 * buildFilterViews. buildFilterViews groups the settings and renders each group either as one
 * submenu button or as inline wrappers filled by bindFilterItem. Child pickers, dialogs and the
 * submenu report back through the listener callbacks, which find their target view by a tag or by
 * a key packed with "//"; the apply button passes the filter state's data source to applyListener.
 */
package com.zendelix.showcase.modules;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.zendelix.framework.views.SelectionButton;
import com.zendelix.framework.views.rangebar.RangeBar;
import com.zendelix.navigation.R;
import com.zendelix.sdk.api.GetQuery;
import com.zendelix.sdk.api.filter.FilterQuery;
import com.zendelix.sdk.api.filter.FilterType;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.category.CategoryTree;
import com.zendelix.sdk.objects.filter.Filter;
import com.zendelix.sdk.objects.filter.FilterSetting;
import com.zendelix.sdk.objects.filter.FilterUI;
import com.zendelix.sdk.objects.filter.FilterUIGroup;
import com.zendelix.sdk.objects.filter.FilterValue;
import com.zendelix.sdk.objects.filter.Parameter;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.project.ContentType;
import com.zendelix.sdk.objects.search.SearchSetting;
import com.zendelix.sdk.objects.search.SearchType;
import com.zendelix.sdk.utils.CollectionUtils;
import com.zendelix.sdk.utils.UriBuilder;
import com.zendelix.sdk.utils.extensions.CategoryTreeExtensionsKt;
import com.zendelix.showcase.framework.AppFragment;
import com.zendelix.showcase.framework.BaseFragment;
import com.zendelix.showcase.framework.SelectionItem;
import com.zendelix.showcase.framework.SelectionListFragment;
import com.zendelix.showcase.framework.views.LoadingStateView;
import com.zendelix.showcase.framework.views.StandardButton;
import com.zendelix.showcase.search.filter.views.FilterModuleMultiSelectWrapper;
import com.zendelix.showcase.search.filter.views.FilterModuleSingleSelectWrapper;

import viewmodel.FilterViewModel;
import app.nearby.OoiDataSource;
import app.detail.CategoryTreeLiveData;
import app.extensions.FragmentStateKt;
import app.extensions.LiveDataKt;
import dialogs.AlertDialogBuilder;
import dialogs.DatePickerDialog;
import app.categories.CategoryPickerFragment;
import ooitypepicker.OoiTypePickerDialog;
import filtering.FilterModule;
import logging.Logger2;
import formatting.OoiFormatter;
import units.UnitSystem;
import dimensions.DimensionUtils;
import binding.LayoutBinding;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

/**
 * Acts as the listener for every child picker it opens in the sub-module container: category
 * picker, OOI type picker, selection list, date dialogs and month dialogs. Each callback edits the
 * parameters of filterViewModel's filter state in place, so nothing reaches the caller until
 * onApplyClicked runs.
 */
public class FilterModuleFragment extends AppFragment implements DatePickerDialog.DateSelectListener, CategoryPickerFragment.Listener, OoiTypePickerDialog.OoiTypeSelectListener, SelectionListFragment.SelectionChangeListener, androidx.lifecycle.LifecycleObserver, AlertDialogBuilder.DialogListener
{
    /**
     * Null until onCreate runs, so any method that reaches the filter state must not run before
     * onCreate.
     */
    public FilterViewModel filterViewModel = null;
    public LoadingStateView loadingStateView;
    public LinearLayout filterItemsWrapper;
    /**
     * Set by onCategoriesSelected when the chosen category ids differ from the ones before it.
     * clearActivityFilter reads and resets it on the next change of the child back stack.
     */
    public boolean categoriesChanged = false;
    public SelectionButton ooiSelectionButton;
    /**
     * Remembers which submenu button opened the current SelectionListFragment, so that
     * onSelectionChanged knows whose sub text to rewrite. It stays set after the submenu closes.
     */
    @Nullable
    public SelectionButton activeSelectionButton;

    /**
     * Locale medium format used for all date text shown on buttons. Text typed into the buttons in
     * this format is parsed back before it is stored.
     */
    public final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    /**
     * Wire format for date parameters. applyFilterSetting parses the displayed text with
     * dateFormat and re-formats it with this pattern, so the query always receives yyyy-MM-dd
     * strings.
     */
    public final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Maps a group title to the wrappers built for that group; groups without a title get no
     * entry. applyFilterSetting uses it to clear the parameters of sibling settings in a
     * single-select group.
     */
    public final Map<String, List<FilterModule>> groupWrappers = new HashMap<>();
    /**
     * Shared flag set by the bind and check handlers whenever a value is found or chosen.
     * buildFilterViews resets it per group. The date-range and month-range binders restore a saved
     * range only while it is still false, so within one group only the first such setting that is
     * bound restores its range.
     */
    public boolean valueSelected = false;

    /**
     * Injected by the base fragment rather than passed in. If it is null, pressing apply does
     * nothing.
     */
    @Nullable
    @BaseFragment.InjectField
    public FilterApplyListener applyListener;

    /**
     * Rejects a null source and any kind other than FILTER or REPOSITORY_QUERY. The && binds
     * tighter than ||, so the check reads: null, or neither of the two kinds.
     */
    @NonNull
    public static FilterModuleFragment newInstance(@Nullable OoiDataSource dataSource, boolean selectFilterType)
    {
        if (dataSource == null || dataSource.getKind() != OoiDataSource.DataSourceKind.FILTER && dataSource.getKind() != OoiDataSource.DataSourceKind.REPOSITORY_QUERY) {
            throw new IllegalArgumentException("FilterModuleFragment does not support " + dataSource);
        }

        Bundle arguments = new Bundle();
        arguments.putInt("module_title_id", R.string.filter);
        arguments.putParcelable("ooi_data_source", dataSource);
        // Read back by onMenuItemSelected: when true, the reset menu also clears the chosen OOI
        // type.
        arguments.putBoolean("reset_filter_type", selectFilterType);
        FilterModuleFragment fragment = new FilterModuleFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    public static FilterModuleFragment newInstanceResetting(@Nullable OoiDataSource dataSource) { return FilterModuleFragment.newInstance(dataSource, true); }

    @Nullable
    public final String findContentTypeTitle(OoiType ooiType, List<ContentType> contentTypes)
    {
        if (ooiType != null && contentTypes != null) {
            for (ContentType contentType : contentTypes) {
                // Compares by reference, which works only while getName returns the same OoiType
                // instance that the caller holds.
                if (contentType.getName() == ooiType) {
                    return contentType.getTitle();
                }
            }
        }
        return null;
    }

    @SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
    public final void buildFilterViews(@Nullable List<FilterSetting> filterSettings)
    {
        // A null list builds nothing and leaves the loading view as it was.
        if (filterSettings == null) return;

        LayoutInflater layoutInflater = getLayoutInflater();
        if (layoutInflater == null) return;

        // The loading view is hidden as soon as a non-null list arrives, even an empty one.
        loadingStateView.setVisibility(View.GONE);

        // Move the settings to groups, a group is bound to a group/UI, means that all items in one group, will be combined in one view

        Map<String, List<FilterSetting>> groups = new LinkedHashMap<>();
        // LinkedHashMap keeps groups in the order their first setting appears. Settings that share
        // a group name are merged even when they are not next to each other in the list.
        for (FilterSetting filterSetting : filterSettings) {
            String name = filterSetting.getUI().getGroup().getName();

            List<FilterSetting> group = groups.get(name);

            if (group == null) {
                group = new ArrayList<>();
                groups.put(name, group);
            }

            group.add(filterSetting);

        }

        // Starts non-empty on purpose: the very first group, titled or not, button or not, is then
        // preceded by a spacer and a divider, or by its label and a divider.
        String lastGroupTitle = "Initial";
        // UI type of the last setting rendered, carried across groups. After a RANGE_SLIDER it
        // forces an extra divider before whatever follows.
        FilterUI.Type lastUiType = null;
        // Lets consecutive submenu buttons stack with no spacer between them.
        boolean lastWasButton = false;

        // Start processing the groups

        for (List<FilterSetting> groupSettings : groups.values()) {

            // The title of the group is taken from its first setting

            String title = groupSettings.size() > 0 && groupSettings.get(0).getUI().getGroup().getTitle() != null
                    ? groupSettings.get(0).getUI().getGroup().getTitle() : "";

            // This list is stored in groupWrappers below before it is filled. Wrappers added to it
            // later are still visible through the map because the map holds the same list.
            List<FilterModule> uiGroupWrappers = new ArrayList<>();

            // Reset the selection state for this group

            valueSelected = false;

            // Check if the items can be combined in one big submenu, we will prepare the data for this this

            int size = 0;
            // Stays true only while every setting seen so far has UI type SELECT; one other type
            // turns it off for the whole group.
            boolean allSelectOnly = true;
            // Compared against the group type of the first setting. A single mismatch keeps this
            // false for the rest of the loop.
            boolean allGroupsAreTheSameType = true;

            FilterUIGroup.Type groupType = null;

            // Counts how many entries a submenu would hold: a SELECT adds its number of values and
            // any other setting adds one. For example, SELECT settings with 2, 2 and 1 values give
            // a size of 5, which is just enough to become a button.
            for (FilterSetting groupSetting : groupSettings) {
                // Check if the filter is select

                if (allSelectOnly && groupSetting.getUI().getType() == FilterUI.Type.SELECT) {
                    allSelectOnly = true;
                } else {
                    allSelectOnly = false;
                }

                // Get the size of items in the select or create one for a button

                if (groupSetting.getUI().getType() == FilterUI.Type.SELECT) {
                    // Assumes SELECT settings always carry a values list; a null list would throw
                    // here.
                    size += groupSetting.getUI().getValues().size();
                } else {
                    size += 1;
                }

                // Check if all types are the same

                if (groupType == null) {
                    // The first setting fixes the reference type; later settings are only compared
                    // with it.
                    groupType = groupSetting.getUI().getGroup().getType();
                } else {
                    if (allGroupsAreTheSameType && groupSetting.getUI().getGroup().getType() == groupType) {
                        allGroupsAreTheSameType = true;
                    } else {
                        allGroupsAreTheSameType = false;
                    }
                }
            }

            // Store the wrappers of the group by its title

            if (!title.isEmpty()) {
                // Untitled groups get no entry. For them the single-select lookup in
                // applyFilterSetting finds nothing, and no sibling parameters are cleared.
                this.groupWrappers.put(title, uiGroupWrappers);
            }

            // We should convert the list items to one button selection submenu if we have enough items that are all select

            if (allGroupsAreTheSameType && allSelectOnly && size >= 5) {
                // Reached only for all-SELECT groups of one group type with at least five values;
                // four values in the same group would render inline instead. A missing context
                // stops the whole build, including every later group, not just this button.
                if (this.getContext() == null) {
                    return;
                }

                // Create a divider / space between this and the previous group

                if ((!lastGroupTitle.isEmpty() && !lastWasButton) || lastUiType == FilterUI.Type.RANGE_SLIDER) {
                    // A spacer and divider go in when the previous group was a titled inline
                    // group, or when the previous setting was a range slider. Two buttons in a row
                    // skip it.
                    this.addSpacer();
                    this.addDivider();
                }

                // Tells the next group that it follows a button, so a following button adds no
                // gap.
                lastWasButton = true;

                // The button is built in code rather than inflated, so its colours are set by hand
                // on the next lines.
                SelectionButton selectionButton = new SelectionButton(this.getContext());
                selectionButton.setText(title);

                // Set the divider color of the widget

                selectionButton.setDividerColor(new ColorDrawable(ContextCompat.getColor(this.getContext(), de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_separator)));
                selectionButton.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.oa_white));

                // This setting will now contain all the settings of the group convert it to a fully group button

                FilterUIGroup.Type type = groupSettings.get(0).getUI().getGroup().getType();

                // We are working with SELECT values only

                lastUiType = groupSettings.get(0).getUI().getType();

                // This will enable the filter search if more than 15 items

                boolean searchEnabled = size > 15;

                // Flattens the values of every setting in the group into one list for
                // SelectionListFragment, and collects the titles already selected for the sub
                // text.
                List<SelectionItem.Item> items = new ArrayList<>();
                List<String> selectedItems = new ArrayList<>();

                for (FilterSetting filterSetting : groupSettings) {
                    // Uses the same selection rules as the inline widgets: query values first,
                    // then the default, inverted or empty value.
                    Set<FilterValue> selectedValues = this.getSelectedValues(filterSetting);

                    for (FilterValue filterValue : filterSetting.getUI().getValues()) {
                        // The key packs setting name and value as "name//value", and the type
                        // packs parameter type, group type and invert flag separated by "//".
                        // onSelectionChanged splits both strings on "//" to rebuild the parameter
                        // change, so the two formats must stay in step.
                        SelectionItem.Item item = new SelectionItem.Item(
                                filterValue.getTitle(),
                                filterSetting.getName() + "//" + filterValue.getValue(),  // key stores the name and value of the item
                                filterSetting.getFilter().getType().mRawValue + "//" + type.mRawValue + "//" + filterValue.isInvert(),  // The type of the item, the group type and the invert flag
                                null,
                                -1,
                                null
                        );


                        // FilterValue equality decides the preselection, because getSelectedValues
                        // returns instances taken from the same values list.
                        if (selectedValues.contains(filterValue)) {
                            item.setSelected(true);
                            selectedItems.add(filterValue.getTitle());
                        }

                        items.add(item);
                    }
                }

                // Capitalises the first selected title and joins the titles with ", ". An empty
                // selection clears the sub text.
                this.setSelectionSubText(selectionButton, selectedItems);

                // The lambda captures items, type, title and searchEnabled at build time. The
                // submenu always opens with this snapshot, not with the current query.
                selectionButton.setOnClickListener((view) -> this.showSubModule(items, type, searchEnabled, title, selectionButton, view));

                // Add the button to the wrapper

                filterItemsWrapper.addView(selectionButton, filterItemsWrapper.getChildCount());

                // Recorded so that the next inline group decides its spacer from this title.
                lastGroupTitle = title;

                // This part does not continue to add other items

                continue;
            }

            // At this point the filter is not a group button

            if (!title.isEmpty()) {
                // Titled inline groups get a label row followed by a divider instead of a spacer.
                View view = layoutInflater.inflate(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.view_label, filterItemsWrapper, false);

                // This will set the label value

                TextView textView = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.text_label);
                textView.setText(title);

                // Views are always appended at the current child count, so the build order is the
                // order on screen.
                filterItemsWrapper.addView(view, filterItemsWrapper.getChildCount());
                this.addDivider();
            } else {
                // An untitled group is separated by a spacer and divider only if the previous
                // group had a title. The initial "Initial" value makes this true for the first
                // group.
                if (!lastGroupTitle.isEmpty()) {
                    this.addSpacer();
                    this.addDivider();
                }
            }

            // Inline groups reset the flag, so a button that follows adds its spacer and divider.
            lastWasButton = false;

            // Each setting becomes one wrapper view. The wrapper class is picked by group type
            // here, while the inner controls are picked by UI type in bindFilterItem.
            for (FilterSetting settings : groupSettings) {
                // Generate an unique id

                int uniqueId = View.generateViewId();

                // Add a divider when required

                if (lastUiType == FilterUI.Type.RANGE_SLIDER) {
                    // Any setting that follows a range slider, in this group or carried over from
                    // the last one, gets a divider above it.
                    this.addDivider();
                }
                lastUiType = settings.getUI().getType();

                // The views are different depending on the data that is set in the UI field
                // As a result 2 types of view wrappers are created with a specific binder for each one

                View view;

                // Only MULTI_SELECT and SINGLE_SELECT groups render inline. Other group types are
                // logged and nothing is added for them.
                switch (settings.getUI().getGroup().getType()) {
                    // In case of a multi select we create a "checkbox" view

                    case MULTI_SELECT: // Checkbox

                        // Inflated without attaching, given a fresh generated id, then appended,
                        // so the id can be used to fetch it back with its wrapper type.
                        view = layoutInflater.inflate(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.view_filter_module_multi_select_wrapper, filterItemsWrapper, false);
                        view.setId(uniqueId);
                        filterItemsWrapper.addView(view, filterItemsWrapper.getChildCount());

                        // Returns the same view just added; assigning it to the wrapper type means
                        // the layout root must be that class, or the cast fails.
                        FilterModuleMultiSelectWrapper multiSelectWrapper = filterItemsWrapper.findViewById(uniqueId); // This will cast the view to the wrapper view
                        multiSelectWrapper.setFilterSetting(settings);

                        // setFilterSetting must come first, because handlers set up inside
                        // bindFilterItem read the setting back from the wrapper.
                        this.bindFilterItem(settings, view, layoutInflater);

                        // Registered in the group list so that applyFilterSetting can clear its
                        // parameter when a sibling is chosen.
                        uiGroupWrappers.add(multiSelectWrapper);


                        break;

                    // In case of a single select, we create a "radio button" items

                    case SINGLE_SELECT: // Radio button

                        // Same steps as the multi-select branch, but with the radio-style wrapper
                        // layout.
                        view = layoutInflater.inflate(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.view_filter_module_single_select_wrapper, filterItemsWrapper, false);
                        view.setId(uniqueId);
                        filterItemsWrapper.addView(view, filterItemsWrapper.getChildCount());

                        FilterModuleSingleSelectWrapper singleSelectWrapper = filterItemsWrapper.findViewById(uniqueId); // This will cast the view to the wrapper view
                        singleSelectWrapper.setFilterSetting(settings);

                        this.bindFilterItem(settings, view, layoutInflater);

                        // Added to the list before setUiGroup is called. Every single-select
                        // wrapper in the group is handed the same list object, so each one also
                        // sees siblings that are added after it.
                        uiGroupWrappers.add(singleSelectWrapper);

                        // Set the group of the UI, so that we know which one is selected

                        singleSelectWrapper.setUiGroup(uiGroupWrappers);

                        break;
                    default:
                        // The setting is skipped and its view is never created, so it cannot take
                        // part in the filter.
                        Logger2.logError(this.getClass().getName(), "Invalid GroupType: " + settings.getUI().getGroup().getType());
                        break;
                }
            }

            // Becomes the reference for the spacer decision of the next group.
            lastGroupTitle = title;
        }
    }

    /**
     * Rebuilds the form from scratch: clears every filter view, then loads settings for the
     * current OOI type, or general search settings when no type is chosen. Each LiveData is
     * observed once and the observer removes itself after the first emission.
     */
    public final void reloadFilters()
    {
        // Clear the filter views

        filterItemsWrapper.removeAllViews();

        // A null OOI type means no type-specific filters, so the search-setting path below is
        // taken.
        FilterType filterType = filterViewModel.getFilterState().getOoiType() != null ? FilterType.from(filterViewModel.getFilterState().getOoiType()) : null;

        // The views are already cleared at this point, so a detached fragment is left with an
        // empty list.
        if (getContext() == null) {
            return;
        }

        if (filterType == null) {
            // Without a type, the filters come from the first search setting of type ALL.
            final LiveData<List<SearchSetting>> settings = this.filterViewModel.getSearchSettings();

            // Removes itself after its first callback even when the list is null, so a late
            // emission is ignored.
            settings.observe(this.lifecycleOwner(), new Observer<List<SearchSetting>>()
            {
                @Override
                public void onChanged(@Nullable List<SearchSetting> searchSettings)
                {
                    if (searchSettings != null) {
                        for (SearchSetting setting : searchSettings) {
                            // Only the first ALL entry is used; the break skips any later ones.
                            if (setting.getType() == SearchSetting.Type.ALL) {
                                FilterModuleFragment.this.buildFilterViews(setting.getFilterSettings());
                                break;
                            }
                        }
                    }

                    // Stop listening
                    settings.removeObserver(this);
                }
            });
        } else {
            // Range values in the request follow the user's unit system: imperial units give
            // IMPERIAL, anything else METRIC.
            final FilterQuery.QuantityFormat quantityFormat = OoiFormatter.create(this.getContext()).getUnitSystem() == UnitSystem.IMPERIAL ? FilterQuery.QuantityFormat.IMPERIAL : FilterQuery.QuantityFormat.METRIC;

            final LiveData<List<FilterSetting>> data = filterViewModel.getFilterSettings(filterType, quantityFormat);

            // Copied into a final local so the anonymous observers can capture it.
            final FilterType finalFilterType = filterType;
            data.observe(lifecycleOwner(), new Observer<List<FilterSetting>>()
            {
                @Override
                public void onChanged(@Nullable List<FilterSetting> filterSettings)
                {
                    // Type-level settings are built first, so category-specific settings always
                    // land below them.
                    buildFilterViews(filterSettings);

                    // Stop listening
                    data.removeObserver(this);

                    // Send an extra request for all other settings for that category
                    Set<String> categories = CollectionUtils.safe(filterViewModel.getFilterState().getQuery().getCategories());
                    // A second request runs only for tours with exactly one selected category, and
                    // only when the dms__enabled flag resource is false. Its settings are appended
                    // after the first batch.
                    if (categories.size() == 1 && finalFilterType == FilterType.TOUR && !getResources().getBoolean(R.bool.dms__enabled)) {
                        String category = categories.iterator().next();
                        // Asked with the same quantity format, so both batches use the same units.
                        final LiveData<List<FilterSetting>> categoryFilterSettings = filterViewModel.getCategoryFilterSettings(finalFilterType, category, quantityFormat);
                        categoryFilterSettings.observe(lifecycleOwner(), new Observer<List<FilterSetting>>()
                        {
                            @Override
                            public void onChanged(@Nullable List<FilterSetting> filterSettings)
                            {
                                // Another append-only build. The previous batch stays and this one
                                // follows it.
                                buildFilterViews(filterSettings);

                                // Stop listening
                                categoryFilterSettings.removeObserver(this);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Click handler for date-range rows. It flips the row, then passes the negated new state as
     * wasSelected, so a row that was just switched on writes its range and one switched off
     * removes it.
     */
    private void toggleItem(View view)
    {
        // The clicked view must be the FilterModule wrapper itself; the listener is only attached
        // to wrapper views.
        FilterModule wrapper = (FilterModule) view;
        wrapper.toggleChecked();
        this.applyFilterSetting(wrapper, !wrapper.getState());
    }

    /**
     * Fills the sub text of the category button. When categories are selected it shows their
     * titles from the category tree; otherwise, if OOI selection is enabled, it shows the content
     * type title. A null type or no matching case leaves the text unchanged.
     */
    public final void loadCategorySubText(final OoiType ooiType, final Set<String> categories)
    {
        if (ooiType == null) {
            return;
        }

        if (categories != null && !categories.isEmpty()) {
            // observeOnce keeps the lambda from firing again when the tree LiveData updates later.
            LiveDataKt.observeOnce(filterViewModel.getCategoryTree(ooiType), lifecycleOwner(), (categoryTree) -> this.updateCategorySubText(categories, categoryTree));
        } else if (filterViewModel.getFilterState().isOoiSelectionEnabled()) {
            // An empty set takes this branch too, so clearing all categories falls back to showing
            // the type name.
            LiveDataKt.observeOnce(filterViewModel.getContentTypes(), lifecycleOwner(), (contentTypes) -> this.updateOoiSubText(ooiType, contentTypes));
        }
    }

    private void updateOoiSubText(OoiType ooiType, List<ContentType> contentTypes)
    {
        // When no content type matches, the sub text is left as it was instead of being cleared.
        String contentType = findContentTypeTitle(ooiType, contentTypes);
        if (contentType != null) {
            ooiSelectionButton.setSubText(contentType);
        }
    }

    private void updateCategorySubText(Set<String> categories, CategoryTree tree)
    {
        if (tree != null) {
            // Only categories present in the tree are shown; ids that are not found drop out of
            // the text.
            List<Category> foundCategories = CategoryTreeExtensionsKt.findCategories(tree, categories);
            // Titles are joined with ", " in the order findCategories returns them.
            ooiSelectionButton.setSubText(UriBuilder.joinTokens(", ", foundCategories, Category::getTitle));
        }
    }

    /**
     * Opens the category picker for the current OOI type in the sub-module container. The picker
     * starts from the query's category ids and receives its tree asynchronously once the tree has
     * loaded.
     */
    public final void showCategoryPicker()
    {
        // Skipped when the fragment cannot run a transaction, so no picker and no tree observer
        // are created.
        if (!FragmentStateKt.isFragmentUsable(this)) {
            return;
        }

        OoiType ooiType = filterViewModel.getFilterState().getOoiType() != null ? filterViewModel.getFilterState().getOoiType() : null;

        // Reaching here without a type means the button was left enabled by mistake; the picker is
        // not opened.
        if (ooiType == null) {
            Logger2.logError(this.getClass().getName(), "The category button should not be enabled in this state!");
            return;
        }
        // Types without a category tree open nothing.
        if (CategoryTreeLiveData.CategoryTreeType.toCategoryTreeType(ooiType) != null) {
            // Multi-select with the current ids preselected. CollectionUtils.safe turns a null
            // category set into an empty one.
            final CategoryPickerFragment picker = CategoryPickerFragment.newBuilder()
                    .treeType(CategoryTreeLiveData.CategoryTreeType.toCategoryTreeType(ooiType))
                    .title(this.getResources().getString(R.string.categories))
                    .selectedIds(CollectionUtils.safe(filterViewModel.getFilterState().getQuery().getCategories()))
                    .multiSelect(true)
                    .selectable(true)
                    .options(true, false)
                    .build();
            // Put on the child back stack so that back closes the picker. That back stack change
            // also fires clearActivityFilter.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.fragment_container_sub_module, picker)
                    .addToBackStack(null)
                    .commit();

            // Keeps observing until a non-null tree arrives, because the picker cannot show
            // anything without one; null emissions are ignored.
            final LiveData<CategoryTree> categoryTree = filterViewModel.getCategoryTree(ooiType);
            categoryTree.observe(this.lifecycleOwner(), new Observer<CategoryTree>()
            {
                @Override
                public void onChanged(@Nullable CategoryTree tree)
                {
                    if (tree != null) {
                        picker.setCategoryTree(tree);
                        // Stop listening
                        categoryTree.removeObserver(this);
                    }
                }
            });
        }
    }

    /**
     * Resets the category button to the current selection mode, clears the filter state's change
     * tracking and rebuilds the whole form.
     */
    public final void refreshCategoryButton()
    {
        // Shows "change category" only when OOI selection is enabled and a type is chosen. Passing
        // null categories makes the sub text show the type title.
        if (this.filterViewModel.getFilterState().isOoiSelectionEnabled() && this.filterViewModel.getFilterState().getOoiType() != null) {
            this.ooiSelectionButton.setText(this.getResources().getString(R.string.change_category));
            this.loadCategorySubText(filterViewModel.getFilterState().getOoiType(), null);
        } else {
            this.ooiSelectionButton.setText(this.getResources().getString(R.string.choose_category));
            this.ooiSelectionButton.setSubText("");
        }

        // Runs before reloadFilters, so the rebuild starts from the state with its change tracking
        // cleared.
        filterViewModel.getFilterState().clearChanges();

        // Rebuilds for the possibly new OOI type, which discards every view built so far.
        this.reloadFilters();
    }

    /**
     * Writes the joined titles as the button's sub text and upper-cases the first character of the
     * first title. For example, ["hiking", "biking"] becomes "Hiking, biking". The list passed in
     * is changed in place.
     */
    public final void setSelectionSubText(SelectionButton selectionButton, List<String> subItems)
    {
        if (subItems != null && subItems.size() > 0) {
            // Only the first entry is capitalised; the others keep their case.
            subItems.set(0, subItems.get(0).substring(0, 1).toUpperCase() + subItems.get(0).substring(1)); // This will uppercase the first character
            selectionButton.setSubText(TextUtils.join(", ", subItems));
        } else {
            // A null or empty list clears the sub text to null.
            selectionButton.setSubText(null);
        }
    }

    /**
     * Writes or removes the from–to parameter of a date-range wrapper. wasSelected true removes
     * the parameter. Otherwise the single-select siblings are cleared first, then both button
     * texts are converted to ISO dates and stored together as one range.
     */
    public final void applyFilterSetting(FilterModule wrapper, boolean wasSelected)
    {
        FilterSetting filterSetting = wrapper.getFilterSetting();

        // The wrapper must also be a LinearLayout, because the date buttons are looked up inside
        // it.
        LinearLayout linearLayout = (LinearLayout) wrapper;

        // In the case that it was selected, we will remove the filter item
        if (wasSelected) {
            // Clear the settings

            filterViewModel.getFilterState().getParameters().remove(filterSetting.getName());
        } else { // was just enabled

            // Check if we have a radio group and remove the parameters

            if (wrapper.getFilterSetting().getUI().getGroup().getType() == FilterUIGroup.Type.SINGLE_SELECT) {
                // Keyed by group title, so only titled single-select groups clear their siblings.
                // Clearing happens before the new range is written, and this wrapper's own old
                // parameter is removed with them.
                List<FilterModule> wrappers = groupWrappers.get(wrapper.getFilterSetting().getUI().getGroup().getTitle());
                if (wrappers != null) {
                    for (FilterModule w : wrappers) {
                        filterViewModel.getFilterState().getParameters().remove(w.getFilterSetting().getName());
                    }
                }
            }

            // Everything in the try writes nothing if a parse fails, but the sibling parameters
            // have already been removed by then.
            try {
                // Both buttons must exist in the wrapper; they come from the date-range layout
                // inflated in bindFilterItem.
                SelectionButton dateFromButton = linearLayout.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_from);
                SelectionButton dateToButton = linearLayout.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_to);

                String from = dateFromButton.getValueText();
                String to = dateToButton.getValueText();

                // Parse the selected date with date formate pattern that is selected in the app

                if (from != null && !from.equals("")) {
                    // Turns display text back into a Date with the locale format and writes it as
                    // yyyy-MM-dd. Empty or null text is passed through unchanged, so one open end
                    // is allowed.
                    from = this.isoDateFormat.format(this.dateFormat.parse(from));
                }
                if (to != null && !to.equals("")) {
                    to = this.isoDateFormat.format(this.dateFormat.parse(to));
                }

                // Set the result in the query

                filterViewModel.getFilterState().getParameters().set(filterSetting.getName(), from, to);
            }
            catch (ParseException e) {
                // Text that no longer parses, for example after a locale change, leaves the
                // parameter unwritten.
                Logger2.logError(this.getClass().getName(), "Error parsing the dates of the date range picker!");
            }
        }
    }

    /**
     * Checkbox handler for one value of a multi-value setting. The invert flag flips the meaning:
     * a normal value adds itself when checked, an inverted value adds itself when unchecked, and
     * every other case removes it.
     */
    private void onMultiValueChecked(final FilterValue filterValue, final FilterSetting filterSetting, CompoundButton compoundButton, boolean isChecked)
    {
        if (filterValue.isInvert() != isChecked) {
            filterViewModel.getFilterState().getParameters().addMultiValueParameterValue(filterSetting.getName(), filterValue.getValue());
        } else {
            filterViewModel.getFilterState().getParameters().removeMultiValueParameterValue(filterSetting.getName(), filterValue.getValue());
        }
    }

    /**
     * Row click handler. It looks up the row's own checkbox and sets it to the opposite of the
     * captured box, which is the same checkbox. The flip fires its change listener, so the
     * parameter write happens through onMultiValueChecked.
     */
    public static void toggleCheckBox(CheckBox checkBox, View view)
    {
        CheckBox uiCheckBox = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_checkbox);
        uiCheckBox.setChecked(!checkBox.isChecked());
    }

    /**
     * Radio row handler. The wrapper updates the radio states first, then the parameter is rebuilt
     * from the clicked radio's new state, so the setting ends up with at most this one value.
     */
    private void onSingleSelectItemClicked(View wrapper, final FilterValue filterValue, final FilterSetting filterSetting, View view)
    {
        FilterModuleSingleSelectWrapper singleSelectWrapper = (FilterModuleSingleSelectWrapper) wrapper;
        // Must run before the isChecked read below, because the value written depends on the state
        // after the toggle.
        singleSelectWrapper.toggleItem(view);

        RadioButton button = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_radio_button);
        // Same invert rule as the checkboxes: the value is stored when its checked state differs
        // from the invert flag.
        if (filterValue.isInvert() != button.isChecked()) {
            // Cleared first so that a value from an earlier choice never stays next to the new
            // one.
            filterViewModel.getFilterState().getParameters().remove(filterSetting.getName());
            filterViewModel.getFilterState().getParameters().addMultiValueParameterValue(filterSetting.getName(), filterValue.getValue());
        } else {
            filterViewModel.getFilterState().getParameters().remove(filterSetting.getName());
        }
    }

    /**
     * Checkbox handler for a header-toggle setting in a multi-select group. SINGLE_VALUE and BOOL
     * store the first value, or remove it, by the invert rule. RANGE stores the first two values
     * as min and max when checked. Other filter types change nothing.
     */
    private void onRangeCheckChanged(FilterSetting filterSetting, @SuppressWarnings("UnusedParameters") CompoundButton compoundButton, boolean isChecked)
    {
        String settingsName = filterSetting.getName();

        // The filter type, not the UI type, decides how many values the parameter holds.
        switch (filterSetting.getFilter().getType()) {
            case SINGLE_VALUE:
            case BOOL:
                FilterValue filterValue = null;
                // With no values the setting cannot write anything, and the check is ignored.
                if (filterSetting.getUI().getValues().size() > 0) {
                    filterValue = filterSetting.getUI().getValues().get(0);
                }

                if (filterValue != null) {
                    // Example: a BOOL setting whose only value is not inverted stores that value
                    // when checked and removes the parameter when unchecked.
                    if (filterValue.isInvert() != isChecked) {
                        filterViewModel.getFilterState().getParameters().set(settingsName, filterValue.getValue());
                        valueSelected = true;
                    } else {
                        filterViewModel.getFilterState().getParameters().remove(settingsName);
                    }
                }
                break;
            case RANGE:
                // The first two UI values are used as the lower and upper end of the range.
                FilterValue min = null;
                if (filterSetting.getUI().getValues().size() > 0) {
                    min = filterSetting.getUI().getValues().get(0);
                }

                FilterValue max = null;
                if (filterSetting.getUI().getValues().size() > 1) {
                    max = filterSetting.getUI().getValues().get(1);
                }

                // With fewer than two values nothing is written, whether checked or not.
                if (min != null && max != null) {
                    if (isChecked) {
                        filterViewModel.getFilterState().getParameters().set(settingsName, min.getValue(), max.getValue());
                        valueSelected = true;
                    } else {
                        filterViewModel.getFilterState().getParameters().remove(settingsName);
                    }
                }
                break;
            default:
                break;
        }

        // Set on every call, even after an uncheck or when nothing was written.
        valueSelected = true;
    }

    /**
     * Click handler for header-toggle wrappers. The wrapper toggles every time, but the parameter
     * is only written here for groups that are not multi-select; in multi-select groups nothing is
     * written in this method. The logic mirrors onRangeCheckChanged, using the wrapper's new state
     * instead of a checkbox.
     */
    private void onItemClicked(boolean groupIsMultiSelect, FilterSetting filterSetting, View view)
    {
        // The view is the wrapper bound in bindFilterItem, so its setting is the same object as
        // the captured filterSetting.
        FilterModule wrapper = (FilterModule) view;
        FilterSetting wrapperFilterSetting = wrapper.getFilterSetting();

        // Toggled before the state is read below, so getState already holds the new state.
        wrapper.toggleChecked();

        if (!groupIsMultiSelect) {
            String settingsName = wrapperFilterSetting.getName();
            FilterValue filterValue = null;
            FilterValue min = null;
            FilterValue max = null;

            // Switches on the wrapper's filter type but reads the values from the captured
            // setting; both refer to the same setting.
            switch (wrapperFilterSetting.getFilter().getType()) {
                case SINGLE_VALUE:
                case BOOL:
                    if (filterSetting.getUI().getValues().size() > 0) {
                        filterValue = filterSetting.getUI().getValues().get(0);
                    }
                    if (filterValue != null) {
                        // The wrapper state takes the place of a checkbox state in the invert
                        // rule.
                        if (filterValue.isInvert() != wrapper.getState()) {
                            filterViewModel.getFilterState().getParameters().set(settingsName, filterValue.getValue());
                            valueSelected = true;
                        } else {
                            filterViewModel.getFilterState().getParameters().remove(settingsName);
                        }
                    }
                    break;
                case RANGE:
                    if (filterSetting.getUI().getValues().size() > 0) {
                        min = filterSetting.getUI().getValues().get(0);
                    }
                    if (filterSetting.getUI().getValues().size() > 1) {
                        max = filterSetting.getUI().getValues().get(1);
                    }
                    if (min != null && max != null) {
                        // A range is stored only while the wrapper is on; turning it off removes
                        // the parameter.
                        if (wrapper.getState()) {
                            filterViewModel.getFilterState().getParameters().set(settingsName, min.getValue(), max.getValue());
                            valueSelected = true;
                        } else {
                            filterViewModel.getFilterState().getParameters().remove(settingsName);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Range bar listener. It first refreshes the header label by filling {0} and {1} with the
     * titles of the two thumb values. It then removes the parameter when the full range is
     * selected, or writes the values at the two indices. Activity-scale settings use a separate
     * scale parameter keyed by difficulties group id and may add the category as "activity".
     */
    private void onRangeBarChanged(FilterSetting filterSetting, LinearLayout view, @SuppressWarnings("UnusedParameters") RangeBar rangeBar, int leftIndex, int rightIndex)
    {
        // In case that the settings returned an array of valuesm we tell the user the effects of the current selection

        if (filterSetting.getUI().getTitle() != null && filterSetting.getUI().getTitle().contains("{0}") && filterSetting.getUI().getTitle().contains("{1}") &&
                filterSetting.getUI().getValues().get(leftIndex).getTitle() != null && filterSetting.getUI().getValues().get(rightIndex).getTitle() != null) {
            // The view passed in is the header row, which holds this value label.
            TextView textView = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_value);

            // Both placeholders are filled in one pass. Example: a title "{0} – {1}" with thumbs
            // on values titled "easy" and "hard" shows "easy – hard".
            textView.setText(filterSetting.getUI().getTitle()
                    .replace("{0}", filterSetting.getUI().getValues().get(leftIndex).getTitle())
                    .replace("{1}", filterSetting.getUI().getValues().get(rightIndex).getTitle()));
        }

        // The user selected the full range, and therefore we can remove the parameter
        if (leftIndex == 0 && rightIndex == filterSetting.getUI().getValues().size() - 1) {
            // Full range means no restriction. With 5 values, indices 0 and 4 count as full, while
            // 0 and 3 still filter. For activity scales both the scale entry and the "activity"
            // category are dropped.
            if (filterSetting.getFilter().getDataType() == Filter.DataType.ACTIVITY_SCALE) {
                filterViewModel.getFilterState().getParameters().removeActivityScaleParameterValue(filterSetting.getName(), filterSetting.getFilter().getDifficultiesGroupId());
                filterViewModel.getFilterState().getParameters().remove("activity");
            } else {
                filterViewModel.getFilterState().getParameters().remove(filterSetting.getName());
            }
        } else {
            // We have something to search

            if (filterSetting.getFilter().getDataType() == Filter.DataType.ACTIVITY_SCALE) {

                // The category is attached only when exactly one is selected; with none or
                // several, only the scale value is written.
                Set<String> selectedCategoriesSet = filterViewModel.getFilterState().getQuery().getCategories();

                String category = null;

                // Use the category if only one category is selected
                if (selectedCategoriesSet != null && selectedCategoriesSet.size() == 1) {
                    category = selectedCategoriesSet.iterator().next();
                }

                if (category != null) {
                    // Overwrites any earlier "activity" value with the one selected category.
                    filterViewModel.getFilterState().getParameters().set("activity", category);
                }

                // Example: with values v0..v4 and thumbs at 1 and 3, v1 and v3 are stored under
                // this setting's difficulties group id.
                filterViewModel.getFilterState().getParameters().addActivityScaleParameterValue(
                        filterSetting.getName(),
                        filterSetting.getFilter().getDifficultiesGroupId(),
                        filterSetting.getUI().getValues().get(leftIndex).getValue(),
                        filterSetting.getUI().getValues().get(rightIndex).getValue());
            } else {
                // Non-activity ranges store the raw values at both thumb indices as a single
                // from–to parameter.
                filterViewModel.getFilterState().getParameters().set(
                        filterSetting.getName(),
                        filterSetting.getUI().getValues().get(leftIndex).getValue(),
                        filterSetting.getUI().getValues().get(rightIndex).getValue());
            }
        }
    }

    /**
     * Opens the flattened group values as a SelectionListFragment. Single-choice mode is chosen
     * when the group type is SINGLE_SELECT, and search is shown when the group has more than 15
     * values. Selection changes come back through onSelectionChanged.
     */
    private void showSubModule(List<SelectionItem.Item> items, FilterUIGroup.Type type, boolean searchEnabled, String title, SelectionButton button, View view)
    {
        SelectionListFragment selectionListFragment = SelectionListFragment.newInstance(items, type == FilterUIGroup.Type.SINGLE_SELECT, searchEnabled, true, false, title);

        // If the transaction cannot run, no list opens, but activeSelectionButton below is still
        // updated.
        if (FragmentStateKt.isFragmentUsable(this)) {
            this.getChildFragmentManager()
                    .beginTransaction()
                    .replace(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.fragment_container_sub_module, selectionListFragment)
                    .addToBackStack(null)
                    .commit();
        }

        // Must point at the button that opened the list, because onSelectionChanged writes the sub
        // text only to this field.
        this.activeSelectionButton = button;
    }

    /**
     * Opens a month list whose item titles and payload values come from two parallel string
     * arrays. The index of the chosen item picks the matching entry in both.
     */
    private void showFromMonthPicker(FilterSetting filterSetting, View view)
    {
        AlertDialogBuilder alertDialogBuilder = AlertDialogBuilder.builder()
                .title(this.requireContext().getString(R.string.bestMonthsSelectionFrom))
                .items(this.requireContext().getResources().getStringArray(R.array.month_picker_dialog_titles))
                .payload(this.requireContext().getResources().getStringArray(R.array.month_picker_dialog_values))
                .build();
        // The dialog tag is built from the setting name; onDialogResult relies on its suffix.
        this.showDialog(alertDialogBuilder, filterSetting.getName().concat("_month_picker_from"));
    }

    /**
     * Same dialog as the from picker, with the to title and the to tag suffix.
     */
    private void showToMonthPicker(FilterSetting filterSetting, View view)
    {
        AlertDialogBuilder alertDialogBuilder = AlertDialogBuilder.builder()
                .title(this.requireContext().getString(R.string.bestMonthsSelectionTo))
                .items(this.requireContext().getResources().getStringArray(R.array.month_picker_dialog_titles))
                .payload(this.requireContext().getResources().getStringArray(R.array.month_picker_dialog_values))
                .build();
        this.showDialog(alertDialogBuilder, filterSetting.getName().concat("_month_picker_to"));
    }

    /**
     * Handles month picks from both month dialogs. The tag suffix tells from and to apart; the
     * rest of the tag is the setting name, which is the tag of the row view. The chosen title is
     * shown at once, but the parameter is written only when the other end already has a title, as
     * a from–to pair of payload values.
     */
    @Override
    public void onDialogResult(final AlertDialogBuilder dialogBuilder, final int which)
    {
        String tag = dialogBuilder.getTag();
        // Results from any other dialog that reports to this fragment are ignored.
        if (tag == null || tag.isEmpty() || !(tag.endsWith("_month_picker_from") || tag.endsWith("_month_picker_to"))) {
            return;
        }

        if (tag.endsWith("_month_picker_from")) {
            // Removing the suffix leaves the setting name that bindFilterItem set as the row tag.
            String settingName = tag.replace("_month_picker_from", "");
            // Assumes the row is still in filterItemsWrapper; a rebuild in between would leave
            // findViewWithTag without a match.
            SelectionButton from = filterItemsWrapper
                    .findViewWithTag(settingName)
                    .findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_from);
            SelectionButton to = filterItemsWrapper
                    .findViewWithTag(settingName)
                    .findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_to);
            // An index outside the array gives null instead of throwing.
            final String selectedFromValue = dialogBuilder.getValues() != null && dialogBuilder.getValues().length > which ? dialogBuilder.getValues()[which] : null;
            final String selectedFromText = dialogBuilder.getItems() != null && dialogBuilder.getItems().length > which ? dialogBuilder.getItems()[which] : null;
            from.setValueText(selectedFromText);
            // With no to month yet, only the label changes, and the parameter waits until the
            // second end is picked.
            if (to.getValueText() != null) {
                // The other end is stored only as display text, so its payload value is recovered
                // through its position in the titles array. Example: from picked at index 2 and to
                // showing titles[5] stores values[2] and values[5].
                int toIndex = Arrays.asList(this.requireContext().getResources().getStringArray(R.array.month_picker_dialog_titles))
                        .indexOf(to.getValueText());
                filterViewModel.getFilterState().getParameters().set(
                        settingName,
                        selectedFromValue,
                        this.requireContext().getResources().getStringArray(R.array.month_picker_dialog_values)[toIndex]
                );
            }
        }
        // A tag cannot end with both suffixes, so at most one of the two blocks runs.
        if (tag.endsWith("_month_picker_to")) {
            String settingName = tag.replace("_month_picker_to", "");
            SelectionButton from = filterItemsWrapper
                    .findViewWithTag(settingName)
                    .findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_from);
            SelectionButton to = filterItemsWrapper
                    .findViewWithTag(settingName)
                    .findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_to);
            final String selectedToValue = dialogBuilder.getValues() != null && dialogBuilder.getValues().length > which ? dialogBuilder.getValues()[which] : null;
            final String selectedToText = dialogBuilder.getItems() != null && dialogBuilder.getItems().length > which ? dialogBuilder.getItems()[which] : null;
            to.setValueText(selectedToText);
            // Mirror of the from case: the stored from title is mapped back to its payload value
            // by position.
            if (from.getValueText() != null) {
                int fromIndex = Arrays.asList(this.requireContext().getResources().getStringArray(R.array.month_picker_dialog_titles))
                        .indexOf(from.getValueText());
                filterViewModel.getFilterState().getParameters().set(
                        settingName,
                        this.requireContext().getResources().getStringArray(R.array.month_picker_dialog_values)[fromIndex],
                        selectedToValue
                );
            }
        }
    }

    /**
     * Applies one change from the submenu list. The item's key and type are split on "//" back
     * into setting name, value, parameter type, group type and invert flag, as packed in
     * buildFilterViews. Items that do not unpack into at least two and three parts are ignored,
     * and the button sub text is not updated for them either.
     */
    @SuppressWarnings("JavadocReference")
    @Override
    public void onSelectionChanged(SelectionListFragment selectionListFragment, SelectionItem.Item item, boolean isSelected, List<SelectionItem.Item> selectedItems)
    {
        String[] settingNameArray = null;
        String[] settingTypeArray = null;

        // Build the arrays

        if (item.getKey() != null) {
            // Example: a key "surface//gravel" splits into the name "surface" and the value
            // "gravel".
            settingNameArray = item.getKey().split("//"); // This was previously stored in key
        }

        if (item.getType() != null) {
            settingTypeArray = item.getType().split("//"); // This was previously stored in type
        }

        // Verify the string lenghts

        if (settingNameArray != null && settingNameArray.length >= 2 && settingTypeArray != null && settingTypeArray.length >= 3) {
            // Get settings

            String key = settingNameArray[0];
            // Only the first two parts are read; any extra parts are ignored.
            String value = settingNameArray[1];

            String settingType = settingTypeArray[0];
            // Compared against the raw value of SINGLE_SELECT to decide whether other values of
            // the setting must be cleared.
            String groupType = settingTypeArray[1];

            // Get invert

            boolean invert = Boolean.parseBoolean(settingTypeArray[2]);

            // Set the parameters

            if (Parameter.Type.MULTI_VALUE.mRawValue.equals(settingType)) {
                // Same invert rule as the inline checkboxes: the value is stored when the selected
                // state differs from the invert flag.
                if (invert != isSelected) {
                    // In single-select groups the whole parameter is cleared before adding, so
                    // only the newly chosen value remains.
                    if (FilterUIGroup.Type.SINGLE_SELECT.mRawValue.equals(groupType)) {  // Remove the parameters from single select groups
                        filterViewModel.getFilterState().getParameters().remove(key);
                    }

                    filterViewModel.getFilterState().getParameters().addMultiValueParameterValue(key, value);
                } else {
                    // Deselecting removes just this value and keeps the other values of a
                    // multi-value parameter.
                    filterViewModel.getFilterState().getParameters().removeMultiValueParameterValue(key, value);
                }
            } else {
                // Non-multi-value settings hold one value, so they are set or removed as a whole.
                if (invert != isSelected) {
                    filterViewModel.getFilterState().getParameters().set(key, value);
                } else {
                    filterViewModel.getFilterState().getParameters().remove(key);
                }
            }

            // The sub text is rebuilt from the list's full current selection, not from the single
            // item that changed.
            if (this.activeSelectionButton != null) {
                List<String> titles = new ArrayList<>();
                for (SelectionItem.Item i : selectedItems) {
                    titles.add(i.getTitle());
                }

                this.setSelectionSubText(this.activeSelectionButton, titles);
            }
        }
    }

    /**
     * Handles dates from DatePickerDialog. The tag suffix _from, _to or _select picks the button
     * inside the row whose tag is the setting name. The button shows the new date, and the row is
     * switched on and written through applyFilterSetting.
     */
    @Override
    public void onSelectedDateChanged(DatePickerDialog datePickerDialog, long dateInMillis)
    {
        String tag = datePickerDialog.getTag();

        // Dialogs without a tag cannot be matched to a row.
        if (tag == null || tag.equals("")) {
            return;
        }

        SelectionButton selectionButton = null;

        View view = null;

        // Example: the tag "name_from" is cut to "name" and the from button in the row tagged
        // "name" is updated.
        if (tag.endsWith("_from")) { // Date range item, that sets the min of the range
            tag = tag.substring(0, tag.length() - "_from".length());

            view = filterItemsWrapper.findViewWithTag(tag);
            selectionButton = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_from);
        } else if (tag.endsWith("_to")) { // Date range item, that sets the max of the range
            tag = tag.substring(0, tag.length() - "_to".length());

            view = filterItemsWrapper.findViewWithTag(tag);
            selectionButton = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_to);

        } else if (tag.endsWith("_select")) { // Date select item
            // _select rows update their own select button. The write below still goes through
            // applyFilterSetting.
            tag = tag.substring(0, tag.length() - "_select".length());
            view = filterItemsWrapper.findViewWithTag(tag);
            selectionButton = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_select);
        } else {
            // An unknown suffix leaves both view and button null, so nothing below runs.
            Logger2.logError(this.getClass().getName(), "An error occurred while receiving an onSelectedDateChanged event!");
        }

        if (selectionButton != null) {
            // DateFormat.format accepts a Long and treats it as epoch milliseconds.
            selectionButton.setValueText(this.dateFormat.format(dateInMillis));
        }

        if (view != null) {
            // The row is forced on before writing, so a date pick always turns the row on.
            FilterModule wrapper = (FilterModule) view;
            wrapper.setChecked(true);
            // Uses the same negated-state convention as toggleItem.
            this.applyFilterSetting(wrapper, !wrapper.getState());
        }
    }

    /**
     * Runs on every child back stack change but acts only after the category selection changed. It
     * drops both activity parameters, because activity scales depend on the chosen category, and
     * then rebuilds the form.
     */
    private void clearActivityFilter()
    {
        if (categoriesChanged) {
            // Reset before reloadFilters so that a later back stack change during or after the
            // rebuild does not repeat this.
            categoriesChanged = false;
            filterViewModel.getFilterState().getParameters().remove("activity");
            filterViewModel.getFilterState().getParameters().remove("activityDifficulties");
            this.reloadFilters();
        }
    }

    /**
     * Writes the picked category ids into the query and updates the category button. It also
     * records whether the set of ids changed, so that closing the picker can clear activity
     * filters.
     */
    @Override
    public void onCategoriesSelected(List<CategoryTree> categories)
    {
        // Read before the new ids are written, so the comparison at the end sees the old and the
        // new sets.
        Set<String> oldCategories = CollectionUtils.safe(filterViewModel.getFilterState().getQuery().getCategories());
        Set<String> categoryIds = CollectionUtils.asIdSet(categories);
        filterViewModel.getFilterState().getParameters().categories(categoryIds);
        // An empty pick falls back to the type's title, or to an empty sub text when no type is
        // chosen.
        if (categories.isEmpty()) {
            OoiType ooiType = filterViewModel.getFilterState().getOoiType();
            if (ooiType != null) {
                this.loadCategorySubText(ooiType, null);
            } else {
                ooiSelectionButton.setSubText("");
            }
        } else {
            // A non-empty pick shows the picked titles directly, without going through the tree
            // lookup.
            ooiSelectionButton.setText(this.getResources().getString(R.string.change_category));
            ooiSelectionButton.setSubText(UriBuilder.joinTokens(", ", categories, Category::getTitle));
        }
        // Compares sets, so picking the same ids in a different order does not count as a change.
        categoriesChanged = !oldCategories.equals(categoryIds);
    }

    /**
     * Toolbar handler. Only the reset item is consumed. Reset clears the OOI type when the
     * argument allows it or when no arguments exist, then refreshes the category button, which
     * rebuilds the form.
     */
    private boolean onMenuItemSelected(MenuItem menuItem)
    {
        if (menuItem.getItemId() == de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_menu_reset) {
            // Missing arguments count as permission to reset the type.
            if (this.getArguments() == null || this.getArguments().getBoolean("reset_filter_type")) {
                filterViewModel.getFilterState().setOoiType(null);
            }
            this.refreshCategoryButton();
            return true;
        }

        return false;
    }

    /**
     * Gives the filter state's current data source to the listener. The data source in the
     * arguments is only checked for presence and is never passed on.
     */
    private void onApplyClicked(View view)
    {
        OoiDataSource dataSource = this.getArguments() != null ? this.getArguments().getParcelable("ooi_data_source") : null;

        if (this.applyListener != null && dataSource != null) {
            this.applyListener.applyDataSource(this, filterViewModel.getFilterState().getDataSource());
        }
    }

    /**
     * With OOI selection enabled, opens the type picker preselected with the current type and with
     * a set holding REGION's raw value. Without it, the button goes straight to the category
     * picker for the fixed type.
     */
    private void onOoiSelectionClicked(View view)
    {
        if (filterViewModel.getFilterState().isOoiSelectionEnabled()) {
            OoiType ooiType = filterViewModel.getFilterState().getOoiType() != null ? filterViewModel.getFilterState().getOoiType() : null;

            // Passes null for the preselection when no type is chosen. The picker reports back
            // through onOoiTypesSelected.
            final OoiTypePickerDialog ooiTypePickerDialog = OoiTypePickerDialog.newInstance(
                    ooiType != null ? CollectionUtils.wrapInSet(ooiType.mRawValue) : null,
                    true,
                    true,
                    new HashSet<>(CollectionUtils.wrap(OoiType.REGION.mRawValue)));

            if (FragmentStateKt.isFragmentUsable(this)) {
                this.getChildFragmentManager()
                        .beginTransaction()
                        .replace(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.fragment_container_sub_module, ooiTypePickerDialog)
                        .addToBackStack(null)
                        .commit();
            }
        } else {
            showCategoryPicker();
        }
    }

    /**
     * The ViewModel is scoped to this fragment. The data source from the arguments is set only on
     * first creation, so a recreation with saved state keeps whatever the retained ViewModel
     * holds.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Any member that reads filterViewModel needs this line to have run first.
        this.filterViewModel = new ViewModelProvider(this).get(FilterViewModel.class);
        if (savedInstanceState == null && this.getArguments() != null) {
            this.filterViewModel.setDataSource(this.getArguments().getParcelable("ooi_data_source"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        LayoutBinding binding = LayoutBinding.inflate(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.fragment_filter_module, inflater, viewGroup);

        // Toolbar

        Toolbar toolbar = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.toolbar);
        this.setupToolbar(toolbar);

        toolbar.inflateMenu(de.alpstein.alpregio.HochschwarzwaldAndroid.R.menu.filter_module_menu);
        // The only menu item handled is reset; onMenuItemSelected returns false for all others.
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

        // Setup the loading state view

        this.loadingStateView = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.loading_state);
        // Starts idle and is hidden by buildFilterViews once settings arrive.
        this.loadingStateView.setState(LoadingStateView.State.IDLE);

        // Apply Button

        StandardButton standardActionButton = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.standard_action_button);
        standardActionButton.setText(R.string.apply_filter);
        standardActionButton.setOnClickListener(this::onApplyClicked);

        // Root view

        View rootView = binding.getRoot();
        this.setupRootView(rootView);

        // Every filter row, spacer and divider is appended to this container.
        this.filterItemsWrapper = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_filter_items_wrapper);

        // OOI Selection

        ooiSelectionButton = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_ooi_selection);
        // For challenges and images the category row is hidden, along with its label and
        // separator. This is decided once when the view is created, so a later type change does
        // not update it.
        if (filterViewModel.getFilterState().getOoiType() == OoiType.CHALLENGE || filterViewModel.getFilterState().getOoiType() == OoiType.IMAGE) {
            ooiSelectionButton.setVisibility(View.GONE);
            View categoryLabelView = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.text_label);
            categoryLabelView.setVisibility(View.GONE);
            View categorySeparator = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.divider_ooi_selection);
            categorySeparator.setVisibility(View.GONE);
        } else {
            ooiSelectionButton.setVisibility(View.VISIBLE);
            View categoryLabelView = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.text_label);
            categoryLabelView.setVisibility(View.VISIBLE);
            View categorySeparator = binding.findView(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.divider_ooi_selection);
            categorySeparator.setVisibility(View.VISIBLE);
        }
        ooiSelectionButton.setOnClickListener(this::onOoiSelectionClicked);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The default text is set first and replaced when a type is already chosen, for example
        // after recreation.
        this.ooiSelectionButton.setText(this.getResources().getString(R.string.choose_category));
        OoiType ooiType = filterViewModel.getFilterState().getOoiType();
        if (ooiType != null) {
            this.ooiSelectionButton.setText(this.getResources().getString(R.string.change_category));
            // Unlike refreshCategoryButton, this passes the current categories, so their titles
            // are shown instead of the type name.
            this.loadCategorySubText(ooiType, CollectionUtils.safe(filterViewModel.getFilterState().getQuery().getCategories()));
        }

        // Load the filter
        this.reloadFilters();

        // Registered here, after the child fragment manager exists. Every push or pop of a child
        // picker triggers the activity-parameter cleanup check.
        this.getChildFragmentManager().addOnBackStackChangedListener(this::clearActivityFilter);
    }

    // Add spacing between items

    public final void addSpacer()
    {
        // Add SPACE
        View view = new View(this.getContext());
        // A blank, full-width row 16 dp tall, appended at the end of the list.
        filterItemsWrapper.addView(view,
                filterItemsWrapper.getChildCount(),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(this.requireContext(), 16)));
    }

    /**
     * Appends a full-width separator 1 dp tall in the separator colour.
     */
    public final void addDivider()
    {
        View divider = new View(this.getContext());
        divider.setBackgroundColor(ContextCompat.getColor(this.requireContext(), de.alpstein.alpregio.HochschwarzwaldAndroid.R.color.oa_gray_separator));
        filterItemsWrapper.addView(divider,
                filterItemsWrapper.getChildCount(),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(this.requireContext(), 1)));
    }

    // Bind the filter view with all the data from settings and values
    @SuppressWarnings("JavadocReference")
    @SuppressLint("SetTextI18n")
    public final void bindFilterItem(FilterSetting filterSetting, View view, LayoutInflater layoutInflater)
    {
        // The view must implement FilterModule; the cast throws otherwise.
        FilterModule wrapper = (FilterModule) view;

        // Fills one wrapper according to the setting's UI type. Controls go into the header row or
        // into the secondary box, saved values are restored from the query, and change listeners
        // are attached afterwards so that restoring writes nothing. Only handlers write to the
        // filter state.
        LinearLayout headerView = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_header);
        // Secondary box under the header, holding value rows, sliders or date buttons depending on
        // the UI type.
        LinearLayout valueView = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_secondary_box);

        // Typing for filter group

        boolean isMultiSelect = filterSetting.getUI().getGroup().getType() == FilterUIGroup.Type.MULTI_SELECT;

        // Typing of filter item

        boolean typeMultiValue = filterSetting.getFilter().getType() == Parameter.Type.MULTI_VALUE;

        // Bind for different UI types

        switch (filterSetting.getUI().getType()) {
            // Multi-value filters get one row per value and no header. Other filters keep the
            // header as a single toggle for the whole setting.
            case SELECT: // Multi select or single selection / values

                // The header and its divider are hidden because each value row carries its own
                // label.
                if (typeMultiValue) {
                    // Replace the header with in item that shows the selected items
                    headerView.setVisibility(View.GONE);
                    view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.divider_line_view).setVisibility(View.GONE);

                    // Should contain all selected values to enable the default
                    Set<FilterValue> selectedValues = this.getSelectedValues(filterSetting);

                    // Mark the wrapper as checked if some values were selected
                    valueSelected = !selectedValues.isEmpty();

                    // Paste the items in m multi select wrapper
                    for (FilterValue filterValue : filterSetting.getUI().getValues()) {
                        // Generate an unique id for UI control

                        int uniqueId = View.generateViewId();
                        // Each row gets a fresh id so that rows stay unique across all settings.
                        View multiItem;

                        // Checkbox rows in multi-select groups write through onMultiValueChecked;
                        // radio rows in single-select groups write through
                        // onSingleSelectItemClicked.
                        if (isMultiSelect) { // We have a check box
                            // Inflate the view wrapper

                            multiItem = layoutInflater.inflate(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.view_filter_module_multi_select_item, valueView, false);

                            // Get the checkbox from the view

                            CheckBox checkBox = multiItem.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_checkbox);

                            // Select the filter in case provided

                            if (selectedValues.contains(filterValue)) {
                                // Checked before the change listener is attached, so restoring a
                                // saved value does not write it again.
                                checkBox.setChecked(true);
                            }

                            // Send a tap signal to the context with item data

                            checkBox.setOnCheckedChangeListener((cb, checked) -> this.onMultiValueChecked(filterValue, filterSetting, cb, checked));
                            // Clicking anywhere on the row flips the checkbox, which then fires
                            // the listener above.
                            multiItem.setOnClickListener((v) -> FilterModuleFragment.toggleCheckBox(checkBox, v));

                            wrapper.addMultiValueChildItem(multiItem);
                        } else { // We have a radio button
                            // Inflate the view wrapper

                            multiItem = layoutInflater.inflate(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.view_filter_module_single_select_item, valueView, false);

                            // Get the radio button from the view

                            RadioButton radioButton = multiItem.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_radio_button);

                            // Select the filter in case provided

                            if (selectedValues.contains(filterValue)) {
                                // Radio rows have no change listener, so restoring the check
                                // writes nothing.
                                radioButton.setChecked(true);
                            }

                            // Register the onclick listener
                            multiItem.setOnClickListener((v) -> this.onSingleSelectItemClicked(view, filterValue, filterSetting, v));

                            // The wrapper keeps its rows so it can manage their checked states
                            // itself.
                            wrapper.addMultiValueChildItem(multiItem);
                        }

                        // Each row is tagged with its raw value.
                        multiItem.setTag(filterValue.getValue());
                        multiItem.setId(uniqueId);
                        // Every row is followed by a divider line inflated straight into the box,
                        // including the last row.
                        valueView.addView(multiItem);

                        // Add a divider after the values
                        layoutInflater.inflate(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.view_divider_line, valueView, true);

                        if (filterValue.getTitle() != null) {
                            TextView textView = multiItem.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_label);
                            textView.setText(filterValue.getTitle());
                        }
                    }
                } else {
                    // Header-toggle settings show their own title in the header.
                    if (filterSetting.getTitle() != null) {
                        TextView textView = headerView.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_label);
                        textView.setText(filterSetting.getTitle());
                    }

                    FilterQuery query = filterViewModel.getFilterState().getQuery();

                    // We also need to check the current query if it contains something
                    String currentValue = query.getStringValue(filterSetting.getName());

                    // A saved value switches the toggle on only if it matches what this setting
                    // would write, so a foreign value in the same parameter leaves it off.
                    if (currentValue != null) {
                        // Show that the value was selected

                        boolean makeActive = false;

                        FilterValue filterValue = null;
                        Pair<String, String> range;

                        // Multi-select groups skip the comparison and treat any saved value as
                        // active.
                        if (!isMultiSelect) {
                            switch (filterSetting.getFilter().getType()) {
                                case SINGLE_VALUE:
                                case BOOL:
                                    // SINGLE_VALUE and BOOL compare against the first UI value
                                    // only.
                                    filterValue = filterSetting.getUI().getValues().get(0);

                                    if (filterValue.getValue().equals(currentValue)) {
                                        makeActive = true;
                                    }
                                    break;
                                case RANGE:
                                    range = query.getStringRange(filterSetting.getName());

                                    // Active only when both ends equal the first two UI values.
                                    // Example: values "0" and "10" against a saved range
                                    // ("0","10") is active, while ("0","5") is not.
                                    if (filterSetting.getUI().getValues().get(0).getValue().equals(range.getFirst()) &&
                                            filterSetting.getUI().getValues().get(1).getValue().equals(range.getSecond())) {
                                        makeActive = true;
                                    }
                                    break;
                            }
                        } else { // We use checkboxes thus the state is enabled
                            makeActive = true;
                        }

                        // The wrapper is checked before any listener is attached below, so no
                        // write takes place.
                        if (makeActive) {
                            wrapper.setChecked(true);
                            valueSelected = true;
                        }
                    }

                    // Set a listener on the ui

                    if (isMultiSelect) {
                        // In multi-select groups the header checkbox writes through
                        // onRangeCheckChanged. In other groups onItemClicked does the writing.
                        CheckBox checkBox = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_checkbox);
                        checkBox.setOnCheckedChangeListener((cb, checked) -> this.onRangeCheckChanged(filterSetting, cb, checked));
                    }

                    // Every header toggle also reacts to clicks on the whole row.
                    view.setOnClickListener((v) -> this.onItemClicked(isMultiSelect, filterSetting, v));
                }
                break;
            case RANGE_SLIDER: // This will be a slider with a press and a range
                // Without values there is nothing to show; even the title is skipped and no
                // listener is set.
                if (filterSetting.getUI().getValues() == null) {
                    return;
                }

                if (filterSetting.getTitle() != null) {
                    TextView textView = headerView.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_label);
                    textView.setText(filterSetting.getTitle());
                }

                // The slider layout is appended to the secondary box, and the bar is then looked
                // up inside that box.
                View rangeSlider = layoutInflater.inflate(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.view_filter_module_range_slider, valueView, false);
                valueView.addView(rangeSlider);

                RangeBar rangeBar = valueView.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_range_bar);

                int length = filterSetting.getUI().getValues().size();
                // One tick per value, so thumb index i stands for values[i]. The last value may be
                // picked on its own only if it is not an empty string.
                rangeBar.setTickCount(length);

                // Not allowed if the last value is an empty string

                rangeBar.setAllowLastValueOnly(length > 0 && !Objects.equals(filterSetting.getUI().getValues().get(length - 1).getValue(), ""));

                // Right-to-left layouts rotate the bar 180 degrees, so index 0 sits on the right.
                if (getContext().getResources().getBoolean(R.bool.is_right_to_left)) {
                    rangeBar.setRotation(180);
                }

                FilterQuery query = filterViewModel.getFilterState().getQuery();

                String currentRangeValue = query.getStringValue(filterSetting.getName());

                // Without a saved value the bar keeps its default full span.
                if (currentRangeValue != null) {   // Set the start and the end of the range based on the string
                    // Pair the range from the string
                    Pair<String, String> range = null;

                    // Activity-scale settings keep one range per difficulties group, so the range
                    // is looked up by this setting's group id.
                    if (filterSetting.getFilter().getDataType() == Filter.DataType.ACTIVITY_SCALE) {
                        Map<String, Pair<String, String>> activityRange = filterViewModel.getFilterState().getQuery().getActivityScaleValues(filterSetting.getName());

                        if (activityRange != null) {
                            range = activityRange.get(filterSetting.getFilter().getDifficultiesGroupId());
                        }
                    } else {
                        range = query.getStringRange(filterSetting.getName());
                    }

                    // Only an unreadable range is logged; nothing is logged when there is no range
                    // at all.
                    if (range != null) {
                        // The ends start at the full span, so an end that matches no value stays
                        // at the outer edge.
                        int from = 0;
                        int to = filterSetting.getUI().getValues().size() - 1;

                        // Find the indices of the selected range
                        for (int idx = 0; idx <= to; idx++) {
                            // Store the index of the start or the stop

                            if (filterSetting.getUI().getValues().get(idx).getValue().equals(range.getFirst())) {
                                // Example: values "1" to "5" and a saved range ("2","4") give from
                                // 1 and to 3.
                                from = idx;
                            }
                            if (filterSetting.getUI().getValues().get(idx).getValue().equals(range.getSecond())) {
                                // If several entries carry the same value, the last match wins.
                                to = idx;
                            }
                        }

                        // Set before the change listener is attached, so restoring does not
                        // trigger onRangeBarChanged.
                        rangeBar.setRange(from, to); // Progress the slider on the ui
                    } else {
                        Logger2.logError(this.getClass().getName(), "There was an error trying to get the range out of: " + query.getStringValue(filterSetting.getName()));
                    }
                }

                // In case that the settings returned an array of values we tell the user the effects of the current selection

                if (filterSetting.getUI().getTitle() != null && filterSetting.getUI().getTitle().contains("{0}") && filterSetting.getUI().getTitle().contains("{1}") &&
                        filterSetting.getUI().getValues().get(rangeBar.getLeftIndex()).getTitle() != null && filterSetting.getUI().getValues().get(rangeBar.getRightIndex()).getTitle() != null) {
                    // The label shows the initial thumb positions, using the same {0} and {1} rule
                    // as onRangeBarChanged.
                    TextView textView = headerView.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_value);
                    textView.setText(filterSetting.getUI().getTitle()
                            .replace("{0}", filterSetting.getUI().getValues().get(rangeBar.getLeftIndex()).getTitle())
                            .replace("{1}", filterSetting.getUI().getValues().get(rangeBar.getRightIndex()).getTitle()));
                }

                // Passes the header row because onRangeBarChanged looks up the value label in it.
                rangeBar.setOnRangeBarChangeListener((rBar, leftIndex, rightIndex) -> this.onRangeBarChanged(filterSetting, headerView, rBar, leftIndex, rightIndex));
                break;
            // A single-value slider: progress i stands for values[i], and every move stores that
            // value.
            case VALUE_SLIDER:
                // Load the title
                if (filterSetting.getTitle() != null) {
                    TextView textView = headerView.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_label);
                    textView.setText(filterSetting.getTitle());
                }

                // Inflate the value selector
                View seekBar = layoutInflater.inflate(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.view_filter_module_value_slider, valueView, true);
                SeekBar slider = seekBar.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_value_slider);

                // The maximum is the last index. Example: 4 values allow progress 0 to 3.
                slider.setMax(filterSetting.getUI().getValues().size() - 1);

                // The value label is shown only when the UI title contains {0}.
                boolean showTitle = filterSetting.getUI().getTitle() != null && filterSetting.getUI().getTitle().contains("{0}");

                Set<FilterValue> selectedValues = this.getSelectedValues(filterSetting);

                // Move the slider to the first selected value
                if (!selectedValues.isEmpty()) {
                    // Walks the values in list order and stops at the first selected one, so the
                    // order of the set does not matter.
                    for (int i = 0; i < filterSetting.getUI().getValues().size(); i++) {
                        if (selectedValues.contains(filterSetting.getUI().getValues().get(i))) {
                            // Set before the listener is attached, so positioning the slider
                            // writes nothing.
                            slider.setProgress(i); // Progress the slider on the ui
                            break;
                        }
                    }
                }

                // Set the label showing the slider value

                if (showTitle && filterSetting.getUI().getValues().get(slider.getProgress()).getTitle() != null) {
                    TextView textView = headerView.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_value);
                    textView.setText(filterSetting.getUI().getTitle().replace("{0}", filterSetting.getUI().getValues().get(slider.getProgress()).getTitle()));
                }

                // Register an on change listener on the slider

                slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    // Writes the value at the new index on every change, also when the change does
                    // not come from the user. There is no removal path: once moved, the slider
                    // always holds a value.
                    @Override
                    public void onProgressChanged(@SuppressWarnings("UnusedParameters") SeekBar seekBar, int progress, @SuppressWarnings("UnusedParameters") boolean fromUser)
                    {
                        // The label is refreshed only when the title has a {0} and the value has a
                        // title.
                        if (showTitle && filterSetting.getUI().getValues().get(progress).getTitle() != null) {
                            TextView textView = headerView.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_value);
                            textView.setText(filterSetting.getUI().getTitle().replace("{0}", filterSetting.getUI().getValues().get(progress).getTitle()));
                        }

                        // Store the value
                        FilterModuleFragment.this.filterViewModel.getFilterState().getParameters().set(filterSetting.getName(), filterSetting.getUI().getValues().get(progress).getValue());
                    }

                    @Override
                    public void onStartTrackingTouch(@SuppressWarnings("UnusedParameters") SeekBar seekBar)
                    {
                    }

                    @Override
                    public void onStopTrackingTouch(@SuppressWarnings("UnusedParameters") SeekBar seekBar)
                    {
                    }
                });
                break;
            // Two date buttons for a from–to range. The title falls back to the group title when
            // the setting has none.
            case DATE_RANGE_PICKER:
                if (filterSetting.getTitle() != null) {
                    TextView textView = headerView.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_label);
                    textView.setText(filterSetting.getTitle());
                } else if (filterSetting.getUI().getGroup().getTitle() != null) {
                    TextView textView = headerView.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_label);
                    textView.setText(filterSetting.getUI().getGroup().getTitle());
                }

                view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.divider_line_view).setVisibility(View.GONE); // hide divider after header row

                // Attached straight into the secondary box, so the buttons can be found from the
                // wrapper view.
                layoutInflater.inflate(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.view_filter_module_date_range_picker, valueView, true);

                SelectionButton selectionButtonFrom = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_from);
                SelectionButton selectionButtonTo = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_to);

                // Both date buttons get white dividers.
                ColorDrawable white = new ColorDrawable(ContextCompat.getColor(this.getContext(), R.color.oa_white));

                selectionButtonFrom.setDividerColor(white);
                selectionButtonTo.setDividerColor(white);

                // The callbacks find this row again by the setting name, so setting names must be
                // unique among the rows in the container.
                view.setTag(filterSetting.getName()); // The tag is used to find this view when a date is selected

                // Selectable range: from the year 2000 until two years ahead
                Calendar minDate = Calendar.getInstance();
                // Calendar.set changes only the date fields, so the bound keeps the current time
                // of day.
                minDate.set(2000, Calendar.JANUARY, 1);
                Calendar maxDate = Calendar.getInstance();
                // The upper bound is the first of January two years after the current year.
                maxDate.set(maxDate.get(Calendar.YEAR) + 2, Calendar.JANUARY, 1);

                long rangeFrom = minDate.getTimeInMillis();
                long rangeTo = maxDate.getTimeInMillis();

                // Build the default date ranges

                long defaultFrom = minDate.getTimeInMillis();
                // Computed from the lower bound before any setting value can move it: the first
                // day plus 14 days, which is 1,209,600,000 ms.
                long defaultTo = rangeFrom + TimeUnit.DAYS.toMillis(14);

                try {
                    // Use the values provided by the setting as range limits
                    if (filterSetting.getUI().getValues().size() >= 2) {
                        // The first two UI values are ISO dates that narrow the selectable range.
                        // A non-empty value is also shown on its button as if it had been picked.
                        String from = filterSetting.getUI().getValues().get(0).getValue();
                        String to = filterSetting.getUI().getValues().get(1).getValue();


                        // The string has content
                        if (!from.equals("")) {
                            // A parse failure here jumps to the catch and skips the saved-range
                            // restore below.
                            Date dateFrom = this.isoDateFormat.parse(from);
                            selectionButtonFrom.setValueText(this.dateFormat.format(dateFrom));
                            // Set the min date for the to date
                            rangeFrom = dateFrom.getTime();
                        }
                        // Only the to end is narrowed when the from value is empty.
                        if (!to.equals("")) {
                            Date dateTo = this.isoDateFormat.parse(to);
                            selectionButtonTo.setValueText(this.dateFormat.format(dateTo));
                            // Set the max date for the to date, (this makes sure that the ranges make sense)
                            rangeTo = dateTo.getTime();
                        }
                    }

                    // A saved range is restored only while valueSelected is false, that is, only
                    // if nothing earlier in this group has already restored or chosen a value.
                    FilterQuery dateQuery = filterViewModel.getFilterState().getQuery();
                    // Check if settings already has been set
                    if (!this.valueSelected && dateQuery.getStringValue(filterSetting.getName()) != null) {
                        // Set the range
                        Pair<String, String> range = dateQuery.getStringRange(filterSetting.getName());

                        if (range != null) {
                            // The string has content
                            if (!range.getFirst().equals("")) {
                                // The restored dates also become the defaults that the pickers
                                // open on.
                                Date dateFrom = this.isoDateFormat.parse(range.getFirst());
                                selectionButtonFrom.setValueText(this.dateFormat.format(dateFrom));
                                // Set the min date for the to date
                                defaultFrom = dateFrom.getTime();
                            }
                            if (range.getSecond() != null && !range.getSecond().equals("")) {
                                Date dateTo = this.isoDateFormat.parse(range.getSecond());
                                selectionButtonTo.setValueText(this.dateFormat.format(dateTo));
                                defaultTo = dateTo.getTime();
                            }

                            // Mark the item as checked
                            this.valueSelected = true;
                            // Checked without a write, because the query already holds this range.
                            wrapper.setChecked(true);
                        } else {
                            Logger2.logError(this.getClass().getName(), "Error while parsing the provided selected dates in date range picker: " + dateQuery.getStringValue(filterSetting.getName()));
                        }
                    }
                }
                catch (ParseException e) {
                    // Values set before the failure stay on the buttons; the remaining steps are
                    // skipped.
                    Logger2.logError(this.getClass().getName(), "Error while parsing the provided dates in date range picker.");
                }

                // Captured as final copies because the anonymous click listeners below need
                // effectively final values.
                final long defaultFromFinal = defaultFrom;
                final long defaultToFinal = defaultTo;
                final long finalRangeFrom = rangeFrom;
                final long finalRangeTo = rangeTo;

                // The from picker opens on the current from date, or on defaultFrom. It can go no
                // earlier than rangeFrom and no later than the current to date, capped at rangeTo.
                // Its tag is the setting name plus "_from".
                selectionButtonFrom.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The button texts are read again at click time, so dates picked since
                        // binding are taken into account.
                        View wrapper = filterItemsWrapper.findViewWithTag(filterSetting.getName()); // The view wrapper
                        SelectionButton dialogDateTo = wrapper.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_to);
                        SelectionButton dialogDateFrom = wrapper.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_from);

                        long currentDefaultFrom = defaultFromFinal;
                        // With no to date the upper limit starts unbounded, and the min below
                        // reduces it to rangeTo.
                        long currentDefaultTo = Long.MAX_VALUE;

                        try {
                            // Check if a to date is available
                            String toDate = dialogDateTo.getValueText();
                            if (toDate != null && !toDate.equals("")) {
                                Date toDateParsed = dateFormat.parse(toDate);
                                currentDefaultTo = toDateParsed.getTime();
                            }

                            // Now check if we have a from date
                            String fromDate = dialogDateFrom.getValueText();
                            if (fromDate != null && !fromDate.equals("")) {
                                Date fromDateParsed = dateFormat.parse(fromDate);
                                currentDefaultFrom = fromDateParsed.getTime();
                            }
                        }
                        catch (ParseException e) {
                            // A parse failure keeps whichever values were already read.
                            Logger2.logError(this.getClass().getName(), "Error while parsing the to date in date range picker.");
                        }

                        // The max selectable date is limited by the selected to date

                        currentDefaultTo = Math.min(currentDefaultTo, finalRangeTo);

                        // Create the picker and show it to the user

                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(currentDefaultFrom, finalRangeFrom, currentDefaultTo);
                        // The picked date returns through onSelectedDateChanged, which matches the
                        // "_from" suffix.
                        FilterModuleFragment.this.showDialog(datePickerDialog, filterSetting.getName() + "_from");
                    }
                });

                // The to picker opens on the current to date, or on defaultTo. Its lower limit is
                // the current from date, raised to at least rangeFrom, and its upper limit is
                // rangeTo.
                selectionButtonTo.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        View wrapper = filterItemsWrapper.findViewWithTag(filterSetting.getName());
                        SelectionButton dialogDateFrom = wrapper.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_from);
                        SelectionButton dialogDateTo = wrapper.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_to);

                        // Holds the date the dialog opens on; it is replaced by the current to
                        // text below.
                        long currentDefaultFrom = defaultToFinal;
                        // Despite its name this holds the lower limit. It starts at 0 and becomes
                        // the from date when one is set.
                        long currentDefaultTo = 0;

                        try {
                            // Check if a from date is available
                            String fromDate = dialogDateFrom.getValueText();
                            if (fromDate != null && !fromDate.equals("")) {
                                Date fromDateParsed = dateFormat.parse(fromDate);
                                currentDefaultTo = fromDateParsed.getTime();
                            }

                            // Now check if we have a to date
                            String toDate = dialogDateTo.getValueText();
                            if (toDate != null && !toDate.equals("")) {
                                Date toDateParsed = dateFormat.parse(toDate);
                                currentDefaultFrom = toDateParsed.getTime();
                            }
                        }
                        catch (ParseException e) {
                            Logger2.logError(this.getClass().getName(), "Error while parsing the from date in date range picker.");
                        }

                        // The min selectable date is limited by the selected from date
                        currentDefaultTo = Math.max(currentDefaultTo, finalRangeFrom);

                        // Create the picker and show it to the user
                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(currentDefaultFrom, currentDefaultTo, finalRangeTo);
                        // Returns through onSelectedDateChanged with the "_to" suffix.
                        FilterModuleFragment.this.showDialog(datePickerDialog, filterSetting.getName() + "_to");
                    }
                });
                // Clicking the row itself switches the whole range on or off through toggleItem.
                view.setOnClickListener((v) -> this.toggleItem(v));
                break;
            case DATE_PICKER: // Date picker
                if (filterSetting.getTitle() != null) {
                    TextView textView = headerView.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_label);
                    textView.setText(filterSetting.getTitle() + "Todo");
                }
                break;
            // A month range that reuses the date-range layout. Values are month numbers starting
            // at 1, shown through the month titles array; the header radio is hidden.
            case MONTH_RANGE_PICKER:
                View headerRadioButton = headerView.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_radio_button);
                headerRadioButton.setVisibility(View.GONE);

                if (filterSetting.getTitle() != null) {
                    TextView textView = headerView.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_label);
                    textView.setText(filterSetting.getTitle());
                } else if (filterSetting.getUI().getGroup().getTitle() != null) {
                    TextView textView = headerView.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_label);
                    textView.setText(filterSetting.getUI().getGroup().getTitle());
                }

                view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.divider_line_view).setVisibility(View.GONE); // hide divider after header row

                // The same from and to button ids as the date range, so onDialogResult can find
                // them.
                layoutInflater.inflate(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.view_filter_module_date_range_picker, valueView, true);

                SelectionButton selectionButtonFromSub = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_from);
                SelectionButton selectionButtonToSub = view.findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.filter_module_item_date_to);

                ColorDrawable grey = new ColorDrawable(ContextCompat.getColor(this.requireContext(), R.color.oa_white));

                selectionButtonFromSub.setDividerColor(grey);
                selectionButtonToSub.setDividerColor(grey);

                // onDialogResult finds the row by this tag after stripping the dialog suffix.
                view.setTag(filterSetting.getName());

                FilterQuery monthQuery = filterViewModel.getFilterState().getQuery();
                // Uses the same rule as the date range: a saved range is restored only while
                // valueSelected is false.
                if (!this.valueSelected && monthQuery.getStringValue(filterSetting.getName()) != null) {
                    // Set the range
                    Pair<String, String> range = monthQuery.getStringRange(filterSetting.getName());

                    if (range != null) {
                        // The string has content
                        if (range.getFirst() != null && !range.getFirst().equals("") && TextUtils.isDigitsOnly(range.getFirst())) {
                            // Only all-digit values are shown, as index value minus 1 in the
                            // titles array; for example "3" shows titles[2].
                            selectionButtonFromSub.setValueText(this.requireContext().getResources()
                                    .getStringArray(R.array.month_picker_dialog_titles)[Integer.parseInt(range.getFirst()) - 1]);
                        }
                        if (range.getSecond() != null && !range.getSecond().equals("") && TextUtils.isDigitsOnly(range.getSecond())) {
                            selectionButtonToSub.setValueText(this.requireContext().getResources()
                                    .getStringArray(R.array.month_picker_dialog_titles)[Integer.parseInt(range.getSecond()) - 1]);
                        }

                        // Mark the item as checked
                        this.valueSelected = true;
                        // Checked without a write, because the saved parameter already matches.
                        wrapper.setChecked(true);
                    } else {
                        Logger2.logError(this.getClass().getName(), "Error while parsing the provided selected dates in date range picker: " + monthQuery.getStringValue(filterSetting.getName()));
                    }
                }

                // Month pickers write the parameter from onDialogResult and tag their dialogs
                // with the setting name plus "_month_picker_from" or "_month_picker_to".
                selectionButtonFromSub.setOnClickListener((v) -> this.showFromMonthPicker(filterSetting, v));
                selectionButtonToSub.setOnClickListener((v) -> this.showToMonthPicker(filterSetting, v));
                break;
            // An unhandled UI type is logged, and the wrapper stays without controls or listeners.
            default:
                // Invalid Widget Type for UIElement
                Logger2.logError(this.getClass().getName(), "Unknown UI render type for server provided filter setting!");
                break;
        }
    }

    /**
     * Works out which values of a setting count as selected. Values found in the query win,
     * limited to values that are not inverted. Otherwise one fallback is used: the default value
     * unless the parameter was explicitly removed, then the inverted value, then the value with an
     * empty string, else nothing.
     */
    public final Set<FilterValue> getSelectedValues(FilterSetting filterSetting)
    {
        // Should contain all selected values to enable the default

        boolean isMultiSelect = filterSetting.getUI().getGroup().getType() == FilterUIGroup.Type.MULTI_SELECT;
        // Only SELECT settings outside multi-select groups read a single string. Every other
        // setting reads a list of values.
        boolean isSingleSelect = filterSetting.getUI().getType() == FilterUI.Type.SELECT && !isMultiSelect;

        // Reads the current query, so the result reflects choices already written by the handlers.
        FilterQuery query = filterViewModel.getFilterState().getQuery();

        // The settings to add are fetched by the type. If we have single value we only retrieve them as string

        List<String> settingsToAddAsParameters = isSingleSelect ? CollectionUtils.wrap(query.getStringValue(filterSetting.getName())) : query.getStringValues(filterSetting.getName());

        // A null from the list lookup is treated as an empty list.
        if (settingsToAddAsParameters == null) { // Safe net for retrieved results
            settingsToAddAsParameters = new ArrayList<>();
        }

        // Remove all null parameters that has been provided
        CollectionUtils.removeNulls(settingsToAddAsParameters);

        // A parameter the user removed on purpose must not spring back to its default value.
        boolean removed = query.getRemovedParameters().contains(filterSetting.getName());

        Set<FilterValue> selectedValues;
        // After removing nulls, a list with nothing left uses the fallbacks below.
        if (!settingsToAddAsParameters.isEmpty()) {
            selectedValues = new HashSet<>();

            // Inverted values are never selected from query values, because their presence means
            // the parameter is absent.
            for (FilterValue filterValue : filterSetting.getUI().getValues()) {
                if (settingsToAddAsParameters.contains(filterValue.getValue()) && !filterValue.isInvert()) {
                    selectedValues.add(filterValue);
                }
            }
        } else {
            // Each loop pass overwrites these, so the last default, inverted or empty value in the
            // list is the one kept.
            FilterValue defaultValue = null;
            FilterValue invertValue = null;
            FilterValue emptyValue = null;

            // Find the default, inverted and empty values

            for (FilterValue filterValue : filterSetting.getUI().getValues()) {
                // Example: with A marked default and B inverted and no saved value, the result is
                // {A}. Once the parameter is in the removed list, it becomes {B}.
                if (filterValue.isDefault()) {
                    defaultValue = filterValue;
                }
                if (filterValue.isInvert()) {
                    invertValue = filterValue;
                }
                if (filterValue.getValue().isEmpty()) {
                    emptyValue = filterValue;
                }
            }

            if (defaultValue != null && !removed) {
                selectedValues = CollectionUtils.wrapInSet(defaultValue);
            } else if (invertValue != null) {
                // Reached when there is no default or the parameter was removed.
                selectedValues = CollectionUtils.wrapInSet(invertValue);
            } else if (emptyValue != null) {
                // An empty-string value stands for the unset choice when there is neither a
                // default nor an inverted value.
                selectedValues = CollectionUtils.wrapInSet(emptyValue);
            } else {
                // No candidate at all gives an empty, mutable set.
                selectedValues = new HashSet<>();
            }
        }

        return selectedValues;
    }

    /**
     * Receives the data source built from the filter state when the user presses apply.
     */
    public interface FilterApplyListener
    {
        void applyDataSource(@NonNull FilterModuleFragment fragment, @NonNull OoiDataSource dataSource);
    }

    /**
     * Accepts the pick only when exactly one non-null type with a search type was chosen; anything
     * else clears the type. When the type changes, the category button is refreshed and the form
     * rebuilt.
     */
    @Override
    public void onOoiTypesSelected(OoiTypePickerDialog ooiTypePickerDialog, List<OoiType> ooiTypes)
    {
        // Captured before the change so the comparison at the end can detect it.
        OoiType currentOoiType = filterViewModel.getFilterState().getOoiType();

        if (ooiTypes != null && ooiTypes.size() == 1 && ooiTypes.get(0) != null && SearchType.from(ooiTypes.get(0)) != null) {
            filterViewModel.getFilterState().setOoiType(ooiTypes.get(0));
            // In case there is a category tree for this type, show the category picker automatically
            if (CategoryTreeLiveData.CategoryTreeType.toCategoryTreeType(ooiTypes.get(0)) != null) {
                // Types with a category tree go straight on to the category picker.
                showCategoryPicker();
            }
        } else {
            filterViewModel.getFilterState().setOoiType(null);
        }

        // Picking the same type again skips the rebuild and keeps the current filter views.
        if (currentOoiType != filterViewModel.getFilterState().getOoiType()) {
            this.refreshCategoryButton();
        }
    }
}
