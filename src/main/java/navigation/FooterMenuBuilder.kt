package navigation

import android.annotation.SuppressLint
import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import androidx.annotation.MenuRes
import androidx.appcompat.view.menu.MenuBuilder

/**
 * Builds a menu from menu resources that no view shows (the drawer's static footer for the
 * navigation, the untouched copy of a registered menu).
 */
class FooterMenuBuilder(private val context: Context) {

    @SuppressLint("RestrictedApi")
    private val menu: Menu = MenuBuilder(context)

    fun inflate(@MenuRes menuRes: Int): FooterMenuBuilder {
        MenuInflater(context).inflate(menuRes, menu)
        return this
    }

    fun build(): Menu = menu
}
