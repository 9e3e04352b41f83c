package snackbars

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.children
import com.google.android.material.snackbar.Snackbar
import dimensions.DimensionUtils
import utils.AppSettings

/** Changes to a snackbar made by [AppSettings.makeSnackbar] while it is shown. */
object SnackbarUtils {

    /** New text; the spinning indicator shows only while [indeterminate]. */
    @JvmStatic
    fun update(snackbar: Snackbar, text: CharSequence, indeterminate: Boolean) {
        snackbar.setText(text)
        val layout = snackbar.view as? FrameLayout ?: return
        val progress = layout.children.filterIsInstance<ProgressBar>().firstOrNull()
        if (progress != null) {
            progress.visibility = if (indeterminate) View.VISIBLE else View.GONE
        } else if (indeterminate) {
            val size = DimensionUtils.dpToPx(snackbar.context, 24f)
            layout.addView(ProgressBar(snackbar.context), FrameLayout.LayoutParams(size, size, Gravity.END or Gravity.CENTER_VERTICAL))
        }
    }

    /** The snackbar's text takes up to [maxLines] lines. */
    @JvmStatic
    fun setMaxLines(snackbar: Snackbar?, maxLines: Int) {
        snackbar?.view?.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.maxLines = maxLines
    }
}
