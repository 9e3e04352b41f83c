package app.extensions

import android.content.Context
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.GroupState
import com.zendelix.sdk.objects.ooi.SocialGroupParticipant
import com.zendelix.sdk.objects.ooi.snippet.SocialGroupSnippet

/**
 * The signed-in user's relation to a social group, read from the group's participant list (each
 * entry: the participant's user id and whether the participation is accepted). The list carries no
 * invitation, block or "not interested" state, so those answers are false.
 */
object SocialGroupPermissions {

    private fun userId(context: Context): String? = OAX(context).communityX().user().activeSession?.userId

    private fun ownEntry(group: SocialGroupSnippet, context: Context): SocialGroupParticipant? {
        val userId = userId(context) ?: return null
        return group.participants.firstOrNull { it.id == userId }
    }

    /** The signed-in user wrote the group (its author). */
    @JvmStatic
    fun isOwner(group: SocialGroupSnippet, context: Context): Boolean =
        userId(context)?.let { it == group.meta?.author?.id } == true

    /** Only the owner edits the group. */
    @JvmStatic
    fun canEdit(group: SocialGroupSnippet, context: Context): Boolean = isOwner(group, context)

    /** A public group's comments are open to all, the others' to their members and owner. */
    @JvmStatic
    fun canSeeComments(group: SocialGroupSnippet, context: Context): Boolean =
        group.groupState == GroupState.PUBLIC || isMember(group, context) || isOwner(group, context)

    /** No invitation state is held, so no answer to one either. */
    @JvmStatic
    fun hasRespondedToInvitation(group: SocialGroupSnippet, context: Context): Boolean = false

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
