/*
 * Loads the project's menus once the view exists and fills a vertical list with one text row per
 * menu that ProjectMenuParser accepts. A tap looks up a Listener among the fragment's callbacks
 * and passes it the server menu. The OAX client lives only as long as the view: it is created in
 * onViewCreated and cancelled in onDestroyView, which also clears the rows reference. A result
 * that arrives after that finds no list and does nothing.
 */
package navigation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.navigation.ProjectMenuParser
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.project.menu.Menu
import com.zendelix.showcase.framework.BaseFragment
import dimensions.DimensionUtils

/**
 * The project's menus from the server, listed in the drawer below the app's own menus; a tap hands
 * the menu to the listener (the main screen), which shows its screen.
 */
class RemoteMenuFragment : Fragment() {

    interface Listener {
        fun onRemoteMenuSelected(fragment: RemoteMenuFragment, remoteMenu: Menu)
    }

    private var oax: OAX? = null
    private var rows: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }.also { rows = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The client is kept in a field so that onDestroyView can cancel the load still running; a
        // null result is shown as an empty list.
        oax = OAX(requireContext()).also { api ->
            api.project().loadMenus().async { menus -> showMenus(menus.orEmpty()) }
        }
    }

    override fun onDestroyView() {
        oax?.cancel()
        oax = null
        rows = null
        super.onDestroyView()
    }

    private fun showMenus(menus: List<Menu>) {
        val list = rows ?: return
        val padding = DimensionUtils.dpToPx(list.context, 16f)
        // Each load replaces the rows rather than adding to them.
        list.removeAllViews()
        for (menu in menus) {
            // Menus the parser cannot read get no row. A tap hands over the server's Menu, not the
            // parsed one, whose only use is the row's title.
            val appMenu = ProjectMenuParser.parse(menu) ?: continue
            list.addView(TextView(list.context).apply {
                text = appMenu.title()
                setPadding(padding, padding, padding, padding)
                // The listener is looked up at tap time, so when no callback is found the tap does
                // nothing.
                setOnClickListener { BaseFragment.findCallback(this@RemoteMenuFragment, Listener::class.java)?.onRemoteMenuSelected(this@RemoteMenuFragment, menu) }
            })
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(context: Context): RemoteMenuFragment = RemoteMenuFragment()
    }
}
