package foryou

import android.os.Bundle
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.showcase.framework.IdListPageFragment

/** The "For you" page: the contents the platform recommends to the signed-in user, as a list. */
class ForYouFragment : IdListPageFragment() {

    override fun loadIds(api: OAX, show: (List<String>) -> Unit) {
        api.community().recommendations().findIds(UserRecommendationsQuery.builder().build()).async { response -> show(response?.ids.orEmpty()) }
    }

    companion object {
        @JvmStatic
        fun newInstance(): ForYouFragment = ForYouFragment().apply {
            arguments = Bundle().apply { putInt(ARG_TITLE_ID, R.string.for_you_title) }
        }
    }
}
