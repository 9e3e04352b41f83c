package foryou

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.list.decor.SnippetListFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.showcase.framework.AppFragment

/** The "For you" page: the contents the platform recommends to the signed-in user, as a list. */
class ForYouFragment : AppFragment() {

    private var oax: OAX? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = createToolbarListView()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.content_list_fragment_container) != null) return
        oax = OAX(requireContext()).also { api ->
            api.community().recommendations().findIds(UserRecommendationsQuery.builder().build()).async { response ->
                if (view.isAttachedToWindow && !isStateSaved) {
                    childFragmentManager.beginTransaction()
                        .add(R.id.content_list_fragment_container, SnippetListFragment.newBuilder().setSnippetIdList(response?.ids.orEmpty()).build())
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

    companion object {
        @JvmStatic
        fun newInstance(): ForYouFragment = ForYouFragment().apply {
            arguments = Bundle().apply { putInt(ARG_TITLE_ID, R.string.for_you_title) }
        }
    }
}
