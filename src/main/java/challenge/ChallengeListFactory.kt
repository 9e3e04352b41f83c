package challenge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.list.decor.SnippetListFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.showcase.framework.AppFragment

/** The challenges a user took part in, as a list screen of the platform's challenges related to the user. */
object ChallengeListFactory {

    private const val ARG_USER_ID = "challenge_list_user_id"

    @JvmStatic
    fun newInstance(userId: String?): AppFragment = create(userId, false)

    /** The screen for the user [userId], with the bottom bar when [showsBottomBar]. */
    @JvmStatic
    fun create(userId: String?, showsBottomBar: Boolean): AppFragment = UserChallengesFragment().apply {
        arguments = Bundle().apply {
            putString(ARG_USER_ID, userId)
            putInt(AppFragment.ARG_TITLE_ID, R.string.challenges_completed_title)
            putBoolean(AppFragment.ARG_BOTTOM_BAR_ITEM, showsBottomBar)
        }
    }

    class UserChallengesFragment : AppFragment() {

        private var oax: OAX? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = createToolbarListView()

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val userId = arguments?.getString(ARG_USER_ID) ?: return
            if (childFragmentManager.findFragmentById(R.id.content_list_fragment_container) != null) return
            oax = OAX(requireContext()).also { api ->
                api.community().challenges().findRelatedChallenges(userId).async { challenges ->
                    if (view.isAttachedToWindow && !isStateSaved) {
                        val ids = challenges.orEmpty().mapNotNull { it.id }
                        childFragmentManager.beginTransaction()
                            .add(R.id.content_list_fragment_container, SnippetListFragment.newBuilder().setSnippetIdList(ids).build())
                            .commit()
                    }
                }
            }
        }

        override fun onDestroyView() {
            oax?.cancel()
            oax = null
            super.onDestroyView()
        }
    }
}
