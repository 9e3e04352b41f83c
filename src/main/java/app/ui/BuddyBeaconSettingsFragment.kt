/*
 * Wraps a settings child fragment in a screen that has a toolbar. When the view is created it
 * reuses the child already in the container, or adds a new one, then sets up the toolbar and root
 * view. newInstance puts the heading resource id in the arguments.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.zendelix.showcase.framework.AppFragment
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import binding.LayoutBinding

/**
 * A simple view wrapper around the [com.zendelix.showcase.settings.BuddyBeaconSettingsFragment]
 */
internal class BuddyBeaconSettingsFragment : AppFragment() {

    private var settingsFragment: com.zendelix.showcase.settings.BuddyBeaconSettingsFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layoutBinding = LayoutBinding.inflate(R.layout.fragment_edit_user_preference_module, inflater, container)
        setupToolbar(layoutBinding.findView<Toolbar>(R.id.toolbar)!!)

        // The child is looked up by container id so that a child the fragment manager restored is
        // reused, not stacked under a second copy.
        var settingsFragment = childFragmentManager.findFragmentById(R.id.fragment_container)
            as com.zendelix.showcase.settings.BuddyBeaconSettingsFragment?

        if (settingsFragment == null) {
            settingsFragment = com.zendelix.showcase.settings.BuddyBeaconSettingsFragment()
            childFragmentManager.beginTransaction()
                .add(R.id.fragment_container, settingsFragment)
                .commit()
        }

        this.settingsFragment = settingsFragment

        return layoutBinding.root.apply { setupRootView(this) }
    }

    companion object {

        @JvmStatic
        fun newInstance(): BuddyBeaconSettingsFragment {
            val args = Bundle()
            // Only the resource id is stored under this key, not the resolved text.
            args.putInt("module_title_id", com.zendelix.navigation.R.string.buddybeacon_heading)
            return BuddyBeaconSettingsFragment().apply {
                arguments = args
            }
        }
    }
}
