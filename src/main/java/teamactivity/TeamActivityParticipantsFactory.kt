/*
 * Builds a fragment whose arguments carry the activity id, the organizer id and a mode flag. When
 * the view is made, it asks for the users the organizer follows and fills a multi-choice list with
 * them. Their ids are kept in the same order as the rows. The invite button sends the checked ids
 * under the activity's server id and goes back once sending succeeds.
 */
package teamactivity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.framework.AppFragment

/**
 * Invites people to a team activity: the organizer's followed users to check, and a button that
 * sends the invitations.
 */
object TeamActivityParticipantsFactory {

    private const val ARG_ACTIVITY_ID = "ooi_id"
    private const val ARG_ORGANIZER_ID = "organizer_id"
    private const val ARG_ADD_MODE = "add_mode"

    @JvmStatic
    fun newInstance(activityId: String, organizerId: String?, addMode: Boolean): AppFragment = InviteParticipantsFragment().apply {
        arguments = Bundle().apply {
            putString(ARG_ACTIVITY_ID, activityId)
            putString(ARG_ORGANIZER_ID, organizerId)
            putBoolean(ARG_ADD_MODE, addMode)
        }
    }

    class InviteParticipantsFragment : AppFragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = requireContext()
            val args = requireArguments()
            val activityId = args.getString(ARG_ACTIVITY_ID).orEmpty()
            val list = ListView(context).apply { choiceMode = ListView.CHOICE_MODE_MULTIPLE }
            val invite = Button(context).apply { setText(R.string.team_activity_invite) }
            val oax = OAX(context)
            // Filled in the order of the list's rows. It stays empty until the answer arrives, or
            // for good when there is no organizer, and then the button does nothing.
            val userIds = mutableListOf<String>()
            args.getString(ARG_ORGANIZER_ID)?.let { organizer ->
                oax.contents().related().findOoiSnippets(RelatedQuery.builder().id(organizer).type(RelatedQuery.Type.FOLLOWING).build()).async { users ->
                    if (view == null) return@async
                    // Reached only while the view exists. Ids and titles come from the same list,
                    // and a user without a title is shown by its id.
                    userIds += users.orEmpty().map { it.id }
                    list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_multiple_choice, users.orEmpty().map { it.title ?: it.id })
                }
            }
            invite.setOnClickListener {
                // Row positions match positions in userIds: checking rows 0 and 2 of users a, b
                // and c sends a and c.
                val chosen = userIds.filterIndexed { index, _ -> list.isItemChecked(index) }
                if (chosen.isEmpty()) return@setOnClickListener
                // A mapped local id is replaced by its backend id before sending; an id without a
                // mapping is sent as it is.
                val serverId = RepositoryManager.instance(context).teamActivities.syncEngine.mapLocalIdToBackendId(activityId) ?: activityId
                oax.community().synchronization().inviteToTeamActivity(serverId, chosen).async { sent ->
                    if (sent == true && isAdded) navigator.navigateBack()
                }
            }
            return LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
                addView(invite)
            }
        }
    }
}
