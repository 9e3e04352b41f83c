/*
 * Builds the offline-mode screen: a switch for the offline-mode setting, a button for starting a
 * new offline map, and two collapsible child lists, one of saved maps and one of saved content.
 * Each user action goes through withMapInteraction and ActionDialogs.confirmWithProAccess, and one
 * of three nested callbacks handles the boolean result. All three test the same inputs:
 * downloadable area, offline area, the destination-app and offline resource flags, and paywall
 * availability. Save progress arrives as local broadcasts while the screen is resumed and drives a
 * single indefinite snackbar. The child lists report show-more and long-click events back through
 * the listener interfaces.
 */
package com.zendelix.showcase.modules

import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import binding.LayoutBinding
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.AnalyticsFacade
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.offline.DownloadState
import com.zendelix.showcase.offline.MapDownloadTask
import com.zendelix.showcase.offline.OfflineModeEvent
import com.zendelix.showcase.offline.SaveOfflineService
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import dialogs.ActionDialogs
import emptystate.EmptyStateBuilder
import app.extensions.isFragmentUsable
import app.list.decor.ChallengeListBuilder
import app.list.decor.SnippetListFragment
import app.navigation.OoiNavigation
import app.offline.DownloadProgressReceiver
import app.offline.OfflineSettings
import paywall.PaywallAvailability
import app.comments.ui.DialogConfig
import text.LocalizedText
import utils.AppSettings
import logging.Logger2
import com.zendelix.navigation.R as NavigationR

/**
 * Offline mode screen with a switch for the offline mode and lists of the offline maps and the offline content.
 */
class OfflineModeFragment : AppFragment(), ChallengeListBuilder.ListActionListener, SnippetListFragment.ItemLongClickListener {
    /**
     * Stays null if the layout has no such view. The nested switch handler also reads it to reset
     * the switch.
     */
    private var offlineSwitch: SwitchMaterial? = null
    /**
     * Starts hidden in onCreateView. ButtonVisibilityCallback later decides whether it is shown.
     */
    private var newOfflineMapButton: Button? = null
    private var containerView: View? = null

    // Offline Settings
    private lateinit var offlineSettings: OfflineSettings
    /**
     * Created once in onCreate. It is registered in onResume and unregistered in onPause, so
     * progress broadcasts only reach it while the screen is resumed.
     */
    private lateinit var broadcastReceiver: BroadcastReceiver
    /**
     * Holds the most recent progress snackbar. It is kept so that repeated progress broadcasts can
     * check isShown, and so that finishing broadcasts or onResume can dismiss it.
     */
    private var snackbar: Snackbar? = null

    /**
     * Shows a snackbar about the save offline progress, with an action to show the details.
     *
     * It is not shown if a message is already shown.
     */
    private fun showSaveProgressSnackbar() {
        // Broadcasts can arrive when no view exists, before onCreateView or after the view is
        // destroyed, so there is nowhere to attach the snackbar.
        val rootView = view ?: return
        // Every progress broadcast calls this method. Without this check, each broadcast would
        // stack a new snackbar.
        if (snackbar?.isShown == true) {
            return
        }

        // LENGTH_INDEFINITE keeps the message up until a success, fail or cancel broadcast, or
        // onResume with no running service, calls dismiss.
        snackbar = Snackbar.make(
            rootView,
            LocalizedText.create(requireContext(), NavigationR.string.map_save_offline_in_progress).build(),
            Snackbar.LENGTH_INDEFINITE
        ).setAction(
            NavigationR.string.details
        ) {
            startActivity(IntentFactory.saveOfflineProgressIntent(requireContext()))
        }
        AppSettings.styleSnackbar(
            snackbar!!,
            NavigationR.color.oa_white,
            NavigationR.color.oa_white
        )
        snackbar?.show()
    }

    override fun onShowMore(fragment: ChallengeListBuilder) {
        // The tag is the one given when the child was added in onCreateView. The content list
        // opens the detail list with type OOI and the maps list with type MAP. Any other tag does
        // nothing.
        when (fragment.tag) {
            OFFLINE_CONTENT_FRAGMENT_TAG -> navigator.openFragment(
                OfflineMapsFragment.newInstance(
                    requireContext(),
                    MapDownloadTask.DownloadType.OOI
                ), null
            )
            OFFLINE_MAPS_FRAGMENT_TAG -> navigator.openFragment(
                OfflineMapsFragment.newInstance(
                    requireContext(),
                    MapDownloadTask.DownloadType.MAP
                ), null
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        offlineSettings = OfflineSettings(requireContext())

        broadcastReceiver = object : DownloadProgressReceiver() {
            override fun onDownloadProgress(downloadState: DownloadState) {
                showSaveProgressSnackbar()
            }

            override fun onDownloadSuccess(downloadState: DownloadState) {
                snackbar?.dismiss()
            }

            override fun onDownloadFail(downloadState: DownloadState) {
                snackbar?.dismiss()
            }

            override fun onDownloadCancel(downloadState: DownloadState) {
                snackbar?.dismiss()
            }
        }

        // The feature impression is tracked only when isRestoredState() is false, so recreating an
        // existing screen does not count it again.
        if (!isRestoredState()) {
            AnalyticsFacade.trackFeatureImpression(AnalyticsFacade.FeatureImpression.OFFLINE_MODE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = LayoutBinding.inflate(R.layout.fragment_offline_mode_module, inflater, container)

        val toolbar = binding.findView<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        // The pro badge is added to the toolbar only when the destination_app__enabled flag is
        // false and a toolbar was found.
        if (!resources.getBoolean(NavigationR.bool.destination_app__enabled) && toolbar != null) {
            val imageView = ImageView(toolbar.context)
            imageView.setImageResource(R.drawable.ic_pro_app_bar_24dp)
            toolbar.addView(imageView)
        }

        offlineSwitch = binding.findView<SwitchMaterial>(R.id.switch_active)
        // The initial state is set before the listener is attached, so loading the saved value
        // does not start the pro-access confirmation.
        offlineSwitch?.isChecked = offlineSettings.isOfflineMode

        offlineSwitch?.setOnCheckedChangeListener(SwitchCheckedListener(this))

        newOfflineMapButton = binding.findView<Button>(R.id.button_new_offline_map)
        newOfflineMapButton?.visibility = View.GONE

        // Runs the same pro-access check as a click, but its callback only sets the button's
        // visibility.
        withMapInteraction {
            ActionDialogs.confirmWithProAccess(
                this@OfflineModeFragment,
                ButtonVisibilityCallback(this@OfflineModeFragment)
            )
        }

        newOfflineMapButton?.setOnClickListener {
            // Here "it" is the MapBoxFragment.MapInteraction supplied by withMapInteraction.
            // MapActionCallback uses it for the offline-area and aerial-imagery checks.
            withMapInteraction {
                ActionDialogs.confirmWithProAccess(
                    this@OfflineModeFragment,
                    MapActionCallback(
                        this@OfflineModeFragment,
                        it
                    )
                )
            }
        }
        // After recreation the child fragment manager already holds the restored lists, so they
        // are added only when the container is empty. This prevents duplicate lists.
        if (isFragmentUsable() && childFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            val mapsConfiguration = SnippetListFragment.newBuilder()
                .clearActionMenus()
                .setSwipeToRefresh(false)
                .setNestedScrolling(false)
                .setUserOoiSource(false, true, 2500)
                .setMaxVisibleItems(3)
                .setEmptyViewConfiguration(
                    EmptyStateBuilder.create()
                        .image(R.drawable.tours_empty)
                        .text(getString(NavigationR.string.message_no_offline_maps_yet))
                        .build()
                )

            val offlineMapsFragment = ChallengeListBuilder.builder()
                .title(getString(NavigationR.string.offline_maps))
                .icon(R.drawable.ic_map)
                .titleVisible(true)
                .dividerVisible(true)
                .collapsible(true).list(mapsConfiguration).build()

            // Differs from the maps configuration only in the swapped boolean flags of
            // setUserOoiSource and in the empty-state text.
            val offlineContentConfiguration = SnippetListFragment.newBuilder()
                .clearActionMenus()
                .setSwipeToRefresh(false)
                .setNestedScrolling(false)
                .setUserOoiSource(true, false, 2500)
                .setMaxVisibleItems(3)
                .setEmptyViewConfiguration(
                    EmptyStateBuilder.create()
                        .image(R.drawable.tours_empty)
                        .text(getString(NavigationR.string.tours_no_content))
                        .build()
                )
            val offlineContentFragment =
                ChallengeListBuilder.builder()
                    .title(getString(NavigationR.string.offline_content))
                    .icon(R.drawable.ic_offline)
                    .titleVisible(true)
                    .dividerVisible(true)
                    .collapsible(true).list(offlineContentConfiguration).build()

            // Both lists go into the same container, and the order of add calls places the maps
            // list first. The tags are what onShowMore matches on.
            childFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, offlineMapsFragment, OFFLINE_MAPS_FRAGMENT_TAG)
                .add(R.id.fragment_container, offlineContentFragment, OFFLINE_CONTENT_FRAGMENT_TAG)
                .commit()
        }
        containerView = binding.findView(R.id.fragment_container)

        return binding.root
    }

    override fun onPause() {
        super.onPause()

        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(broadcastReceiver)
    }

    // The map under this screen hears "closed" while the screen covers it (it locks and goes
    // fullscreen) and "opened" when the screen leaves it (it unlocks and shows its controls).
    override fun onStart() {
        super.onStart()
        OfflineModeEvent.closed(requireContext())
    }

    override fun onStop() {
        OfflineModeEvent.opened(requireContext())
        super.onStop()
    }

    override fun onResume() {
        super.onResume()

        // This pairs with the unregister in onPause. Broadcasts sent while paused are missed.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(broadcastReceiver, DownloadProgressReceiver.createIntentFilter())

        // The service is started again with the broadcast_progress extra only when it is already
        // running. If it is not running, a snackbar left from before the pause is dismissed,
        // because the finishing broadcast may have been missed while unregistered.
        if (SaveOfflineService.isRunning()) {
            requireContext().startService(
                Intent(
                    requireContext(),
                    SaveOfflineService::class.java
                ).putExtra("broadcast_progress", true)
            )
        } else {
            snackbar?.dismiss()
        }
    }

    override fun onItemLongClicked(fragment: SnippetListFragment, snippet: OoiSnippet) {
        // A long click in either child list opens the snippet, passing the list fragment that
        // reported it.
        OoiNavigation.openSnippetAndTrackAd(fragment, snippet)
    }

    class MapActionCallback(
        private val fragment: OfflineModeFragment,
        private val interaction: MapBoxFragment.MapInteraction
    ) : (Boolean) -> Unit {
        /**
         * The download is blocked only when all three hold: the location is not downloadable, it
         * is not in an offline area, and at least one resource flag is false. For example, false,
         * false, with destination_app true and offline false, is blocked and opens the
         * save-offline help page if the paywall is available.
         */
        override fun invoke(isInDownloadableArea: Boolean) {
            if (!isInDownloadableArea && (!fragment.resources.getBoolean(NavigationR.bool.destination_app__enabled) || !fragment.resources.getBoolean(
                    NavigationR.bool.offline__enabled
                )) && !interaction.isInOfflineArea()
            ) {
                if (PaywallAvailability.isAvailable(fragment.requireContext())) {
                    OoiNavigation.openPage(
                        fragment,
                        DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.SAVE_OFFLINE)
                    )
                } else {
                    Logger2.warn(
                        fragment.javaClass.name,
                        "Users should not have the UI option to download items, please check this!"
                    )
                }
            } else {
                // The aerial check runs only when the download is allowed. Inside an offline area
                // it is skipped. Otherwise, missing aerial imagery shows a toast and returns
                // before dismissSelection and the activity start.
                if (!interaction.hasAerialImagery() && !interaction.isInOfflineArea()) {
                    Toast.makeText(
                        fragment.requireContext(),
                        fragment.requireContext().getString(NavigationR.string.map_download_aerial_not_available),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                fragment.dismissSelection()
                fragment.startActivity(IntentFactory.offlineMapsIntent(fragment.requireContext()))
            }
        }
    }

    class SwitchCheckedListener(private val fragment: OfflineModeFragment) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            fragment.withMapInteraction {
                ActionDialogs.confirmWithProAccess(
                    fragment,
                    CheckedInteractionHandler(fragment, it, isChecked, this)
                )
            }
        }

        private class CheckedInteractionHandler(
            private val fragment: OfflineModeFragment,
            private val interaction: MapBoxFragment.MapInteraction,
            private val isChecked: Boolean,
            private val listener: SwitchCheckedListener
        ) : (Boolean) -> Unit {
            override fun invoke(isInDownloadableArea: Boolean) {
                // Uses the same blocking test as MapActionCallback, with the operands in a
                // different order. Only when the test is not blocked is the new switch state
                // written to the setting.
                if (!isInDownloadableArea && !interaction.isInOfflineArea() &&
                    (!fragment.resources.getBoolean(NavigationR.bool.destination_app__enabled) || !fragment.resources.getBoolean(
                        NavigationR.bool.offline__enabled
                    ))
                ) {
                    if (PaywallAvailability.isAvailable(fragment.requireContext())) {
                        OoiNavigation.openPage(
                            fragment,
                            DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.SAVE_OFFLINE)
                        )
                        // Reset the switch without triggering this listener again
                        fragment.offlineSwitch?.setOnCheckedChangeListener(null)
                        fragment.offlineSwitch?.isChecked = false
                        // Reattaches the SwitchCheckedListener that created this handler, so later
                        // user toggles are confirmed again.
                        fragment.offlineSwitch?.setOnCheckedChangeListener(listener)
                    } else {
                        // In this branch neither the switch nor the offline-mode setting is
                        // changed.
                        Logger2.warn(
                            listener.javaClass.name,
                            "Users should not have the UI option to download items, please check this!"
                        )
                    }
                } else {
                    fragment.offlineSettings.isOfflineMode = isChecked
                }
            }
        }
    }

    class ButtonVisibilityCallback(private val fragment: OfflineModeFragment) : (Boolean) -> Unit {
        override fun invoke(isInDownloadableArea: Boolean) {
            // The button is hidden only when the location is not downloadable, the paywall is
            // unavailable, and a resource flag is false. If the paywall is available the button
            // stays visible, and a click leads to the help page through MapActionCallback.
            fragment.newOfflineMapButton?.visibility =
                if (!isInDownloadableArea && !PaywallAvailability.isAvailable(fragment.requireContext())
                    && (!fragment.resources.getBoolean(NavigationR.bool.destination_app__enabled) || !fragment.resources.getBoolean(
                        NavigationR.bool.offline__enabled
                    ))
                ) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        }
    }

    companion object {
        private const val OFFLINE_CONTENT_FRAGMENT_TAG = "offline_content_fragment"
        private const val OFFLINE_MAPS_FRAGMENT_TAG = "offline_maps_fragment"

        /**
         * Returns a newly created [OfflineModeFragment] object.
         */
        @JvmStatic
        fun newInstance(): OfflineModeFragment {
            val args = Bundle().apply {
                putInt("module_title_id", NavigationR.string.offline_mode)
            }
            // The title resource id is placed in the arguments bundle under the module_title_id
            // key.
            return OfflineModeFragment().apply {
                arguments = args
            }
        }
    }
}
