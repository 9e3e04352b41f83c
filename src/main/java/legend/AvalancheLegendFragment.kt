/*
 * Builds the legend dialog in code. For each of the five colour resources it adds a row with a
 * square swatch and the text DangerLevelText gives for that level, stacked in a vertical list.
 */
package legend

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.comments.ui.DangerLevelText
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.DangerLevels
import dimensions.DimensionUtils

/**
 * Explains the avalanche danger levels 1 to 5: each level's colour beside its text.
 */
class AvalancheLegendFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // This is the base spacing: each swatch is a square twice this size, and rows are padded
        // above and below by a quarter of it.
        val padding = DimensionUtils.dpToPx(context, 16f)
        val rows = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        LEVEL_COLORS.forEachIndexed { index, colorRes ->
            val swatch = View(context).apply { setBackgroundColor(ContextCompat.getColor(context, colorRes)) }
            val text = TextView(context).apply {
                // List index 0 stands for level 1, so top is index + 1, and the DangerLevels
                // passed in has only its top level set.
                text = DangerLevelText.describe(context, DangerLevels.builder().top(index + 1).build())
                setPadding(padding, 0, 0, 0)
            }
            rows.addView(LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, padding / 4, 0, padding / 4)
                addView(swatch, LinearLayout.LayoutParams(padding * 2, padding * 2))
                addView(text)
            })
        }
        return AlertDialog.Builder(context)
            .setTitle(R.string.avalanche_report)
            .setView(rows)
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    companion object {
        /**
         * Order matters here, because position n holds the colour of danger level n + 1, and the
         * list's length sets how many rows appear.
         */
        private val LEVEL_COLORS = listOf(
            R.color.avalanche_danger_level_1,
            R.color.avalanche_danger_level_2,
            R.color.avalanche_danger_level_3,
            R.color.avalanche_danger_level_4,
            R.color.avalanche_danger_level_5,
        )

        @JvmStatic
        fun newInstance(): AvalancheLegendFragment = AvalancheLegendFragment()
    }
}
