/*
 * Shows, for the content whose id is in the arguments, a horizontal list of its related contents
 * that pass isTopPartner, inside a frame that stays hidden until some are found. onCreateView
 * builds the frame and asks the SDK for up to 50 related contents. It then adds a
 * SnippetListFragment with the matching ids as a child tagged TAG_LIST. The frame's id is kept in
 * the saved state, so a restored child list finds its container again. When that child already
 * exists, the query is skipped and the frame is just shown.
 */
package details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.extensions.isTopPartner
import app.list.decor.SnippetListFragment
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.showcase.framework.BaseFragment

/**
 * The top partners (contents with the TOP label of their source) among the contents related to a
 * content, as a horizontal list; the section stays hidden when there are none.
 */
class TopPartnerFragment : BaseFragment() {

    /**
     * A view id made at runtime, not a resource id. It must stay the same across recreation,
     * because the child fragment manager puts a restored list back into the view with this id.
     */
    private var containerId = View.generateViewId()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_CONTAINER_ID, containerId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (savedInstanceState != null) containerId = savedInstanceState.getInt(STATE_CONTAINER_ID, containerId)
        val root = FrameLayout(requireContext()).apply {
            id = containerId
            visibility = View.GONE
        }
        val id = requireArguments().getString(ARG_ID) ?: return root
        if (childFragmentManager.findFragmentByTag(TAG_LIST) != null) {
            root.visibility = View.VISIBLE
            return root
        }
        val query = RelatedQuery.builder().id(id).type(RelatedQuery.Type.ALL_CONTENTS).count(MAX_RELATED).build()
        OAX(requireContext()).contents().related().findOoiSnippets(query).async { snippets ->
            val partnerIds = snippets.orEmpty().filter { it.isTopPartner() }.map { it.id }
            // The reply may arrive after the view is gone or the state is saved, when adding a
            // child would fail or be lost. In those cases, or with no partners, the frame stays
            // hidden.
            if (partnerIds.isEmpty() || view == null || childFragmentManager.isStateSaved) return@async
            root.visibility = View.VISIBLE
            childFragmentManager.beginTransaction()
                .add(containerId, SnippetListFragment.newBuilder()
                    .setSnippetIdList(partnerIds)
                    .setOrientation(LinearLayoutManager.HORIZONTAL)
                    .build(), TAG_LIST)
                .commitAllowingStateLoss()
        }
        return root
    }

    companion object {
        private const val TAG_LIST = "top_partner_list"
        private const val STATE_CONTAINER_ID = "top_partner_container_id"
        private const val ARG_ID = "ooi_id"
        private const val ARG_TYPE = "ooi_type"
        private const val MAX_RELATED = 50

        @JvmStatic
        fun newInstance(id: String, type: com.zendelix.sdk.objects.ooi.snippet.OoiType?) = TopPartnerFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ID, id)
                putSerializable(ARG_TYPE, type)
            }
        }
    }
}
