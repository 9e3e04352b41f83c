package util

import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon
import com.zendelix.sdk.objects.ooi.snippet.BuddyBeaconSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippetData

/** Snippets for things that are no content objects, so that the map and the lists show them. */
object SnippetConverter {

    /** A buddy's beacon: at its last position, titled with the buddy's name. */
    @JvmStatic
    fun fromBuddyBeacon(buddyBeacon: BuddyBeacon): OtherSnippet =
        OtherSnippet.builder(OtherSnippetData.Type.BUDDY_BEACON)
            .data(BuddyBeaconSnippetData.builder().buddyBeacon(buddyBeacon).build())
            .id("buddy_beacon_" + buddyBeacon.id)
            .type(OoiType.OTHER)
            .point(buddyBeacon.message?.point)
            .title(buddyBeacon.message?.buddy?.title)
            .build()
}
