package app.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** Walks and inspects a view tree. */
object ViewHierarchy {

    /** The direct children of [group], in layout order. */
    @JvmStatic
    fun childViews(group: ViewGroup): List<View> = (0 until group.childCount).map { group.getChildAt(it) }

    /** [view] and every view below it, parents before their children. */
    @JvmStatic
    fun getHierarchy(view: View): List<View> {
        val result = mutableListOf(view)
        if (view is ViewGroup) {
            childViews(view).forEach { result.addAll(getHierarchy(it)) }
        }
        return result
    }

    /** The activity that hosts [view], found through the wrappers of its context; null if none. */
    @JvmStatic
    fun getActivity(view: View): Activity? {
        var context: Context? = view.context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    /** Whether [view] is shown on screen: attached, visible and with some area (or all of it, [fully]). */
    @JvmStatic
    fun isVisible(view: View, fully: Boolean): Boolean {
        if (!view.isShown) {
            return false
        }
        val rect = Rect()
        if (!view.getGlobalVisibleRect(rect)) {
            return false
        }
        return !fully || (rect.width() >= view.width && rect.height() >= view.height)
    }

    /** The view drawn into a bitmap of its size; null before it has been laid out. */
    @JvmStatic
    fun snapshot(view: View): Bitmap? {
        if (view.width <= 0 || view.height <= 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /** Lets the text draw its full lines: no ellipsis, no line limit, no font padding cut. */
    @JvmStatic
    fun disableClipping(textView: TextView) {
        textView.ellipsize = null
        textView.maxLines = Int.MAX_VALUE
        textView.includeFontPadding = true
    }

    /** Clears the padding of a new text view, so table cells line up on their text. */
    @JvmStatic
    fun resetLayout(textView: TextView) {
        textView.setPadding(0, 0, 0, 0)
    }
}
