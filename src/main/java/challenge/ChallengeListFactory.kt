package challenge

import android.os.Bundle
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.IdListPageFragment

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

    class UserChallengesFragment : IdListPageFragment() {

        override fun loadIds(api: OAX, show: (List<String>) -> Unit) {
            val userId = arguments?.getString(ARG_USER_ID) ?: return
            api.community().challenges().findRelatedChallenges(userId).async { challenges -> show(challenges.orEmpty().mapNotNull { it.id }) }
        }
    }
}
