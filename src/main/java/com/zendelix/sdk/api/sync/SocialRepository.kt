package com.zendelix.sdk.api.sync

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.engine.SyncError
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.objects.IdObject
import com.zendelix.sdk.objects.Identifiable

/**
 * One of the user's social lists (SOCIAL_FOLLOWING, SOCIAL_FOLLOWERS, SOCIAL_BLOCKING,
 * SOCIAL_BLOCKERS): the users and organizations in it. The first sync after a follow or unfollow
 * tells the list's listeners (an update of "*"), since then the server knows of it.
 */
public class SocialRepository(oa: OAX, type: Type, syncLogger: Logger) :
    RelationRepository<IdObject>(oa, type, syncLogger, IdObject::class.java) {

    public fun isFollowing(ooi: Identifiable?): Boolean = contains(ooi)

    public fun isFollower(ooi: Identifiable?): Boolean = contains(ooi)

    public fun isBlocking(ooi: Identifiable?): Boolean = contains(ooi)

    public fun isBlocker(ooi: Identifiable?): Boolean = contains(ooi)

    @Volatile
    private var changedSinceSync = false

    public fun follow(ooi: Identifiable): BaseRequest<Boolean> = add(ooi).also { changedSinceSync = true }

    public fun unfollow(ooi: Identifiable): BaseRequest<Boolean> = remove(ooi).also { changedSinceSync = true }

    override fun syncDidFinish(runId: Int, trigger: SyncTrigger, error: SyncError?) {
        super.syncDidFinish(runId, trigger, error)
        if (error == null && changedSinceSync) {
            changedSinceSync = false
            LocalBroadcastManager.getInstance(oa.context).sendBroadcast(Intent(Broadcast.action("UPDATE", type, "*")))
        }
    }
}
