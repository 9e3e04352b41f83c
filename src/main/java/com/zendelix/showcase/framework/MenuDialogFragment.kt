/*
 * Shows the visible items of a menu resource as a plain list dialog and reports the tapped item by
 * local broadcast rather than through a callback on the fragment. newInstance stores the resource
 * id in the arguments, and onCreateDialog inflates it again each time the dialog is created. A
 * MenuItemReceiver registered with intentFilter turns the broadcast back into the item id.
 */
package com.zendelix.showcase.framework

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import androidx.annotation.MenuRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * A dialog that lists the items of a menu resource. The chosen item's id goes out as a local
 * broadcast, which a [MenuItemReceiver] registered by the opener receives.
 */
class MenuDialogFragment : DialogFragment() {

    /** Receives the id of the item chosen in a menu dialog. */
    abstract class MenuItemReceiver : BroadcastReceiver() {
        abstract fun onMenuItemSelected(menuId: Int)

        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the extra reaches onMenuItemSelected with 0.
            onMenuItemSelected(intent.getIntExtra(EXTRA_MENU_ITEM_ID, 0))
        }

        companion object {
            @JvmStatic
            fun intentFilter() = IntentFilter(ACTION_MENU_ITEM_SELECTED)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val menu: Menu = MenuBuilder(context)
        // requireArguments throws when the fragment was not made by newInstance.
        SupportMenuInflater(context).inflate(requireArguments().getInt(ARG_MENU_RES_ID), menu)
        // Hidden items are dropped here, so the tapped row's position indexes this filtered list
        // and not the menu. With items A, hidden B and C, the second row sends C's id.
        val items = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }
        return AlertDialog.Builder(context)
            .setItems(items.map { it.title }.toTypedArray()) { _, which ->
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent(ACTION_MENU_ITEM_SELECTED).putExtra(EXTRA_MENU_ITEM_ID, items[which].itemId))
            }
            .create()
    }

    companion object {
        const val ACTION_MENU_ITEM_SELECTED = "com.zendelix.showcase.framework.MENU_ITEM_SELECTED"
        const val EXTRA_MENU_ITEM_ID = "menu_item_id"
        private const val ARG_MENU_RES_ID = "menu_res_id"

        @JvmStatic
        fun newInstance(@MenuRes menuResId: Int) = MenuDialogFragment().apply {
            arguments = Bundle().apply { putInt(ARG_MENU_RES_ID, menuResId) }
        }
    }
}
