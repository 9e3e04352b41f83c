/*
 * Hosts a SnippetListFragment in a FrameLayout built in code and gives it the participant ids from
 * the arguments. The container's id is generated once and kept in the saved state. After
 * recreation, the child fragment manager then finds the view it restores the list into. The list
 * is added only when no fragment with its tag exists yet.
 */
package participants

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.list.decor.SnippetListFragment
import com.zendelix.sdk.objects.ooi.TeamActivityParticipant
import com.zendelix.showcase.framework.BaseFragment

/**
 * The participants of a team activity as a list of their user profiles, the organizer's first; a
 * tap opens a profile.
 */
class TeamActivityParticipantsFragment : BaseFragment() {

    /**
     * Each new instance gets a fresh id; onCreate replaces it with the saved one when there is
     * saved state.
     */
    private var containerId = View.generateViewId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must happen before onCreateView, which gives the id to the frame.
        savedInstanceState?.let { containerId = it.getInt(STATE_CONTAINER_ID, containerId) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_CONTAINER_ID, containerId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(requireContext()).apply { id = containerId }
        // After recreation the child fragment manager restores the list by itself; without this
        // check a second list would be added.
        if (childFragmentManager.findFragmentByTag(TAG_LIST) == null) {
            val args = requireArguments()
            val authorId = args.getString(ARG_AUTHOR_ID)
            // sortedBy on a Boolean puts false first and keeps the order otherwise, so only the
            // author's id moves to the front: [b, a, c] with author a gives [a, b, c]. With no
            // author id the order stays.
            val ids = args.getStringArrayList(ARG_PARTICIPANT_IDS).orEmpty().sortedBy { it != authorId }
            childFragmentManager.beginTransaction()
                .add(containerId, SnippetListFragment.newBuilder().setSnippetIdList(ids).setNestedScrolling(false).build(), TAG_LIST)
                .commitAllowingStateLoss()
        }
        return root
    }

    companion object {
        private const val TAG_LIST = "participants_list"
        private const val STATE_CONTAINER_ID = "container_id"
        private const val ARG_ACTIVITY_ID = "ooi_id"
        private const val ARG_PARTICIPANT_IDS = "participant_ids"
        private const val ARG_AUTHOR_ID = "author_id"
        private const val ARG_PERMISSIONS = "permissions"

        fun newInstance(activityId: String, participants: List<TeamActivityParticipant>?, authorId: String?, permissionFlags: Int) =
            TeamActivityParticipantsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ACTIVITY_ID, activityId)
                    // A null list gives no ids, and participants without an id are left out.
                    putStringArrayList(ARG_PARTICIPANT_IDS, ArrayList(participants.orEmpty().mapNotNull { it.id }))
                    putString(ARG_AUTHOR_ID, authorId)
                    putInt(ARG_PERMISSIONS, permissionFlags)
                }
            }
    }
}
