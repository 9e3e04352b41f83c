/*
 * Builds a scrollable white page in code: a toolbar set up by setupToolbar, then one text row per
 * entry bundle. newInstance packs the title and the entries into the arguments, and createItem
 * writes each entry's keys. open reads those keys back, creates the entry's screen by class name
 * through reflection and hands it to the navigator. All three companion functions must agree on
 * the key names.
 */
package com.zendelix.showcase.framework

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.zendelix.navigation.R
import dimensions.DimensionUtils

/**
 * A screen listing menu entries (argument "items", made by [createItem]); a tap opens the entry's
 * screen with its arguments above this one.
 */
class MenuListFragment : AppFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // One 16dp value pads every row on all sides and also separates its icon from its text.
        val padding = DimensionUtils.dpToPx(context, 16f)
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val toolbar = Toolbar(context).apply { setBackgroundResource(R.color.customer_colors__app_bar) }
        list.addView(toolbar)
        @Suppress("DEPRECATION")
        val items = arguments?.getParcelableArray(ARG_ITEMS).orEmpty().filterIsInstance<Bundle>()
        for (item in items) {
            list.addView(TextView(context).apply {
                text = item.getString(ITEM_NAME)
                setPadding(padding, padding, padding, padding)
                setCompoundDrawablesWithIntrinsicBounds(item.getInt(ITEM_ICON), 0, 0, 0)
                compoundDrawablePadding = padding
                setOnClickListener { open(navigator, item) }
            })
        }
        // The title comes from the ARG_TITLE that newInstance stored. The navigation button
        // depends on the ARG_BOTTOM_BAR_ITEM this screen itself was opened with.
        setupToolbar(toolbar)
        return ScrollView(context).apply {
            setBackgroundResource(android.R.color.white)
            addView(list)
            setupRootView(this)
        }
    }

    companion object {
        private const val ARG_ITEMS = "items"
        private const val ITEM_NAME = "name"
        private const val ITEM_ICON = "icon"
        private const val ITEM_CLASS = "class"
        private const val ITEM_ARGS = "args"
        private const val ITEM_BOTTOM_BAR = "bottom_bar"

        /** An entry: its title, icon (or none), the screen it opens with that screen's arguments, and whether the screen shows the bottom bar. */
        @JvmStatic
        fun createItem(name: String, @DrawableRes icon: Int?, fragment: Class<out Fragment>, args: Bundle?, showsBottomBar: Boolean): Bundle =
            Bundle().apply {
                putString(ITEM_NAME, name)
                // A null icon is stored as 0, which leaves the row without a start drawable.
                putInt(ITEM_ICON, icon ?: 0)
                putString(ITEM_CLASS, fragment.name)
                putBundle(ITEM_ARGS, args)
                putBoolean(ITEM_BOTTOM_BAR, showsBottomBar)
            }

        /** The list of [items] (made by [createItem]) under [title]. */
        @JvmStatic
        fun newInstance(title: String, items: List<Bundle>): MenuListFragment = MenuListFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putParcelableArray(ARG_ITEMS, items.toTypedArray())
            }
        }

        /** Opens the screen of [item] (made by [createItem]) with its arguments. */
        @JvmStatic
        fun open(navigator: BaseFragment.FragmentActionHandler, item: Bundle) {
            // The named class needs a no-argument constructor and must be an AppFragment,
            // otherwise this throws. An entry without a class name fails at the !!.
            val fragment = Class.forName(item.getString(ITEM_CLASS)!!).getDeclaredConstructor().newInstance() as AppFragment
            // The entry's arguments are copied, so adding the bottom bar flag and the title leaves
            // the stored entry unchanged. A title already present in those arguments wins over the
            // entry's name.
            fragment.arguments = Bundle(item.getBundle(ITEM_ARGS) ?: Bundle()).apply {
                putBoolean(ARG_BOTTOM_BAR_ITEM, item.getBoolean(ITEM_BOTTOM_BAR))
                if (!containsKey(ARG_TITLE)) putString(ARG_TITLE, item.getString(ITEM_NAME))
            }
            // The screen opens without shared element transitions.
            navigator.openFragment(fragment, null)
        }
    }
}
