package com.zendelix.sdk.api.sync

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.objects.IdObject
import com.zendelix.sdk.objects.Identifiable

/**
 * One of the user's social lists (SOCIAL_FOLLOWING, SOCIAL_FOLLOWERS, SOCIAL_BLOCKING,
 * SOCIAL_BLOCKERS): the users and organizations in it.
 */
public class SocialRepository(oa: OAX, type: Type, syncLogger: Logger) :
    RelationRepository<IdObject>(oa, type, syncLogger, IdObject::class.java) {

    public fun isFollowing(ooi: Identifiable?): Boolean = contains(ooi)

    public fun isFollower(ooi: Identifiable?): Boolean = contains(ooi)

    public fun isBlocking(ooi: Identifiable?): Boolean = contains(ooi)

    public fun isBlocker(ooi: Identifiable?): Boolean = contains(ooi)

    public fun follow(ooi: Identifiable): BaseRequest<Boolean> = add(ooi)

    public fun unfollow(ooi: Identifiable): BaseRequest<Boolean> = remove(ooi)
}
