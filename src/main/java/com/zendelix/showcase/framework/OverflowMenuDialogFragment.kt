/*
 * Turns a menu resource and the id arrays given to newInstance into a multi-choice AlertDialog,
 * with all settings carried in the fragment's arguments bundle. onCreateDialog inflates the menu,
 * keeps its visible items and labels premium ones with an extra word. A tap on an enabled item
 * sends a local broadcast carrying the item id. A MenuClickListener registered with createFilter's
 * filter turns that broadcast back into onMenuItemClicked. The dialog window is pinned to the top
 * or bottom end corner and offset by the padding array.
 */
package com.zendelix.showcase.framework

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.MenuInflater
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.navigation.R

/**
 * The map's "more" menu as a list dialog: the items of a menu resource, disabled ones greyed,
 * premium ones marked, active ones checked. A chosen item goes out as a local broadcast that
 * [MenuClickListener] receives.
 */
class OverflowMenuDialogFragment : DialogFragment() {

    /** Receives the id of the item chosen in the menu dialog. */
    abstract class MenuClickListener : BroadcastReceiver() {

        abstract fun onMenuItemClicked(itemId: Int)

        override fun onReceive(context: Context, intent: Intent) {
            // An intent without the extra yields 0, so listeners cannot tell it apart from an item
            // whose id is 0.
            onMenuItemClicked(intent.getIntExtra(EXTRA_ITEM_ID, 0))
        }

        companion object {
            /**
             * The filter matches only ACTION_MENU_ITEM_CLICKED. The receiver has to be registered
             * with LocalBroadcastManager, because that is where the dialog sends.
             */
            @JvmStatic
            fun createFilter() = IntentFilter(ACTION_MENU_ITEM_CLICKED)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // Missing arrays become empty sets, so each membership test below is simply false.
        val disabled = (args.getIntArray(ARG_DISABLED) ?: IntArray(0)).toSet()
        val premium = (args.getIntArray(ARG_PREMIUM) ?: IntArray(0)).toSet()
        val active = (args.getIntArray(ARG_ACTIVE) ?: IntArray(0)).toSet()
        // The PopupMenu only supplies an empty Menu to inflate into; its anchor view is never
        // attached and the popup is never shown.
        val menu = PopupMenu(requireContext(), View(requireContext())).menu
        MenuInflater(requireContext()).inflate(args.getInt(ARG_MENU), menu)
        // Hidden items are dropped, so the dialog's positions index this filtered list. For
        // example, with items A, hidden B and C, position 1 is C.
        val items = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }
        // Each label is the title, followed by the pro string for premium ids, joined by a space.
        // listOfNotNull leaves out the pro part when takeIf gives null.
        val labels = items.map { item ->
            listOfNotNull(item.title, getString(R.string.overflow_menu_pro).takeIf { item.itemId in premium }).joinToString(" ")
        }.toTypedArray()
        val dialog = AlertDialog.Builder(requireContext())
            .setMultiChoiceItems(labels, items.map { it.itemId in active }.toBooleanArray()) { dialog, which, _ ->
                val itemId = items[which].itemId
                // A disabled item stays in the list and can be tapped, but it sends nothing; the
                // dialog closes either way.
                if (itemId !in disabled) {
                    LocalBroadcastManager.getInstance(requireContext())
                        .sendBroadcast(Intent(ACTION_MENU_ITEM_CLICKED).putExtra(EXTRA_ITEM_ID, itemId))
                }
                dialog.dismiss()
            }
            .create()
        // Indices 1 to 3 are read below, so a padding array needs at least four entries. Without
        // one, every offset is 0.
        val padding = args.getIntArray(ARG_PADDING) ?: IntArray(4)
        dialog.window?.let { window ->
            window.setGravity(if (args.getBoolean(ARG_TOP)) Gravity.TOP or Gravity.END else Gravity.BOTTOM or Gravity.END)
            // Assigning the attributes back is what applies the changed offsets to the window.
            window.attributes = window.attributes.apply {
                // With END gravity, x is an offset from the end edge, so the right padding is
                // used. y comes from the top padding when pinned to the top and from the bottom
                // padding otherwise.
                x = padding[2]
                y = if (args.getBoolean(ARG_TOP)) padding[1] else padding[3]
            }
        }
        return dialog
    }

    companion object {
        const val ACTION_MENU_ITEM_CLICKED = "com.zendelix.showcase.OVERFLOW_MENU_ITEM_CLICKED"
        private const val EXTRA_ITEM_ID = "menu_item_id"
        private const val ARG_TOP = "top"
        private const val ARG_MENU = "menu"
        private const val ARG_PADDING = "padding"
        private const val ARG_DISABLED = "disabled"
        private const val ARG_PREMIUM = "premium"
        private const val ARG_ACTIVE = "active"

        /** [padding] (left, top, right, bottom in pixels) keeps the dialog clear of the map's buttons. */
        @JvmStatic
        fun newInstance(top: Boolean, menuResId: Int, padding: IntArray, disabledIds: IntArray, premiumIds: IntArray,
                        activeIds: IntArray): OverflowMenuDialogFragment =
            OverflowMenuDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_TOP, top)
                    putInt(ARG_MENU, menuResId)
                    putIntArray(ARG_PADDING, padding)
                    putIntArray(ARG_DISABLED, disabledIds)
                    putIntArray(ARG_PREMIUM, premiumIds)
                    putIntArray(ARG_ACTIVE, activeIds)
                }
            }
    }
}
