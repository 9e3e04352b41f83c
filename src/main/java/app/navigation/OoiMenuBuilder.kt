package app.navigation

import android.content.Context
import android.view.Menu
import androidx.annotation.MenuRes
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.view.menu.MenuBuilder

/** The items of a content's menu resource as a menu, without showing it. */
class OoiMenuBuilder(private val context: Context) {

    @MenuRes
    private var menuRes = 0

    fun setMenuRes(@MenuRes menuRes: Int) {
        this.menuRes = menuRes
    }

    /** The menu with the resource's items; empty without a resource. */
    fun build(): Menu = MenuBuilder(context).also { menu ->
        if (menuRes != 0) SupportMenuInflater(context).inflate(menuRes, menu)
    }
}
