package app.extensions

import android.app.Activity
import android.content.ContextWrapper
import android.view.View

/** The activity the view's context belongs to, unwrapping context wrappers; null if none. */
fun View.findActivity(): Activity? {
    var context = context
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}
