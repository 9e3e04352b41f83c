package buttons

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.zendelix.framework.views.SelectionButton

/**
 * A vertical list of selection buttons, each added at the end by [createButton].
 */
open class ButtonContainer(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun createButton(label: String): SelectionButton =
        SelectionButton(context).also {
            it.setText(label)
            addView(it, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }

    fun createButton(@StringRes labelResId: Int): SelectionButton = createButton(context.getString(labelResId))
}
