package com.zendelix.showcase.buddybeacon

import android.net.Uri
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.detail.MapContentLiveData
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX

/**
 * Follows a buddy through the share link the buddy sent (…/bb/<share id>): the platform adds the
 * buddy to the ones the user follows, and the map shows the buddies' beacons.
 */
object BuddyBeaconFollower {

    @JvmStatic
    fun follow(fragment: Fragment, shareLink: String) {
        val segments = Uri.parse(shareLink).pathSegments
        val shareId = segments.indexOf("bb").takeIf { it >= 0 }?.let { segments.getOrNull(it + 1) }
        val context = fragment.context ?: return
        if (shareId.isNullOrBlank()) {
            Toast.makeText(context, R.string.buddybeacon_follow_failed, Toast.LENGTH_LONG).show()
            return
        }
        val application = fragment.requireActivity().application
        // the API reads the share id out of the link itself
        OAX(context).buddyBeacon().followUsingShareLink(shareLink).async { result ->
            val followed = result?.data == true
            if (followed) MapContentLiveData.getInstance(application).setBuddyBeaconEnabled(true)
            Toast.makeText(
                application,
                if (followed) R.string.buddybeacon_follow_started else R.string.buddybeacon_follow_failed,
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}
