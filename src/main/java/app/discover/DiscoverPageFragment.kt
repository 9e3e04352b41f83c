/*
 * Shows a project page delivered by a view model. onCreate gets the view model and restores the
 * last page hash, onCreateView finds the views and collects the cards, and onActivityCreated
 * observes the page and id-list pair and passes it to showProjectPage. When the page's hash
 * differs from the last one, showProjectPage removes every child fragment and adds a header plus
 * the page content in one transaction, then binds the cards after commit. When the hash matches,
 * only the loading and refresh state is updated. The hash survives instance state, so a recreated
 * fragment showing the same page keeps its restored children.
 */
package app.discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.ContentFragment
import app.cards.CardAction
import app.cards.CardActionListener
import app.cards.DiscoverCard
import app.extensions.ViewHierarchy
import app.extensions.isFragmentUsable
import formatting.OoiFormatter
import app.gallery.ImageGalleryFragment
import binding.LayoutBinding
import app.list.decor.ChallengeListBuilder
import app.list.decor.SnippetListFragment
import app.navigation.OoiNavigation
import app.pagecontent.PageContentInflater
import utils.AppSettings
import dimensions.DimensionUtils
import app.viewmodel.ProjectPageViewModel
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.project.ProjectPage
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.framework.AdMobHelper
import com.zendelix.showcase.framework.views.AdMobView
import com.zendelix.showcase.framework.views.LoadingStateView
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

class DiscoverPageFragment :
        ContentFragment(),
        SnippetListFragment.ItemLongClickListener,
        ChallengeListBuilder.ListActionListener,
        ImageGalleryFragment.Listener,
        CardActionListener {
    private lateinit var viewModel: ProjectPageViewModel
    private lateinit var formatter: OoiFormatter

    private var projectPage: ProjectPage? = null
    /**
     * Holds the hash of the last page shown, or 0 when there was none. showProjectPage compares it
     * to decide whether to rebuild the children, and onSaveInstanceState keeps it across
     * recreation.
     */
    private var lastLoadedPageHash: Int = 0

    private var swipeRefresh: SwipeRefreshLayout? = null
    private var loadingState: LoadingStateView? = null
    private var contentContainer: ViewGroup? = null
    private var adMobView: AdMobView? = null

    /**
     * Filled in onCreateView with the card views found in the main container; bindCardsAndShow
     * binds each of them.
     */
    private var cards: MutableList<DiscoverCard>? = null

    private var mainContainer: LinearLayout? = null

    private fun showProjectPage(page: ProjectPage?, list: List<String>?) {
        if (! isFragmentUsable()) return

        var transaction = childFragmentManager.beginTransaction()

        // For example, a first page with hash 42 against a stored 0 rebuilds, and the same page
        // arriving again does not. A null page always rebuilds and stores 0, so the next non-null
        // page is rebuilt too.
        val reAdd = page == null || page.hashCode() != lastLoadedPageHash
        lastLoadedPageHash = page?.hashCode() ?: 0
        projectPage = page

        if (reAdd) {
            // All children are removed, header and page content alike; the removals take effect
            // only when the transaction commits.
            for (f in childFragmentManager.fragments.toList()) {
                transaction.remove(f)
            }
        }

        if (page != null && reAdd) {
            // The header is chosen in this order: featured snippets, then the id list, then a lone
            // primary image, then several images. At most one header is added, and none when
            // nothing matches; for example, a primary image with three images falls through to the
            // image carousel.
            if (!page.featured.isEmpty()) {
                transaction.add(
                    R.id.discover_content_header_container,
                    ChallengeListBuilder.builder()
                        .list(
                            SnippetListFragment.newBuilder()
                                .setMode(7)
                                .setSnippetIdList(CollectionUtils.asIdList(page.featured))
                                .setItemSnapping(true)
                                .setCarouselItemSnapping(true)
                                .setItemPaddingArray(intArrayOf(0, 0, 0, DimensionUtils.dpToPx(requireContext(), 16f)))
                                .setBackgroundColor2(R.color.oa_gray_background)
                                .setOrientation(LinearLayoutManager.HORIZONTAL)
                        )
                        .build(),
                    "featured"
                )
            } else if (!list.isNullOrEmpty()) {
                transaction.add(
                    R.id.discover_content_header_container,
                    ChallengeListBuilder.builder()
                        .list(
                            SnippetListFragment.newBuilder()
                            .setMode(7)
                            .setSnippetIdList(list)
                            .setItemSnapping(true)
                            .setCarouselItemSnapping(true)
                            .setItemPaddingArray(intArrayOf(0, 0, 0, DimensionUtils.dpToPx(requireContext(), 16f)))
                            .setBackgroundColor2(R.color.oa_gray_background)
                            .setOrientation(LinearLayoutManager.HORIZONTAL)
                        )
                        .build(),
                    "adsCampaign"
                )

            } else if (page.primaryImage != null && page.images.size == 1) {
                // The gallery receives a one-element list holding only the primary image's id.
                transaction.add(
                    R.id.discover_content_header_container,
                    ImageGalleryFragment.newInstance(true, null, null, CollectionUtils.wrap(Image.builder().id(page.primaryImage.id).build())),
                    "primaryImage"
                )
            } else if (page.images.size > 1) {
                transaction.add(
                    R.id.discover_content_header_container,
                    ChallengeListBuilder.builder()
                        .list(
                            SnippetListFragment.newBuilder()
                            .setMode(7)
                            .setImageList(page.images)
                            .setItemSnapping(true)
                            .setItemPaddingArray(intArrayOf(0, 0, 0, DimensionUtils.dpToPx(requireContext(), 16f)))
                            .setBackgroundColor2(R.color.oa_gray_background)
                            .setOrientation(LinearLayoutManager.HORIZONTAL)
                        )
                        .build(),
                    "images"
                )
            }

            // Each basic section is added through PageContentInflater, which returns the
            // transaction used for the next section. The tag prefix is made of the page hash and
            // the section index, for example "42_0_", so tags from different sections do not
            // collide; nothing is added while mainContainer is null.
            for (index in page.basic.withIndex()) {
                mainContainer?.let {
                    transaction = PageContentInflater.addPageContent(
                        requireContext(),
                        index.value.getItems(),
                        page.type,
                        childFragmentManager,
                        transaction,
                        it,
                        "${page.hashCode()}_${index.index}_"
                    )
                }
            }

            // The cards are bound and the content shown only after the commit, once the new
            // children are in place.
            transaction.runOnCommit { bindCardsAndShow(this, page) }
        } else {
            // This branch runs for a null page or an unchanged page: no children are added, and
            // only the visible state is updated.
            transaction.runOnCommit { applyPageState(page, this) }
        }

        // commit schedules the transaction, and the runOnCommit callbacks above run once it has
        // executed.
        transaction.commit()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first value of the pair is the page and the second is the id list used for the ads
        // header.
        viewModel.combined.observe(lifecycleOwner()) { showProjectPage(it.first, it.second) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(ProjectPageViewModel::class.java)
        formatter = OoiFormatter.create(requireContext())
        if (arguments == null) {
            arguments = Bundle()
        }
        // On first creation there is no saved state, so the hash starts at 0 and any first page is
        // rebuilt.
        lastLoadedPageHash = savedInstanceState?.getInt("state_last_loaded_project_page_hash_code", 0) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = LayoutBinding.inflate(R.layout.fragment_discover_page, inflater, container)

        swipeRefresh = binding.findView<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // The pull must travel 180dp before a refresh starts, and the refresh calls
        // viewModel.refresh.
        swipeRefresh?.setDistanceToTriggerSync(DimensionUtils.dpToPx(requireContext(), 180f))
        swipeRefresh?.setOnRefreshListener { viewModel.refresh() }

        loadingState = binding.findView<LoadingStateView>(R.id.loading_state)
        // Reload starts a full load and shows the busy state until the observer delivers a result.
        loadingState?.setOnReloadClickListener {
            viewModel.loadAll()
            loadingState?.state = LoadingStateView.State.BUSY
        }
        // The busy state lasts until applyPageState or bindCardsAndShow sets it to idle or error.
        loadingState?.state = LoadingStateView.State.BUSY

        contentContainer = binding.findView<ViewGroup>(R.id.discover_content_container)
        cards = ArrayList()

        mainContainer = binding.findView<LinearLayout>(R.id.discover_content_main_container)
        mainContainer?.let {
            // Only the left and right padding are replaced, using the app's content side padding;
            // the top and bottom padding from the layout are kept.
            val padding = AppSettings.contentSidePadding(requireActivity())
            it.setPadding(padding, it.paddingTop, padding, it.paddingBottom)
        }
        // Every direct child of the main container that is a card gets bound once the page is loaded
        mainContainer?.let { ViewHierarchy.childViews(it) }?.forEach { view ->
            (view as? DiscoverCard)?.let { cards?.add(it) }
        }

        adMobView = binding.findView<AdMobView>(R.id.ad_view_top)
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved here so that onCreate can restore the hash after recreation.
        outState.putInt("state_last_loaded_project_page_hash_code", lastLoadedPageHash)
        super.onSaveInstanceState(outState)
    }

    override fun onItemLongClicked(fragment: SnippetListFragment, snippet: OoiSnippet) {
        OoiNavigation.openSnippetDetail(fragment, snippet, null)
    }

    override fun onImageClicked(fragment: ImageGalleryFragment, images: List<Image>, image: Image) {
        ImageGalleryFragment.openImage(this, fragment, images, image)
    }

    override fun onShowMore(fragment: ChallengeListBuilder) {
        OoiNavigation.openList(this, fragment)
    }

    override fun onCardAction(action: CardAction) {
        // Card actions are ignored while no page has been shown.
        projectPage?.let { action.perform(this, it) }
    }

    companion object {
        /**
         * Both helpers run as runOnCommit callbacks from showProjectPage.
         */
        private fun applyPageState(page: ProjectPage?, fragment: DiscoverPageFragment) {
            // A null page hides the content and shows the error icon, and the reload button then
            // calls viewModel.loadAll.
            if (page == null) {
                fragment.contentContainer?.visibility = View.GONE
                fragment.loadingState?.state = LoadingStateView.State.ERRONEOUS_ICON
            } else {
                fragment.swipeRefresh?.isRefreshing = false
                fragment.loadingState?.state = LoadingStateView.State.IDLE
                fragment.contentContainer?.visibility = View.VISIBLE
            }
        }

        /**
         * Does what applyPageState does for a non-null page, and also binds every card to the page
         * with the formatter and sets this fragment as its action listener. The ad view is bound
         * inside the loop, so it is bound once per card and not at all when there are no cards.
         */
        private fun bindCardsAndShow(fragment: DiscoverPageFragment, page: ProjectPage) {
            fragment.swipeRefresh?.isRefreshing = false
            fragment.loadingState?.state = LoadingStateView.State.IDLE
            fragment.contentContainer?.visibility = View.VISIBLE
            fragment.cards?.forEach {
                it.bind(fragment.oax(), fragment.formatter, page)
                it.setActionListener(fragment)
                AdMobHelper.bindAdView(fragment, fragment.adMobView)
            }
        }
    }
}
