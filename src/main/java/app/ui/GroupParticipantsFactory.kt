/*
 * Builds a fragment that loads a social group by id and shows its participants as a snippet list
 * in a child fragment. newInstance puts the group id and owner flag into the arguments.
 * onCreateView creates a FrameLayout with a generated id, loads the group asynchronously, and adds
 * the list under that id. The id is saved with the instance state, so after recreation the
 * restored child list finds its container again.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.list.decor.SnippetListFragment
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.SocialGroupSnippet
import com.zendelix.showcase.framework.AppFragment

/** The members of a social group as a list of their profiles. */
object GroupParticipantsFactory {

    private const val ARG_GROUP_ID = "ooi_id"
    private const val ARG_IS_OWNER = "is_owner"
    private const val KEY_CONTAINER_ID = "container_id"

    /** The group [groupId]'s members; [isOwner] tells that the user runs the group. */
    @JvmStatic
    fun newInstance(groupId: String, isOwner: Boolean): AppFragment = GroupParticipantsFragment().apply {
        arguments = Bundle().apply {
            putString(ARG_GROUP_ID, groupId)
            putBoolean(ARG_IS_OWNER, isOwner)
        }
    }

    class GroupParticipantsFragment : AppFragment() {
        /**
         * A new id is generated for each instance. onCreateView replaces it with the saved one, so
         * it matches the id the restored child fragment expects.
         */
        private var containerId = View.generateViewId()

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            outState.putInt(KEY_CONTAINER_ID, containerId)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // The id must be restored before the root gets its id, or the restored list would have
            // no container to go back into.
            savedInstanceState?.let { containerId = it.getInt(KEY_CONTAINER_ID, containerId) }
            val root = FrameLayout(requireContext()).apply { id = containerId }
            // Without a group id, only the empty container is shown.
            val groupId = requireArguments().getString(ARG_GROUP_ID) ?: return root
            // After recreation a restored list already sits in the container, and adding another
            // would stack two lists.
            if (childFragmentManager.findFragmentById(containerId) == null) {
                // If the group did not load, or is not a SocialGroupSnippet, the id list is empty.
                // Participants without an id are dropped.
                OAX(requireContext()).contents().loadOoi(groupId, OoiType.SOCIAL_GROUP).async { group ->
                    val ids = (group as? SocialGroupSnippet)?.participants.orEmpty().mapNotNull { it.id }
                    // The result arrives later. If the view is gone or the state is already saved,
                    // no list is added.
                    if (view == null || childFragmentManager.isStateSaved) return@async
                    childFragmentManager.beginTransaction()
                        .add(containerId, SnippetListFragment.newBuilder().setSnippetIdList(ids).build())
                        .commitAllowingStateLoss()
                }
            }
            return root
        }
    }
}
