package com.zendelix.sdk.api.sync

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository.Type
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import com.zendelix.sdk.transform
import com.zendelix.sdk.logging.Logger

/**
 * The user's social groups, and the membership calls for any group: join, leave, ask to join,
 * accept or reject an invitation (by the group's id, local or server).
 */
public class SocialGroupsRepository(oa: OAX, syncLogger: Logger) :
    ContentRepository<SocialGroup>(oa, Type.SOCIAL_GROUPS, syncLogger, SocialGroup::class.java) {

    private val community get() = oa.community().synchronization()

    public fun join(id: String): BaseRequest<Boolean> = community.joinSocialGroup(serverId(id))
    public fun leave(id: String): BaseRequest<Boolean> = community.leaveSocialGroup(serverId(id))
    public fun request(id: String): BaseRequest<Boolean> = community.requestAccessToSocialGroup(serverId(id))
    public fun accept(id: String): BaseRequest<Boolean> = community.acceptInvitationToSocialGroup(serverId(id))
    public fun reject(id: String): BaseRequest<Boolean> = community.rejectInvitationToSocialGroup(serverId(id))

    private fun serverId(id: String): String = syncEngine.mapLocalIdToBackendId(id) ?: id
}

/**
 * The user's team activities, and the participation calls for any activity: join, leave, ask to
 * join, accept or reject an invitation; the organizer cancels an own activity (it is deleted).
 */
public class TeamActivitiesRepository(oa: OAX, syncLogger: Logger) :
    ContentRepository<TeamActivity>(oa, Type.TEAM_ACTIVITIES, syncLogger, TeamActivity::class.java) {

    private val community get() = oa.community().synchronization()

    public fun join(id: String): BaseRequest<Boolean> = community.joinTeamActivity(serverId(id)).announce(id)
    public fun leave(id: String): BaseRequest<Boolean> = community.leaveTeamActivity(serverId(id)).announce(id)
    public fun request(id: String): BaseRequest<Boolean> = community.requestToJoinTeamActivity(serverId(id)).announce(id)
    public fun accept(id: String): BaseRequest<Boolean> = community.acceptInvitationToTeamActivity(serverId(id)).announce(id)
    public fun reject(id: String): BaseRequest<Boolean> = community.rejectInvitationToTeamActivity(serverId(id)).announce(id)
    public fun cancel(activity: TeamActivity): BaseRequest<Boolean> = delete(activity).transform { it != null }

    private fun serverId(id: String): String = syncEngine.mapLocalIdToBackendId(id) ?: id

    /** A call that went through is announced as an update of the activity, under the id it was made with. */
    private fun BaseRequest<Boolean>.announce(id: String): BaseRequest<Boolean> = transform { done ->
        if (done) LocalBroadcastManager.getInstance(oa.context).sendBroadcast(Intent(Broadcast.action("UPDATE", type, id)))
        done
    }
}
