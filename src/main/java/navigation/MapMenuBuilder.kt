package navigation

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.PopupMenu
import androidx.annotation.MenuRes

/** Builds the items of a menu resource (the map's "more" options) without showing them. */
class MapMenuBuilder(private val context: Context) {

    private val menu: Menu = PopupMenu(context, View(context)).menu

    fun inflate(@MenuRes menuResId: Int): MapMenuBuilder = apply { MenuInflater(context).inflate(menuResId, menu) }

    fun build(): Menu = menu
}
