/*
 * A MapSearchFragment subclass that lists the results of MyMapRepositoryQuery and adds two
 * switches to the app bar. The switches toggle the my-map and recent-tracks settings held in
 * MapContentLiveData. create builds the fragment with a list-only configuration. onCreateView adds
 * the switches, sets them from the stored settings and registers the fragment as listener for
 * both. onCheckedChanged stores a change only after confirmWithProAccess allows it; otherwise it
 * may open a rights page and turn both switches off.
 */
package com.zendelix.showcase.map

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import binding.LayoutBinding
import com.google.android.material.appbar.AppBarLayout
import com.zendelix.sdk.api.sync.query.MyMapRepositoryQuery
import com.zendelix.showcase.AnalyticsFacade
import com.zendelix.showcase.modules.ContentListFragmentFactory
import com.zendelix.showcase.modules.MapSearchFragment
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import app.list.decor.SnippetListFragment
import emptystate.EmptyStateBuilder
import app.comments.ui.DialogConfig
import logging.Logger2
import dialogs.ActionDialogs
import app.detail.MapContentLiveData
import app.navigation.OoiNavigation
import paywall.PaywallAvailability

class MyMapFragment : MapSearchFragment(),
    CompoundButton.OnCheckedChangeListener {

    private var switchActive: SwitchCompat? = null
    private var switchRecentTracks: SwitchCompat? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The impression is tracked only when the fragment is newly created, not when it is
        // restored from saved state.
        if (!isRestoredState()) {
            AnalyticsFacade.trackFeatureImpression(AnalyticsFacade.FeatureImpression.MY_MAP)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The superclass builds the main layout first. The switch layout is added only when that
        // view contains an app bar with id app_bar_start.
        val mainView = super.onCreateView(inflater, container, savedInstanceState)

        val switchesLayout = LayoutBinding.inflate(R.layout.my_map_additional_switches, inflater, container)

        mainView?.findViewById<AppBarLayout?>(R.id.app_bar_start)?.let { appBar ->
            appBar.addView(switchesLayout.root)
            // The list starts below the app bar, which the switches make taller.
            appBar.addOnLayoutChangeListener { bar, _, _, _, _, _, _, _, _ ->
                val list = mainView.findViewById<View?>(R.id.fragment_container_list)
                val params = list?.layoutParams as? ViewGroup.MarginLayoutParams
                // The margin is written, and a new layout requested, only when it differs from the
                // bar's height. Without this check, each layout pass would request yet another.
                // Posting moves requestLayout outside the layout pass currently running.
                if (params != null && params.topMargin != bar.height) {
                    params.topMargin = bar.height
                    list.post { list.requestLayout() }
                }
            }
        }

        switchActive = switchesLayout.findView<SwitchCompat>(R.id.switch_active)
        switchActive?.let {
            // Without an activity or application, the switch starts unchecked.
            val myMapEnabled = activity?.let { activity ->
                activity.application?.let { app ->
                    MapContentLiveData.getInstance(app).isMyMapEnabled()
                }
            } ?: false
            it.isChecked = myMapEnabled
        }
        // The listener is set after isChecked, so setting the initial state does not run
        // onCheckedChanged or the access check.
        switchActive?.setOnCheckedChangeListener(this)

        switchRecentTracks = switchesLayout.findView<SwitchCompat>(R.id.switch_recent_tracks)
        switchRecentTracks?.let {
            val enabled = activity?.application?.let { app ->
                MapContentLiveData.getInstance(app).isRecentTracksEnabled()
            } ?: false
            it.isChecked = enabled
        }
        switchRecentTracks?.setOnCheckedChangeListener(this)

        return mainView
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Both switches share this listener. The new state is stored only if confirmWithProAccess
        // permits the action; until then the switch only changes visually.
        ActionDialogs.confirmWithProAccess(this) { canHandleAction ->
            if (canHandleAction) {
                // If the fragment has no activity by the time the confirmation answers, the change
                // is not stored.
                activity?.application?.let { app ->
                    when {
                        // Identity comparison decides which setting the change belongs to, since
                        // both switches share this listener.
                        buttonView === switchActive -> {
                            MapContentLiveData.getInstance(app).setMyMapEnabled(isChecked)
                        }
                        buttonView === switchRecentTracks -> {
                            MapContentLiveData.getInstance(app).setRecentTracksEnabled(isChecked)
                        }
                        else -> {
                            // nop
                        }
                    }
                }
            } else {
                // When the action is refused and no paywall is available, the switches stay as the
                // user set them and only an error is logged.
                if (PaywallAvailability.isAvailable(requireContext())) {
                    // show rights dialog
                    OoiNavigation.openPage(
                        this,
                        DialogConfig.ContentRightsArgs(
                            OoiNavigation.HelpPage.MY_MAP
                        )
                    )

                    // reset the switches without triggering this listener
                    switchActive?.setOnCheckedChangeListener(null)
                    switchActive?.isChecked = false
                    switchActive?.setOnCheckedChangeListener(this)
                    switchRecentTracks?.setOnCheckedChangeListener(null)
                    switchRecentTracks?.isChecked = false
                    switchRecentTracks?.setOnCheckedChangeListener(this)
                } else {
                    Logger2.logError(javaClass.name, "Users should not have the UI option to download items, please check this!")
                }
            }
        }
    }

    companion object {

        @JvmStatic
        fun create(context: Context): MyMapFragment {
            // The list shows MyMapRepositoryQuery results, with select-all and delete menus and an
            // empty-list text for when there are no results.
            val dataSource = MyMapRepositoryQuery.builder().build()

            val builder = SnippetListFragment.newBuilder()
                .setRepositoryQuery(dataSource)
                .setEmptyViewConfiguration(EmptyStateBuilder.create().text(context.getString(com.zendelix.navigation.R.string.empty_list)).build())
                .setActionMenus(R.menu.select_all_menu, R.menu.delete_menu)
            return MyMapFragment().apply {
                // The fragment arguments carry the My Map title and a single LIST view type, so
                // the screen offers only the list view.
                arguments = ContentListFragmentFactory.createArguments(
                    context.getString(com.zendelix.navigation.R.string.myMap),
                    true,
                    0,
                    arrayOf(ContentListFragmentFactory.ViewType.LIST),
                    builder
                )
            }
        }
    }
}
