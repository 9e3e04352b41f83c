package buttons

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.zendelix.framework.views.SelectionButton

/**
 * A vertical list of selection buttons, each added at the end by [createButton].
 */
open class ButtonContainer(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /** Child indexes where a new section of buttons begins. */
    private val sectionStarts = mutableSetOf<Int>()

    init {
        orientation = VERTICAL
    }

    /** The button added at [index] begins a new section: it keeps a gap to the buttons above. */
    fun markSectionStart(index: Int) {
        sectionStarts.add(index)
    }

    override fun removeAllViews() {
        super.removeAllViews()
        sectionStarts.clear()
    }

    /** Marks the button at [index] as the selected one; the others are not selected. */
    fun selectButton(index: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == index
        }
    }

    fun createButton(label: String): SelectionButton =
        SelectionButton(context).also {
            it.setText(label)
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            if (childCount > 0 && childCount in sectionStarts) {
                params.topMargin = (SECTION_GAP_DP * resources.displayMetrics.density).toInt()
            }
            addView(it, params)
        }

    fun createButton(@StringRes labelResId: Int): SelectionButton = createButton(context.getString(labelResId))

    /** A button with [iconResId] before its label. */
    fun addButton(@StringRes labelResId: Int, @DrawableRes iconResId: Int): SelectionButton =
        createButton(labelResId).also { it.setStartImage(iconResId) }

    /**
     * Draws the dividers between the buttons in [dividerColorRes], inset by [inset] pixels on a
     * [backgroundColorRes] strip; the last button has none.
     */
    fun setDivider(@ColorRes dividerColorRes: Int, @ColorRes backgroundColorRes: Int, inset: Int) {
        val line = ColorDrawable(ContextCompat.getColor(context, dividerColorRes))
        val divider = LayerDrawable(arrayOf(ColorDrawable(ContextCompat.getColor(context, backgroundColorRes)), line)).apply {
            setLayerInset(1, inset, 0, 0, 0)
        }
        for (i in 0 until childCount) {
            (getChildAt(i) as? SelectionButton)?.setDividerColor(if (i < childCount - 1) divider else null)
        }
    }

    private companion object {
        const val SECTION_GAP_DP = 16
    }
}
