package filtering;

import android.view.View;

import com.zendelix.sdk.objects.filter.FilterSetting;

import java.util.List;

/**
 * A row of the filter screen bound to one filter setting: its checked state and, for
 * multi-value settings, the child rows of its values.
 */
public interface FilterModule {

    FilterSetting getFilterSetting();

    void addMultiValueChildItem(View view);

    List<View> getMultiValueChildItems();

    boolean getState();

    void toggleChecked();

    void setChecked(Boolean checked);
}
