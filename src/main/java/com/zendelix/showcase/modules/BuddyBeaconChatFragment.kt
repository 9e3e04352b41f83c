/*
 * Shows one buddy's sent positions as a scrolling list of text rows. The factory puts the buddy id
 * and page title into the arguments. onCreateView builds an empty vertical list inside a toolbar
 * page and keeps it in messagesView, and onViewCreated fetches the location history for that id
 * and fills the list when the result arrives. onDestroyView clears messagesView, so a result that
 * comes back after the view is gone finds null and draws nothing.
 */
package com.zendelix.showcase.modules

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.showcase.framework.AppFragment
import formatting.OoiFormatter
import java.util.Locale

/** The buddy's page: the positions the buddy sent with the beacon, newest last, each with its time, under the buddy's name. */
class BuddyBeaconChatFragment : AppFragment() {

    private var messagesView: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        messagesView = list
        return createToolbarPage(ScrollView(context).apply { addView(list) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a buddy id nothing is fetched and the page stays empty.
        val buddyId = requireArguments().getString(ARG_BUDDY_ID) ?: return
        OAX(requireContext()).buddyBeacon().fetchLocationHistory(listOf(buddyId)).async { result ->
            val list = messagesView ?: return@async
            // The history is requested for this one id, but only entries whose buddy id matches
            // are kept. A null result or null data gives an empty list, which shows the
            // no-messages text.
            val messages = result?.data.orEmpty().filter { it.buddy?.id == buddyId }
            // The list is cleared before filling, so rows don't pile up if this callback runs
            // again.
            list.removeAllViews()
            // The toolbar title becomes the first non-null buddy title among the entries. If no
            // entry has one, the title from the arguments stays.
            messages.firstNotNullOfOrNull { it.buddy?.title }?.let { setToolbarTitle(it) }
            if (messages.isEmpty()) {
                list.addView(TextView(list.context).apply { setText(R.string.buddybeacon_no_messages) })
            }
            messages.forEach { message ->
                val point = message.point
                list.addView(TextView(list.context).apply {
                    // Each row holds the formatted time and the coordinates to five decimals, one
                    // per line, for example "47.12345, 8.54321". Locale.US keeps the dot as the
                    // decimal separator. A missing part is left out, so a row with neither part is
                    // empty.
                    text = listOfNotNull(
                        message.messageDateTime?.let { OoiFormatter.create(context).dateFormatter().parse(it).toDisplayString() },
                        point?.let { String.format(Locale.US, "%.5f, %.5f", it.latitude, it.longitude) }
                    ).joinToString("\n")
                })
            }
        }
    }

    override fun onDestroyView() {
        messagesView = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_BUDDY_ID = "buddy_id"

        @JvmStatic
        fun newInstance(context: Context, buddyId: String): BuddyBeaconChatFragment =
            BuddyBeaconChatFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_BUDDY_ID, buddyId)
                    putString(ARG_TITLE, context.getString(R.string.buddybeacon_title))
                }
            }
    }
}
