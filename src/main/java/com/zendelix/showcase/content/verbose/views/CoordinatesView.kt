/*
 * Shows a header with a description and a list of coordinate entries, plus an optional text link
 * for showing a location on the map. Each entry is a selection button with the value in bold and a
 * type label below it. Construction inflates coordinates_view and looks up the button wrapper and
 * the HeaderDescriptionView, so initViews must finish before any other method runs. Header methods
 * pass straight through to HeaderDescriptionView, and the button methods append to the wrapper, so
 * repeated calls add more buttons. A tap on a coordinate button or on its action icon sends the
 * value to IdChecker.openCoordinate.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import dimensions.DimensionUtils

import com.zendelix.framework.views.SelectionButton
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.CoordinatesItem
import com.zendelix.showcase.framework.BaseFragment

import androidx.core.content.ContextCompat

import app.extensions.IdChecker
import app.extensions.ViewHierarchy

import app.navigation.OoiNavigation.HelpPage

import app.coordinates.CoordinateUtils

class CoordinatesView : LinearLayout {

    /**
     * lateinit: reading either property before initViews has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var headerDescriptionView: HeaderDescriptionView
    lateinit var buttonWrapper: LinearLayout

    /**
     * Both constructors run initViews, so views created from XML and views created in code end up
     * with the same children.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context, attrs)
    }

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    fun initViews(context: Context, attrs: AttributeSet? = null) {
        // Passing this as the root attaches the inflated children to this layout, which is why the
        // findViewById calls below can find them.
        inflate(context, de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.coordinates_view, this)

        buttonWrapper = findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.coordinates_wrapper)
        headerDescriptionView = findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.header_description_view)
    }

    /**
     * Sets the description text first, then the icon and accent flag.
     */
    fun setHeader(headerIconId: Int, headerDescription: String, isAccent: Boolean) {
        setDescription(headerDescription)
        setHeaderFlags(headerIconId, isAccent)
    }

    fun setDescription(description: String) = headerDescriptionView.setDescription(description)

    /**
     * Only the top offset is required; the bottom offset defaults to false.
     */
    fun setHeaderMargins(hasTopOffset: Boolean, hasBottomOffset: Boolean = false) {
        headerDescriptionView.setOffsets(hasTopOffset, hasBottomOffset)
    }

    fun setHeaderFlags(iconId: Int, isAccent: Boolean) {
        headerDescriptionView.setHeaderIcon(iconId, isAccent)
    }

    /**
     * Adds a 14sp text in the link colour with 16dp padding on every side. Clipping is disabled
     * through ViewHierarchy, and the caller's listener decides what a tap does.
     */
    fun addMapButton(onClickListener: OnClickListener) {
        val smallPadding = DimensionUtils.dpToPx(context, 16f)
        val textView = TextView(context)
        textView.setText(R.string.coordinates_showonmap)
        textView.setTextColor(ContextCompat.getColor(context, R.color.customer_colors__link))
        ViewHierarchy.disableClipping(textView)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        textView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding)
        textView.setOnClickListener(onClickListener)
        buttonWrapper.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Registers the COORDINATES help page on the header even when the list is null or empty, then
     * adds one button per item in list order; a null list adds no buttons.
     */
    fun addCoordinateButtons(coordinatesList: List<CoordinatesItem>?, fragment: BaseFragment) {
        headerDescriptionView.setHelpPage(fragment, HelpPage.COORDINATES)

        // The type label is built by CoordinateUtils from the item's raw type value and its title.
        coordinatesList?.forEach { coordinatesItem ->
            val coordinatesButton = createCoordinateButton(
                coordinatesItem.value,
                CoordinateUtils.getTypeLabel(
                    context,
                    coordinatesItem.type.mRawValue,
                    coordinatesItem.title
                )
            ) { onCoordinateClick(coordinatesItem, this) }
            buttonWrapper.addView(coordinatesButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Both the whole button and its action icon open the same value through IdChecker. The divider
     * drawable is fully transparent, so no line separates the buttons.
     */
    fun createCoordinateButton(value: String, typeLabel: String, onClickListener: OnClickListener): SelectionButton {
        val button = SelectionButton(context)
        button.setText(value)
        button.setTextTypeface(Typeface.BOLD)
        button.setSubText(typeLabel)
        button.setOnClickListener(onClickListener)
        button.setDividerColor(ColorDrawable(ContextCompat.getColor(button.context, R.color.oa_transparent)))
        button.setActionIcon(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.ic_clone_24dp) { onValueClick(value, button, it) }
        return button
    }

    /**
     * Both helpers open the coordinate with the context of the view they are given.
     */
    companion object {
        private fun onCoordinateClick(coordinatesItem: CoordinatesItem, coordinatesView: CoordinatesView) {
            IdChecker.openCoordinate(coordinatesItem.value, coordinatesView.context)
        }

        private fun onValueClick(value: String, button: SelectionButton, view: View) {
            IdChecker.openCoordinate(value, button.context)
        }
    }
}
