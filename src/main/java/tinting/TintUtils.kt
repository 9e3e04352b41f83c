package tinting

import android.content.res.ColorStateList
import android.widget.TextView
import androidx.core.widget.TextViewCompat

object TintUtils {
    /** Tints the text view's compound drawables; null removes the tint. */
    @JvmStatic
    fun setCompoundDrawableTint(textView: TextView, tint: ColorStateList?) {
        TextViewCompat.setCompoundDrawableTintList(textView, tint)
    }
}
