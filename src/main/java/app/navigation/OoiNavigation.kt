package app.navigation

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import app.comments.ui.CommentAnswersFragment
import app.comments.ui.DialogConfig
import app.comments.ui.KnowledgePageSliderDialogFragment
import app.community.login.LoginDialogFragment
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.workmanager.queue.queues.ContentReachReportQueue
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.snippet.BuddyBeaconSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.BaseFragment
import app.list.decor.ChallengeListBuilder
import app.list.decor.SnippetListFragment
import com.zendelix.showcase.modules.BuddyBeaconChatFragment
import com.zendelix.showcase.modules.ContentListFragmentFactory
import com.zendelix.showcase.modules.ContributionEditorFragment
import com.zendelix.showcase.modules.MapSearchFragment
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.sdk.api.filter.FilterQueryX
import gallery.GalleryFragments
import com.zendelix.showcase.modules.MidaLorModuleFragment
import com.zendelix.showcase.modules.OoiDetailFragment
import com.zendelix.showcase.modules.UserProfileFragment
import de.PaywallCarouselDialogFragment
import app.extensions.AddressBuilderKt
import com.zendelix.navigation.R
import dialogs.AlertDialogBuilder

/**
 * Opens the app's screens for a fragment through its host's navigation
 * ([BaseFragment.FragmentActionHandler]).
 */
object OoiNavigation {

    /** The help and knowledge pages that the app explains its features with. */
    enum class HelpPage {
        AUDIOGUIDE,
        BUDDYBEACON_VIEW,
        CHALLENGES,
        CHALLENGES_DISQUALIFIED_TRACKS,
        CONTENT_IMAGE_RIGHTS,
        COORDINATES,
        CREATE_LIST,
        EXPLORERS_CHOICE,
        FLIGHT_3D,
        FLIGHT_3D_VIDEOS,
        MANUAL,
        MY_MAP,
        NAVIGATION_TUTORIAL_PAGE_3,
        PLANS,
        ROUTE_PLANNER,
        ROUTING_OPTIONS,
        SAVE_OFFLINE,
        SKYLINE,
        SKYLINE_OFFLINE,
        VERIFIED_PARTNER,
        WIZARD_MAPS,
        WIZARD_PAGE2,
        WIZARD_PAGE3,
        WIZARD_PAGE5,
    }

    /** Tells that adding images needs a signed-in user, in a dialog shown under [tag]. */
    @JvmStatic
    fun showPermissionInfo(fragment: Fragment, tag: String?) {
        val dialog = AlertDialogBuilder.builder()
            .message(fragment.getString(R.string.permission_info_login))
            .positiveButton(fragment.getString(R.string.ok))
            .build()
        BaseFragment.showIn(fragment, dialog, tag)
    }

    /** Opens the full list that a list widget of [fragment] shows a part of. */
    @JvmStatic
    fun openList(fragment: BaseFragment, list: AppFragment) {
        fragment.navigator.openFragment(list, null)
    }

    /**
     * Opens the whole list of a list [section] of [fragment] as a list screen titled [title] (else
     * the section's title) offering [views], its rows in snippet list mode [mode].
     */
    @JvmStatic
    fun openRepositoryQueryPage(
        fragment: BaseFragment,
        section: ChallengeListBuilder,
        views: Array<ContentListFragmentFactory.ViewType>,
        mode: Int,
        title: String?,
    ) {
        val list = SnippetListFragment.newBuilderFrom(section.listArguments ?: android.os.Bundle()).setMode(mode)
        fragment.navigator.openFragment(ContentListFragmentFactory.create(title ?: section.title, false, views, list), null)
    }

    /** Opens the whole list that a list section of [fragment] shows the start of, under the section's title. */
    @JvmStatic
    fun openList(fragment: BaseFragment, section: ChallengeListBuilder) {
        val list = SnippetListFragment.newBuilderFrom(section.listArguments ?: android.os.Bundle())
        fragment.navigator.openFragment(ContentListFragmentFactory.create(section.title, list), null)
    }

    private fun navigatorOf(fragment: Fragment): BaseFragment.FragmentActionHandler =
        fragment.requireActivity() as BaseFragment.FragmentActionHandler

    /** Opens the sign-in; after it, with [waitForProfileSync] the profile is synced first, then [successTarget] opens. */
    @JvmStatic
    @JvmOverloads
    fun showLogin(fragment: Fragment, waitForProfileSync: Boolean = false, successTarget: LoginSource? = null) {
        navigatorOf(fragment).showDialog(LoginDialogFragment.newInstance(waitForProfileSync = waitForProfileSync, successTarget = successTarget), LoginDialogFragment::class.java.name)
    }

    /** Opens the user's lists (on the user's page, which asks for a sign-in without one). */
    @JvmStatic
    fun openMyLists(fragment: Fragment) {
        navigatorOf(fragment).navigateToLoginSource(LoginSource.COMMUNITY)
    }

    /** Opens the detail page of a content. */
    @JvmStatic
    fun openSnippetDetail(fragment: Fragment, snippet: OoiSnippet, sharedElements: List<Pair<View, String>>?) {
        // a buddy's beacon opens the buddy's page, as the map's long click does
        val buddyId = ((snippet as? OtherSnippet)?.data as? BuddyBeaconSnippetData)?.buddyBeacon?.message?.buddy?.id
        if (buddyId != null) return navigatorOf(fragment).openFragment(BuddyBeaconChatFragment.newInstance(fragment.requireContext(), buddyId), null)
        navigatorOf(fragment).openFragment(OoiDetailFragment.fromSnippet(snippet), sharedElements)
    }

    /** Reports the click on a promoted content to the content reach, then opens it. */
    @JvmStatic
    fun openSnippetAndTrackAd(fragment: Fragment, snippet: OoiSnippet) {
        RepositoryManager.instance(fragment.requireContext()).contentReach
            ?.track(ContentReachReportQueue.InternalAspect.ADS_CAMPAIGN_CLICK, snippet.type, snippet.id)
        openSnippetDetail(fragment, snippet, null)
    }

    @JvmStatic
    fun showAuthor(fragment: Fragment, author: Author) {
        navigatorOf(fragment).openFragment(UserProfileFragment.newInstance(author), null)
    }

    /** Opens a comment with its answers; [showCreateButton] offers a new answer. */
    @JvmStatic
    fun showCommentAnswers(fragment: Fragment, item: OoiDetailed, showCreateButton: Boolean) {
        navigatorOf(fragment).openFragment(CommentAnswersFragment.newInstance(item.title, item.id, showCreateButton), null)
    }

    /** Opens the editor of a new answer to [item]. */
    @JvmStatic
    fun openCreateAnswer(fragment: Fragment, item: OoiDetailed) {
        navigatorOf(fragment).openFragment(ContributionEditorFragment.newInstance(null, ContributionEditorFragment.Type.ANSWER, AddressBuilderKt.asRelatedOoi(item)), null)
    }

    /** Opens the editor of the user's own comment or task. */
    @JvmStatic
    fun openEditor(fragment: Fragment, item: OoiDetailed) {
        val editor = when (item) {
            is Task -> ContributionEditorFragment.newInstance(item.id, ContributionEditorFragment.Type.TASK, AddressBuilderKt.asRelatedOoi(item))
            is Comment -> {
                val type = ContributionEditorFragment.Type.values().firstOrNull { it.label != null && item.hasLabel(it.label) } ?: ContributionEditorFragment.Type.POST
                ContributionEditorFragment.newInstance(item.id, type, item.getFor() ?: AddressBuilderKt.asRelatedOoi(item))
            }
            else -> return
        }
        navigatorOf(fragment).openFragment(editor, null)
    }

    /** Opens the images of [item] from [position]. */
    @JvmStatic
    fun showImageGallery(fragment: Fragment, item: OoiDetailed, position: Int, images: List<Image>) {
        if (images.isEmpty()) return
        navigatorOf(fragment).openFragment(GalleryFragments.newInstance(images, position), null)
    }

    /**
     * Shares the content's link, which the server makes, through the system's share sheet; without
     * a link from the server it says so.
     */
    @JvmStatic
    fun share(fragment: Fragment, ooi: OoiDetailed, images: List<Image>?) {
        val context = fragment.requireContext()
        OAX(context).communityX().share().link(ooi.id).async { shareable ->
            val url = shareable?.url
            if (url == null) {
                if (fragment.isAdded) Toast.makeText(context, R.string.alert_sharing_no_link, Toast.LENGTH_SHORT).show()
                return@async
            }
            val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, ooi.title)
                .putExtra(Intent.EXTRA_TEXT, url)
            if (fragment.isAdded) fragment.startActivity(Intent.createChooser(send, ooi.title))
        }
    }

    /** Starts a mail that reports the content with [id] as inappropriate. */
    @JvmStatic
    fun reportContent(fragment: Fragment, id: String) {
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_SUBJECT, "Report: $id")
        if (mail.resolveActivity(fragment.requireContext().packageManager) != null) fragment.startActivity(mail)
    }

    /** Shows a help page in the knowledge page dialog. */
    @JvmStatic
    fun openPage(fragment: Fragment, page: DialogConfig.ContentRightsArgs) {
        openPageWithTag(fragment, page, KnowledgePageSliderDialogFragment::class.java.name)
    }

    @JvmStatic
    fun openPageWithTag(fragment: Fragment, page: DialogConfig.ContentRightsArgs, tag: String) {
        // In the fragment's own manager, so that the fragment receives the page's list and dismiss calls.
        BaseFragment.showIn(fragment, KnowledgePageSliderDialogFragment.newInstance(listOf(page)), tag)
    }

    /** Shows the knowledge pages one after the other. */
    @JvmStatic
    fun openKnowledgePages(fragment: Fragment, pages: List<DialogConfig.ContentRightsArgs>) {
        navigatorOf(fragment).showDialog(KnowledgePageSliderDialogFragment.newInstance(pages), null)
    }

    /** The same in the fragment's own manager under the tag, so the fragment hears the pages' buttons. */
    @JvmStatic
    fun openKnowledgePagesWithTag(fragment: Fragment, pages: List<DialogConfig.ContentRightsArgs>, tag: String) {
        BaseFragment.showIn(fragment, KnowledgePageSliderDialogFragment.newInstance(pages), tag)
    }

    /** Opens the route planner. */
    @JvmStatic
    fun openMidaLor(fragment: Fragment) {
        navigatorOf(fragment).openFragment(MidaLorModuleFragment.newInstance(), null)
    }

    /** Offers the paid plans (the paywall); [offerIds] (comma-separated) limits it to those offers. */
    @JvmStatic
    @JvmOverloads
    fun openBecomePro(fragment: Fragment, offerIds: String? = null) {
        navigatorOf(fragment).showDialog(PaywallCarouselDialogFragment.newInstance(offerIds), PaywallCarouselDialogFragment::class.java.name)
    }

    /** The map screen's default help for a user without a paid membership: the paid plans' offers. */
    @JvmStatic
    fun openDefaultHelp(fragment: Fragment) = openBecomePro(fragment)

    /** Shows the route planner: its menu item when the menus hold one, else a new route planner screen. */
    @JvmStatic
    fun ensureRoutePlanner(navigator: BaseFragment.FragmentActionHandler) {
        if (!navigator.navigateToLoginSource(LoginSource.ROUTE_PLANNER)) {
            navigator.openFragment(MidaLorModuleFragment.newInstance(), null)
        }
    }

    /** A map search for the contents that [filter] finds, in the area the map shows ([interaction]; null: the filter's own area). */
    @JvmStatic
    fun createMapListForFilter(interaction: MapBoxFragment.MapInteraction?, filter: FilterQueryX): MapSearchFragment {
        val query = if (interaction != null) filter.newBuilder().boundingBox(interaction.boundingBox).build() else filter
        return MapSearchFragment.newInstanceWithBuilder(null, SnippetListFragment.newBuilder().setFilterQuery(query))
    }
}
