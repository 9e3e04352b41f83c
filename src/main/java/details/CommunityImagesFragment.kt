/*
 * Hosts a horizontal snippet list of a content's related community images as a child fragment,
 * inside a FrameLayout built in code. The list fragment is added only once, under TAG_LIST. After
 * recreation, the child fragment manager puts it back into the container whose id is kept in the
 * saved state. refresh finds the same child by its tag to reload it.
 */
package details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.list.decor.SnippetListFragment
import app.nearby.RelatedQueryProvider
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.BaseFragment

/**
 * The images that the community took of a content: a horizontal list of the related community
 * images, hidden while there are none.
 */
class CommunityImagesFragment : BaseFragment() {

    /**
     * This is a generated id for the container. It is restored from the saved state, so that a
     * restored child fragment finds its container again.
     */
    private var containerId = View.generateViewId()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val relatedOoi: RelatedOoi = BundleUtils.getRelatedOoi(args, ARG_RELATED_OOI) ?: throw IllegalArgumentException("Must not be started without relatedOoi argument")
        savedInstanceState?.let { containerId = it.getInt(STATE_CONTAINER_ID, containerId) }
        val root = FrameLayout(requireContext()).apply { id = containerId }
        // This runs only when the child is missing. Once the child exists, adding it again would
        // stack a second list into the container.
        if (childFragmentManager.findFragmentByTag(TAG_LIST) == null) {
            val provider = RelatedQueryProvider(RelatedQuery.builder().id(relatedOoi.id).type(RelatedQuery.Type.COMMUNITY_IMAGES).build())
                .apply { isForceRefresh = args.getBoolean(ARG_FORCE_REFRESH, false) }
            // commitAllowingStateLoss lets the add go through even after the state has been saved,
            // at the cost of losing the add if the state is not saved again.
            childFragmentManager.beginTransaction()
                .add(containerId, SnippetListFragment.newBuilder()
                    .setDataSource(provider)
                    .setOrientation(LinearLayoutManager.HORIZONTAL)
                    .setAutoHideIfEmpty(true)
                    .setClickable(args.getBoolean(ARG_SHOW_CREATE_BUTTON, true), false)
                    .build(), TAG_LIST)
                .commitAllowingStateLoss()
        }
        return root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_CONTAINER_ID, containerId)
    }

    /** Loads the images again. */
    fun refresh() {
        (childFragmentManager.findFragmentByTag(TAG_LIST) as? SnippetListFragment)?.viewModel?.reloadData()
    }

    companion object {
        private const val TAG_LIST = "community_images_list"
        private const val STATE_CONTAINER_ID = "container_id"
        private const val ARG_RELATED_OOI = "relatedOoi"
        private const val ARG_SHOW_CREATE_BUTTON = "show_create_button"
        private const val ARG_FORCE_REFRESH = "force_refresh_on_initial_load"

        /**
         * forceRefreshOnInitialLoad is set as the provider's isForceRefresh. showCreateButton
         * becomes the first argument of setClickable on the list.
         */
        @JvmStatic
        fun newInstance(relatedOoi: RelatedOoi, showCreateButton: Boolean, forceRefreshOnInitialLoad: Boolean) = CommunityImagesFragment().apply {
            arguments = Bundle().apply {
                BundleUtils.put(this, ARG_RELATED_OOI, relatedOoi)
                putBoolean(ARG_SHOW_CREATE_BUTTON, showCreateButton)
                putBoolean(ARG_FORCE_REFRESH, forceRefreshOnInitialLoad)
            }
        }
    }
}
