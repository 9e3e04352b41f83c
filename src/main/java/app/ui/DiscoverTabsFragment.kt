/*
 * Switches between a discover page and a community page, using two tabs over one shared container.
 * Both child fragments are added once and are then shown or hidden rather than replaced. Each
 * tab's tag is the same string as its fragment's tag, and showTabContent uses that tag to pick the
 * child to show. The community page is shown only after ActionDialogs.requireLogin reports a
 * logged-in user. The chosen tab index lives in currentTabIndex, where -1 means no choice yet. It
 * is saved with the instance state and restored from that state or from the arguments.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import app.discover.DiscoverCommunityFragment
import app.discover.DiscoverPageFragment
import android.content.pm.PackageManager
import androidx.core.view.children
import app.extensions.isFragmentUsable
import app.navigation.LoginSource
import app.navigation.OoiNavigation
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.zendelix.showcase.AnalyticsFacade
import com.zendelix.showcase.framework.AppFragment
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import utils.ColorFormatter
import util.ResourceLookup
import utils.ViewStyles
import dialogs.ActionDialogs
import binding.LayoutBinding

internal class DiscoverTabsFragment : AppFragment() {
    private var discoverFragment: DiscoverPageFragment? = null
    private var communityFragment: DiscoverCommunityFragment? = null

    private var appBarLayout: AppBarLayout? = null

    private var tabLayout: TabLayout? = null
    private var currentTabIndex: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The impression is tracked only on non-automotive devices.
        if (!requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)) {
            AnalyticsFacade.trackFeatureImpression(AnalyticsFacade.FeatureImpression.DISCOVER)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layoutBinding = LayoutBinding.inflate(R.layout.fragment_discover_page_module, inflater, container)
        appBarLayout = layoutBinding.findView<AppBarLayout>(R.id.app_bar)

        val toolbar: Toolbar = layoutBinding.findView<Toolbar>(R.id.toolbar)!!
        setupToolbar(toolbar)

        val context: Context = requireContext()
        // A zero id means the drawable does not exist. In that case the plain toolbar title is
        // kept; otherwise the title is cleared and the logo is centred instead.
        val imageResId = ResourceLookup.getIdentifier(context, "discover__header_logo", "drawable")
        if (imageResId != 0) {
            toolbar.title = ""
            val imageView: ImageView = ImageView(context)
            imageView.setImageResource(imageResId)
            imageView.adjustViewBounds = true
            val lp = Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
            toolbar.addView(imageView, lp)
        }

        // The child is looked up by tag so that a restored instance is reused. A new one is
        // created only while isFragmentUsable() holds, so the field may stay null.
        var discoverFragment = childFragmentManager.findFragmentByTag("discover_page_fragment") as? DiscoverPageFragment
        if (discoverFragment == null && isFragmentUsable()) {
            discoverFragment = DiscoverPageFragment()
            childFragmentManager.beginTransaction()
                .add(R.id.fragment_container, discoverFragment, "discover_page_fragment")
                .commit()
        }
        this.discoverFragment = discoverFragment

        var communityFragment = childFragmentManager.findFragmentByTag("community_fragment") as? DiscoverCommunityFragment
        if (communityFragment == null && isFragmentUsable()) {
            communityFragment = DiscoverCommunityFragment()
            childFragmentManager.beginTransaction()
                .add(R.id.fragment_container, communityFragment, "community_fragment")
                .commit()
        }
        this.communityFragment = communityFragment

        tabLayout = layoutBinding.findView<TabLayout>(R.id.tab_layout)
        tabLayout?.setTabTextColors(
            ColorFormatter.dimmed(resources.getColor(com.zendelix.navigation.R.color.customer_colors__app_bar_text)),
            resources.getColor(com.zendelix.navigation.R.color.customer_colors__app_bar_text)
        )
        // The tab tag must equal the fragment tag, because showTabContent compares it against
        // "discover_page_fragment".
        tabLayout?.newTab()?.setText(com.zendelix.navigation.R.string.home)?.setTag("discover_page_fragment")
            ?.let { tabLayout?.addTab(it) }
        tabLayout?.newTab()?.setText(com.zendelix.navigation.R.string.community)?.setTag("community_fragment")
            ?.let { tabLayout?.addTab(it) }

        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showTabContent(tab.tag)

                // Remember the selected tab so it can be restored
                currentTabIndex = tabLayout?.selectedTabPosition ?: currentTabIndex
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // no-op
            }

            // Reselecting runs showTabContent again, so the show/hide state is reapplied.
            override fun onTabReselected(tab: TabLayout.Tab) {
                showTabContent(tab.tag)
            }
        })

        // The index is non-null here when the view is rebuilt on a live instance, and the
        // in-memory value then wins. A negative saved value counts as missing, and the arguments
        // are tried next. For example, saved -1 with argument 1 gives 1, and with no arguments it
        // gives -1.
        if (currentTabIndex == null) {
            currentTabIndex = savedInstanceState?.getInt(KEY_CURRENT_TAB_INDEX, -1)?.takeIf { it >= 0 }
                ?: arguments?.getInt(KEY_CURRENT_TAB_INDEX, -1) ?: -1
        }

        ActionDialogs.requireLogin(this@DiscoverTabsFragment) { loggedIn ->
            if (currentTabIndex == -1) {
                // Example: with the flag true and loggedIn true the index becomes 1, the community
                // tab. Any other combination gives 0.
                currentTabIndex = if (resources.getBoolean(com.zendelix.navigation.R.bool.discover__default_to_community_tab) &&
                    loggedIn
                ) 1 else 0
            }

            // Select the restored or default tab
            tabLayout?.getTabAt(currentTabIndex ?: 0)?.select()
        }

        setupRootView(layoutBinding.root)
        return layoutBinding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // -1 is stored when no tab has been chosen, which leads to the default rule on restore.
        outState.putInt(KEY_CURRENT_TAB_INDEX, currentTabIndex ?: -1)
        super.onSaveInstanceState(outState)
    }

    override val isRootScreen: Boolean
        get() = true

    private fun resetAppBarChildElevation() {
        // This runs after every page switch. The same style is applied to each direct child of the
        // app bar.
        appBarLayout?.children?.forEach { child -> ViewStyles.applyStyle(child, 21) }
    }

    /**
     * The discover page is shown for its own tag, and also whenever the community child is
     * missing. Any other tag goes through the login check first.
     */
    private fun showTabContent(tag: Any?) {
        if (!isFragmentUsable()) {
            return
        }

        // Without a discover child nothing can be shown, so the call does nothing.
        val discoverFragment = discoverFragment ?: return
        val communityFragment = communityFragment

        if (tag == "discover_page_fragment" || communityFragment == null) {
            childFragmentManager.beginTransaction()
                .show(discoverFragment)
                .apply {
                    if (communityFragment != null) {
                        hide(communityFragment)
                    }
                }
                .commit()
            resetAppBarChildElevation()

            return
        }

        // The community page is shown only for a logged-in user.
        ActionDialogs.requireLogin(this@DiscoverTabsFragment) { loggedIn ->
            if (loggedIn) {
                childFragmentManager.beginTransaction()
                    .show(communityFragment)
                    .hide(discoverFragment)
                    .commit()
                resetAppBarChildElevation()
            } else {
                // Revert tab layout
                tabLayout?.getTabAt(0)?.select()

                OoiNavigation.showLogin(this@DiscoverTabsFragment,
                    successTarget = LoginSource.DISCOVER_PAGE)
            }
        }
    }

    companion object {
        /**
         * Saved state and arguments share this key.
         */
        private const val KEY_CURRENT_TAB_INDEX = "current_tab_index"
    }
}
