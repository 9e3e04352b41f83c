package app.extensions

import android.content.Context
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.SocialGroupParticipant
import com.zendelix.sdk.objects.ooi.snippet.SocialGroupSnippet

/**
 * The signed-in user's relation to a social group, read from the group's participant list (each
 * entry: the participant's user id and whether the participation is accepted). The list carries no
 * invitation, block or "not interested" state, so those answers are false.
 */
object SocialGroupPermissions {

    private fun ownEntry(group: SocialGroupSnippet, context: Context): SocialGroupParticipant? {
        val userId = OAX(context).communityX().user().activeSession?.userId ?: return null
        return group.participants.firstOrNull { it.id == userId }
    }

    /** An accepted participant. */
    @JvmStatic
    fun isMember(group: SocialGroupSnippet, context: Context): Boolean =
        ownEntry(group, context)?.isAccepted == true

    /** Listed, but not accepted yet: the user asked to join. */
    @JvmStatic
    fun hasPendingRequest(group: SocialGroupSnippet, context: Context): Boolean =
        ownEntry(group, context)?.isAccepted == false

    @JvmStatic
    fun isInvited(group: SocialGroupSnippet, context: Context): Boolean = false

    @JvmStatic
    fun isBlocked(group: SocialGroupSnippet, context: Context): Boolean = false

    @JvmStatic
    fun isNotInterested(group: SocialGroupSnippet, context: Context): Boolean = false
}
