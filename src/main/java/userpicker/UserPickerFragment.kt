/*
 * Lists the buddies of the stored buddy beacons as tappable rows in a scrolling toolbar page. Once
 * the view exists, one receiver is registered for creation, update and deletion broadcasts of
 * buddy beacons, the list is loaded once and a sync is requested. Each broadcast then loads again.
 * Loading is asynchronous, and each result rebuilds the whole list. Destroying the view
 * unregisters the receiver and drops the list, so a result that arrives later is ignored.
 */
package userpicker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.BuddyBeaconRepositoryQuery
import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.modules.BuddyBeaconChatFragment

/** The buddies whose beacons the user follows (loaded again as the repository's beacons change); a tap opens a buddy's positions. */
class UserPickerFragment : AppFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; show returns early while it is null.
     */
    private var listView: LinearLayout? = null
    private val changes = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = load()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        listView = list
        return createToolbarPage(ScrollView(context).apply { addView(list) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val broadcasts = LocalBroadcastManager.getInstance(requireContext())
        // The same receiver is registered under each filter, so the one unregisterReceiver call in
        // onDestroyView removes all three.
        for (filter in listOf(Repository.Broadcast::createCreateIntentFilterFor, Repository.Broadcast::createUpdateIntentFilterFor, Repository.Broadcast::createDeleteIntentFilterFor)) {
            broadcasts.registerReceiver(changes, filter(Repository.Type.BUDDY_BEACON, "*"))
        }
        // Loads what is stored before the sync, so the list fills without waiting for the server.
        load()
        // as a SyncLiveData's start: the buddies the server lists now (such as one just followed) come with the sync's broadcasts
        RepositoryManager.instance(requireContext()).requestSync(Repository.Type.BUDDY_BEACON)
    }

    private fun load() {
        // Read on each load, so every rebuild marks the same buddy.
        val selectedId = arguments?.getString(ARG_SELECTED_ID)
        // Only the first page of results is read; a null page leaves the list as it was.
        RepositoryManager.instance(requireContext()).buddyBeacon
            .loadBuddyBeacons(BuddyBeaconRepositoryQuery.builder().build()).pager(0).next()?.async { beacons ->
                show(beacons.orEmpty(), selectedId)
            }
    }

    private fun show(beacons: List<BuddyBeacon>, selectedId: String?) {
        val list = listView ?: return
        list.removeAllViews()
        // Beacons without a buddy are skipped below, so a list holding only such beacons shows
        // neither rows nor this hint.
        if (beacons.isEmpty()) {
            list.addView(TextView(list.context).apply { setText(R.string.buddybeacon_no_buddies) })
        }
        beacons.forEach { beacon ->
            val buddy = beacon.message?.buddy ?: return@forEach
            list.addView(TextView(list.context).apply {
                text = buddy.title
                isSelected = buddy.id == selectedId
                setOnClickListener { navigator.openFragment(BuddyBeaconChatFragment.newInstance(context, buddy.id), null) }
            })
        }
    }

    override fun onDestroyView() {
        // Unregisters as the view goes, since each onViewCreated registers again.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(changes)
        listView = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_SELECTED_ID = "selected_buddy_id"

        /** [selectedBuddyId] marks that buddy in the list (null: none). */
        @JvmStatic
        fun newInstance(selectedBuddyId: String?): UserPickerFragment =
            UserPickerFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SELECTED_ID, selectedBuddyId)
                    putInt(ARG_TITLE_ID, R.string.buddybeacon_title)
                }
            }
    }
}
