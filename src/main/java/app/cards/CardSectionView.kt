package app.cards

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import buttons.ButtonContainer
import dimensions.DimensionUtils

/**
 * A card section on the user's page: a [header] above a list of buttons
 * ([additionalButtonsView]) that the subclass fills.
 */
open class CardSectionView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val header = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        val padding = DimensionUtils.dpToPx(context, 16f)
        setPadding(padding, padding, padding, padding / 2)
    }

    val additionalButtonsView = ButtonContainer(context, null)

    init {
        orientation = VERTICAL
        addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(additionalButtonsView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }
}
