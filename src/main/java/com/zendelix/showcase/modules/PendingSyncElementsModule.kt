/*
 * Shows the objects still waiting for community synchronisation and lets the user start a sync.
 * onCreate must set up the lateinit tracking settings and view model before onActivityCreated uses
 * them. onCreateView shows the time of the last complete sync and keeps the sync button hidden.
 * onActivityCreated shows the busy state, drops any child list restored from before, and observes
 * the view model's cleanup result. A true result fills a child SnippetListFragment with the
 * pending ids and shows the button. A false or null result switches to the error state, whose
 * reload action asks the view model to refresh.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncAuthority
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.showcase.trackrecorder.TrackingSettings
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import app.extensions.isFragmentUsable
import formatting.OoiFormatter
import binding.LayoutBinding
import app.list.decor.SnippetListFragment
import app.navigation.OoiNavigation
import text.LocalizedText
import app.viewmodel.SyncCleanupViewModel

class PendingSyncElementsModule : AppFragment(), SnippetListFragment.ItemLongClickListener {
    private var loadingStateView: LoadingStateView? = null
    private lateinit var trackingSettings: TrackingSettings
    private lateinit var viewModel: SyncCleanupViewModel
    private var synchronizeButton: Button? = null
    private fun onSynchronizeClicked(view: View) {
        // Only requests the sync, then leaves the screen without waiting for it to finish.
        RepositoryManager.instance(context).requestCommunitySync()
        navigator.navigateBack()
    }

    private fun onSyncStatusLoaded(status: SyncStatus, isPendingSyncElementFound: Boolean?) {
        // Null is treated like false and leads to the error branch.
        if (isPendingSyncElementFound == true) {
            synchronizeButton?.visibility = View.VISIBLE
            loadingStateView?.state = LoadingStateView.State.IDLE
            val allUnsynchedObjectIds: MutableList<String> = ArrayList()
            // Flattens the id lists of every group into one list; for groups holding [a, b] and
            // [c] the result is [a, b, c].
            for (objectIds in status.unsyncedObjectIds.values) {
                allUnsynchedObjectIds.addAll(objectIds)
            }
            // the track that is currently recorded is not listed
            @Suppress("UNCHECKED_CAST")
            (allUnsynchedObjectIds as MutableCollection<String?>).remove(trackingSettings.activeTrackId())
            // The transaction is skipped when the fragment can no longer be used, so a late result
            // does not commit into a torn-down fragment manager.
            if (isFragmentUsable()) {
                childFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, SnippetListFragment.newBuilder().setSnippetIdList(allUnsynchedObjectIds).build())
                        .commit()
            }
        } else {
            synchronizeButton?.visibility = View.GONE
            loadingStateView?.state = LoadingStateView.State.ERRONEOUS
            // Reload goes through refreshCleanup; a new value on cleanupResult comes back to this
            // method through the observer.
            loadingStateView?.setOnReloadClickListener { onReloadClicked(it) }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadingStateView?.state = LoadingStateView.State.BUSY
        val previousFragment = childFragmentManager.findFragmentById(R.id.fragment_container)
        // A child list restored by the fragment manager is removed so that stale ids are not shown
        // before the new result arrives.
        if (previousFragment != null && isFragmentUsable()) {
            // remove previous attached [SnippetListFragment] if it exists
            childFragmentManager.beginTransaction().remove(previousFragment).commit()
        }
        // load sync status
        val repositoryManager = RepositoryManager.instance(context)
        // The status is read once here, and this same object is passed to every later emission of
        // cleanupResult.
        val communitySyncStatus = repositoryManager.getSyncStatus(SyncAuthority.COMMUNITY)
        viewModel.cleanupResult.observe(lifecycleOwner()) { isPendingSyncElementFound: Boolean? -> onSyncStatusLoaded(communitySyncStatus, isPendingSyncElementFound) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingSettings = TrackingSettings(requireContext())
        viewModel = ViewModelProvider(this).get(SyncCleanupViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutLoader = LayoutBinding.inflate(R.layout.fragment_pending_sync_elements_module, inflater, container)
        val toolbar = layoutLoader.findView<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        val repositoryManager = RepositoryManager.instance(context)
        val communitySyncStatus = repositoryManager.getSyncStatus(SyncAuthority.COMMUNITY)
        val lastUpdateTimeUnix = communitySyncStatus.lastCompleteSyncTimestamp
        // A null timestamp means no complete sync has happened yet, so the "never" text is shown.
        val lastUpdateTime = if (lastUpdateTimeUnix != null) {
            val formatter = OoiFormatter.create(requireContext()).dateFormatter()
            formatter.forTimestamp(lastUpdateTimeUnix).format(17)
        } else {
            getString(R.string.never)
        }
        val textViewLastUpdate = layoutLoader.findView<TextView>(R.id.text_last_updated)
        textViewLastUpdate.text = LocalizedText.create(requireContext(), R.string.sync_last_update)
                .arg(lastUpdateTime).build()
        loadingStateView = layoutLoader.findView(R.id.loading_state)
        // The button stays hidden until onSyncStatusLoaded finds pending elements.
        synchronizeButton = layoutLoader.findView<Button>(R.id.button_synchronize).apply { visibility = View.GONE }
        synchronizeButton?.setOnClickListener { onSynchronizeClicked(it) }
        val fragmentContainer = layoutLoader.findView<View>(R.id.fragment_container)
        setupRootView(fragmentContainer)
        return layoutLoader.root
    }

    private fun onReloadClicked(view: View) {
        viewModel.refreshCleanup()
    }

    override fun onItemLongClicked(fragment: SnippetListFragment, item: OoiSnippet) {
        // A long click opens the snippet through the shared navigation helper.
        OoiNavigation.openSnippetAndTrackAd(fragment, item)
    }

    companion object {
        @JvmStatic
        fun newInstance(): PendingSyncElementsModule {
            val bundle = Bundle()
            bundle.putInt("module_title_id", R.string.sync_title_pending_elements)
            val fragment = PendingSyncElementsModule()
            fragment.arguments = bundle
            return fragment
        }
    }
}
