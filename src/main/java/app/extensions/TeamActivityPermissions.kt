package app.extensions

import android.content.Context
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.TeamActivityParticipant
import com.zendelix.sdk.objects.ooi.snippet.TeamActivitySnippet

/**
 * The signed-in user's relation to a team activity: the organizer is the activity's author, the
 * other relations come from the participant list (each entry: the user id and whether the
 * participation is accepted). The list carries no invitation state, so those answers are false.
 */
object TeamActivityPermissions {

    /** Flag of [getPermissions]: the user takes part. */
    const val PARTICIPANT = 1

    /** Flag of [getPermissions]: the user organizes the activity. */
    const val ORGANIZER = 2

    private fun userId(context: Context): String? = OAX(context).communityX().user().activeSession?.userId

    private fun ownEntry(activity: TeamActivitySnippet, context: Context): TeamActivityParticipant? {
        val userId = userId(context) ?: return null
        return activity.participants?.firstOrNull { it.id == userId }
    }

    @JvmStatic
    fun isOrganizer(activity: TeamActivitySnippet, context: Context): Boolean {
        val userId = userId(context) ?: return false
        return activity.meta?.author?.id == userId
    }

    /** An accepted participant. */
    @JvmStatic
    fun isParticipant(activity: TeamActivitySnippet, context: Context): Boolean =
        ownEntry(activity, context)?.isAccepted == true

    /** Listed, but not accepted yet: the user asked to join. */
    @JvmStatic
    fun hasRequestedJoin(activity: TeamActivitySnippet, context: Context): Boolean =
        ownEntry(activity, context)?.isAccepted == false

    @JvmStatic
    fun isInvited(activity: TeamActivitySnippet, context: Context): Boolean = false

    @JvmStatic
    fun hasRespondedToInvitation(activity: TeamActivitySnippet, context: Context): Boolean = false

    /** Only the organizer adds participants. */
    @JvmStatic
    fun canAddParticipants(activity: TeamActivitySnippet, context: Context): Boolean = isOrganizer(activity, context)

    /** [PARTICIPANT] and [ORGANIZER] as they apply to the signed-in user. */
    @JvmStatic
    fun getPermissions(activity: TeamActivitySnippet, context: Context): Int =
        (if (isParticipant(activity, context)) PARTICIPANT else 0) or (if (isOrganizer(activity, context)) ORGANIZER else 0)
}
