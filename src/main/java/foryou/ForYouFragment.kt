package foryou

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import app.list.decor.SnippetListFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.community.query.UserRecommendationsQuery
import com.zendelix.showcase.framework.AppFragment

/** The "For you" page: the contents the platform recommends to the signed-in user, as a list. */
class ForYouFragment : AppFragment() {

    private var oax: OAX? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val toolbar = Toolbar(context).apply { setBackgroundResource(R.color.customer_colors__app_bar) }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(android.R.color.white)
            addView(toolbar)
            addView(FrameLayout(context).apply { id = R.id.content_list_fragment_container })
        }
        setupToolbar(toolbar)
        setupRootView(root)
        return root
    }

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
