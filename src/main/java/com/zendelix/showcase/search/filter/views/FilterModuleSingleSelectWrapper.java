/*
 * A radio-style filter row serving as a FilterModule, one of a group where only one choice should
 * stay selected. After inflation its radio button, header and secondary box are looked up and the
 * radio button's activated flag is cleared. Checking it through setChecked(true) first clears
 * every module in the group list given to setUiGroup. Multi-value modules have each child row's
 * radio button unchecked; other modules get setChecked(false). Child rows added with
 * addMultiValueChildItem are handled by setItemChecked and toggleItem, which keep at most one
 * child selected and clear this row's own radio button.
 */
package com.zendelix.showcase.search.filter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zendelix.sdk.objects.filter.FilterSetting;
import com.zendelix.sdk.objects.filter.FilterUI;
import com.zendelix.sdk.objects.filter.Parameter;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

import filtering.FilterModule;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "SameParameterValue", "UnusedReturnValue", "ConstantConditions"})
public class FilterModuleSingleSelectWrapper extends LinearLayout implements FilterModule {

    public FilterSetting mFilterSetting;
    // Null means no group: checking this row then changes only its own radio button.
    public List<FilterModule> mUiGroup = null;

    public LinearLayout mHeader;

    public View mSecondaryBox;

    public RadioButton mRadioButton;

    public final List<View> mMultiValueChildItems = new ArrayList<>();

    public FilterModuleSingleSelectWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mSecondaryBox = findViewById(R.id.filter_module_secondary_box);
        mRadioButton = findViewById(R.id.filter_module_item_radio_button);
        mRadioButton.setActivated(false);
        mHeader = findViewById(R.id.filter_module_item_header);
    }

    public void setItemChecked(Boolean checked, View view) {

        // Always clears this row's own radio button; with false, the group loop in setChecked is
        // skipped. Selecting a child therefore deselects the header choice.
        setChecked(false);

        // The given view must contain a radio button with this id, or the call below fails on
        // null.
        final RadioButton button = view.findViewById(R.id.filter_module_item_radio_button);
        // Siblings are cleared only when checking. If the given view is one of them, it is cleared
        // and then set again below. Unchecking touches only the given view.
        if (checked && mMultiValueChildItems != null) {
            for (final View someView : mMultiValueChildItems) {
                final RadioButton radioButton = someView.findViewById(R.id.filter_module_item_radio_button);
                radioButton.setChecked(false);
            }
        }

        button.setChecked(checked);
    }

    public void setFilterSetting(FilterSetting filterSetting) {
        mFilterSetting = filterSetting;

        // Same rule as the checkbox row: slider UIs hide the radio button, and nothing here shows
        // it again.
        if (mFilterSetting != null && mRadioButton != null &&
            mFilterSetting.getUI() != null &&
            (mFilterSetting.getUI().getType() == FilterUI.Type.RANGE_SLIDER
                 || mFilterSetting.getUI().getType() == FilterUI.Type.VALUE_SLIDER)) {
            mRadioButton.setVisibility(View.GONE);
        }
    }

    @Override
    public FilterSetting getFilterSetting() {
        return mFilterSetting;
    }

    @Override
    public void addMultiValueChildItem(View view) {
        mMultiValueChildItems.add(view);
    }

    @Override
    public List<View> getMultiValueChildItems() {
        return mMultiValueChildItems;
    }

    @Override
    public boolean getState() {
        return mRadioButton.isChecked();
    }

    @Override
    public void toggleChecked() {
        // Turning the row on through this path also clears the rest of the group.
        setChecked(!mRadioButton.isChecked());
    }

    public void toggleItem(View view) {
        // Reads the child's current radio state and passes its inverse. A checked child becomes
        // unchecked, with no sibling changes.
        setItemChecked(!view.<RadioButton>findViewById(R.id.filter_module_item_radio_button).isChecked(), view);
    }

    @Override
    public void setChecked(Boolean checked) {
        // Each group member needs a FilterSetting with a filter, since its type is read to pick
        // the branch. If this module is in its own group, its radio button is cleared in the loop
        // and checked again afterwards.
        if (checked && mUiGroup != null) {
            for (final FilterModule uiElement : mUiGroup) {
                if (uiElement.getFilterSetting().getFilter().getType() == Parameter.Type.MULTI_VALUE) {
                    for (final View view : uiElement.getMultiValueChildItems()) {
                        final RadioButton button = view.findViewById(R.id.filter_module_item_radio_button);
                        button.setChecked(false);
                    }
                } else {
                    uiElement.setChecked(false);
                }
            }
        }
        mRadioButton.setChecked(checked);
    }

    public void setUiGroup(List<FilterModule> uiGroup) {
        mUiGroup = uiGroup;
    }
}
