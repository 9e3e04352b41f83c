/*
 * A LinearLayout filter row with a checkbox, serving as a FilterModule. Its header, secondary box
 * and checkbox are looked up once it is inflated. A FilterSetting attached afterwards hides the
 * checkbox for slider UIs. All checked state is read from and written to that checkbox, so the row
 * must come from a layout holding those ids before any state method is called. Callers fill the
 * list of child views for multi-value parameters and read it back.
 */
package com.zendelix.showcase.search.filter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zendelix.sdk.objects.filter.FilterSetting;
import com.zendelix.sdk.objects.filter.FilterUI;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

import filtering.FilterModule;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "UnusedReturnValue", "SameParameterValue"})
public class FilterModuleMultiSelectWrapper extends LinearLayout implements FilterModule {

    public FilterSetting mFilterSetting;

    public LinearLayout mHeader;

    public View mSecondaryBox;

    public CheckBox mCheckbox;

    // Handed out by reference in getMultiValueChildItems, so callers see and can change this live
    // list.
    public final List<View> mMultiValueChildItems = new ArrayList<>();

    public FilterModuleMultiSelectWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Before inflation finishes these fields are null; everything using mCheckbox depends on
        // this lookup.
        mHeader = findViewById(R.id.filter_module_item_header);
        mSecondaryBox = findViewById(R.id.filter_module_secondary_box);
        mCheckbox = findViewById(R.id.filter_module_item_checkbox);
    }

    public final void initView(Context context) {

    }

    public void setFilterSetting(FilterSetting filterSetting) {
        mFilterSetting = filterSetting;

        // If this runs before inflation, the checkbox is not hidden. Nothing here makes it visible
        // again once hidden.
        if (mFilterSetting != null && mCheckbox != null &&
                mFilterSetting.getUI() != null &&
                (mFilterSetting.getUI().getType() == FilterUI.Type.RANGE_SLIDER
                || mFilterSetting.getUI().getType() == FilterUI.Type.VALUE_SLIDER)) {
                mCheckbox.setVisibility(View.GONE);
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

    public boolean getCheckbox() {
        return mCheckbox.isChecked();
    }

    public void setCheckbox(boolean checked) {
        mCheckbox.setChecked(checked);
    }

    @Override
    public boolean getState() {
        return mCheckbox.isChecked();
    }

    @Override
    public void toggleChecked() {
        // Inverts the current checkbox state: checked becomes unchecked and back.
        setCheckbox(!getCheckbox());
    }

    @Override
    public void setChecked(Boolean checked) {
        mCheckbox.setChecked(checked);
    }
}
