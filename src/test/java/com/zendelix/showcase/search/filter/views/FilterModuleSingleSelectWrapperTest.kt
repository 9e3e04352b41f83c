/*
 * Checks that single-select filter modules sharing a UI group behave like one radio group.
 * Checking one module unchecks the other modules and the radio rows held by a multi-value module.
 * Each module is built by hand instead of inflated. The test adds the radio button child, calls
 * onFinishInflate itself, and only then gives the module a filter setting of the wanted parameter
 * type.
 */
package com.zendelix.showcase.search.filter.views

import android.view.ContextThemeWrapper
import android.widget.LinearLayout
import android.widget.RadioButton
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.filter.Filter
import com.zendelix.sdk.objects.filter.FilterSetting
import com.zendelix.sdk.objects.filter.Parameter
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FilterModuleSingleSelectWrapperTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    /**
     * A bare value row with a single radio button under the id the module uses; a multi-value
     * module takes it as a child item.
     */
    private fun radioRow() = LinearLayout(context).apply {
        addView(RadioButton(context).apply { id = R.id.filter_module_item_radio_button })
    }

    /**
     * The radio button is added before onFinishInflate is called, as it would be in an inflated
     * layout, where children exist by the time that callback runs.
     */
    private fun module(type: Parameter.Type) = FilterModuleSingleSelectWrapper(context, null).apply {
        addView(RadioButton(context).apply { id = R.id.filter_module_item_radio_button })
        onFinishInflate()
        setFilterSetting(FilterSetting.builder().name(type.name).filter(Filter.builder().type(type).build()).build())
    }

    /** Checking one module of a group clears the others, and the value rows of a multi-value one. */
    @Test
    fun checkingOneModuleClearsItsGroup() {
        val single = module(Parameter.Type.SINGLE_VALUE)
        val multi = module(Parameter.Type.MULTI_VALUE)
        val valueRow = radioRow()
        multi.addMultiValueChildItem(valueRow)
        val chosen = module(Parameter.Type.SINGLE_VALUE)
        // Every module gets the same list, itself included, so whichever one is checked can reach
        // all the others.
        listOf(single, multi, chosen).forEach { it.setUiGroup(listOf(single, multi, chosen)) }

        // The order matters: single, then a value row of multi, then chosen. The last check must
        // undo both earlier ones, leaving chosen as the only checked one.
        single.setChecked(true)
        multi.setItemChecked(true, valueRow)
        chosen.setChecked(true)

        assertTrue(chosen.state)
        assertFalse(single.state)
        // The row's own radio button is looked up by id, since clearing the multi-value module
        // must reach into its child rows.
        assertFalse(valueRow.findViewById<RadioButton>(R.id.filter_module_item_radio_button).isChecked)
    }
}
