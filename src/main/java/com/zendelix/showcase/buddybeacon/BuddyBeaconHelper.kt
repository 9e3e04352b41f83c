package com.zendelix.showcase.buddybeacon

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.map.MapFragment
import com.zendelix.showcase.modules.BuddyBeaconChatFragment
import com.zendelix.showcase.settings.LaunchCounter
import app.comments.ui.DialogConfig
import app.navigation.OoiNavigation
import app.viewmodel.BuddyViewModel
import tracking.BuddyBeaconStatus
import userpicker.UserPickerFragment

/**
 * The buddy beacon: sending one's position to buddies through a share link, and following the
 * buddies who share theirs. The first use shows the feature's knowledge pages.
 */
object BuddyBeaconHelper {

    const val TAG_SENDING_PAGES = "dialog_bubbybeacon_sending_knowledgepages"
    const val TAG_WATCHING_PAGES = "dialog_bubbybeacon_watching_knowledgepages"
    private const val PAGES_KEY = "buddybeacon_knowledgepages"

    /**
     * Starts sending: to the [buddyIds] given, else through the user's share link, which the server
     * gives and the user sends on.
     */
    @JvmStatic
    fun startSending(fragment: Fragment, buddyIds: List<String>?, skipIntro: Boolean) {
        val context = fragment.context ?: return
        if (openedIntro(fragment, context, skipIntro, TAG_SENDING_PAGES)) return
        if (!buddyIds.isNullOrEmpty()) {
            // the buddies see the beacon at once (they become its followers), no link needed
            ViewModelProvider(fragment)[BuddyViewModel::class.java].addFollowers(buddyIds)
            // the sender listens first; turning sending on then makes it send, once
            BuddyBeaconSender.start(context)
            BuddyBeaconStatus.setEnabled(context, true)
            return
        }
        OAX(context).buddyBeacon().requestShareLink().async { result ->
            val link = result?.data ?: return@async
            BuddyBeaconSender.start(context)
            BuddyBeaconStatus.setEnabled(context, true)
            if (fragment.isAdded) {
                fragment.startActivity(IntentFactory.shareIntent(context, link, context.getString(R.string.buddybeacon_send_my_beacon)))
            }
        }
    }

    /** Shows the buddies whose beacons the user follows. */
    @JvmStatic
    fun startWatching(fragment: Fragment, skipIntro: Boolean) {
        val context = fragment.context ?: return
        if (openedIntro(fragment, context, skipIntro, TAG_WATCHING_PAGES)) return
        (fragment as? BaseFragment)?.navigator?.openFragment(UserPickerFragment.newInstance(null), null)
    }

    /**
     * Opens the intro pages under [tag] while they are due, unless [skipIntro] (the intro's feature
     * button led here, so the intro has been seen); true when it opened them.
     */
    private fun openedIntro(fragment: Fragment, context: Context, skipIntro: Boolean, tag: String): Boolean {
        if (skipIntro) LaunchCounter(context).markShown(PAGES_KEY)
        if (skipIntro || !LaunchCounter(context).shouldShow(PAGES_KEY)) return false
        // at the shared map, which answers the pages' feature button and dismissal (MapFragment.onOpenList, onDismissed)
        val map = fragment.activity?.supportFragmentManager?.fragments?.firstOrNull { it is MapFragment } ?: fragment
        OoiNavigation.openPageWithTag(map, DialogConfig.ContentRightsArgs(OoiNavigation.HelpPage.BUDDYBEACON_VIEW, DialogConfig.Action.OPEN_FEATURE), tag)
        return true
    }

    /** The chat of the buddy, or the buddies list without one. */
    @JvmStatic
    fun openBuddyBeacon(fragment: Fragment?, buddyId: String?) {
        val host = fragment as? BaseFragment ?: return
        if (buddyId != null) {
            host.navigator.openFragment(BuddyBeaconChatFragment.newInstance(host.requireContext(), buddyId), null)
        } else {
            startWatching(host, false)
        }
    }

    /** Sends the user's beacon to the buddies. */
    @JvmStatic
    fun showSendDialog(fragment: Fragment, buddyIds: List<String>) {
        startSending(fragment, buddyIds, false)
    }
}
