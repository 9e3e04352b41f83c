package binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/** A layout's root view and typed look-ups of the views in it. */
class LayoutBinding(val root: View) {

    /** The view with [id]; like findViewById, null (unchecked) when the layout has none. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(@IdRes id: Int): T = root.findViewById<View>(id) as T

    companion object {
        /** Inflates [layout] for [container] without attaching it. */
        @JvmStatic
        fun inflate(@LayoutRes layout: Int, inflater: LayoutInflater, container: ViewGroup?) =
            LayoutBinding(inflater.inflate(layout, container, false))
    }
}
