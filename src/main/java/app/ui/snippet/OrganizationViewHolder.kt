/*
 * Binds an organization snippet into a card. It hides the region and category header views, shows
 * a published-tour count when there is one, and lets FollowStateBinder fill the follower count and
 * the follow/following buttons. It also sets the title and teaser. The separator between the two
 * stat texts is decided from their visibilities, so it must come after both the tour count step
 * and the follower binding. Button clicks become SOCIAL_FOLLOW or SOCIAL_UNFOLLOW actions on the
 * listener stored by onBoundData.
 */
package app.ui.snippet

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet
import com.zendelix.showcase.framework.views.StandardButton

import de.alpstein.alpregio.HochschwarzwaldAndroid.R

import app.list.decor.SnippetAction
import app.list.decor.SnippetActionListener

import app.social.ui.FollowStateBinder

import text.LocalizedText

class OrganizationViewHolder(
    contentView: ConstraintLayout
) : SnippetViewHolder(contentView) {

    /**
     * Read when a follow button is clicked, not when bound, so a listener supplied after handle
     * still receives the actions; while it is null, they are dropped.
     */
    private var listener: SnippetActionListener? = null

    private val regionText: TextView? = contentView.rootView.findViewById(R.id.text_region)

    private val categoryText: TextView? = contentView.rootView.findViewById(R.id.text_category)

    private val separatorText: TextView? = contentView.rootView.findViewById(R.id.text_separator)

    private val regionAndStatsText: TextView? = contentView.findViewById(R.id.region_and_stats)

    private val statsToursText: TextView? = contentView.findViewById(R.id.text_stats_tours)

    private val statsSeparatorText: TextView? = contentView.findViewById(R.id.text_stats_separator)

    private val statsFollowersText: TextView? = contentView.findViewById(R.id.text_stats_followers)

    private val teaserText: TextView? = contentView.findViewById(R.id.text_teaser)

    private var titleText: TextView? = contentView.findViewById(R.id.snippet_title)

    private var followButton: StandardButton? = contentView.findViewById(R.id.follow_button)

    private var followingButton: StandardButton? = contentView.findViewById(R.id.following_button)

    override fun handle(organizationSnippet: OrganizationSnippet) {
        super.handle(organizationSnippet)

        categoryText?.visibility = View.GONE
        separatorText?.visibility = View.GONE
        regionText?.visibility = View.GONE

        // Null stats or a count of 0 hide the tour text and clear the combined text. Otherwise
        // both get the same plural string, such as the form for 3.
        if (organizationSnippet.stats != null && organizationSnippet.stats.publishedToursCount > 0) {
            statsToursText?.visibility = View.VISIBLE
            statsToursText?.text = LocalizedText.fromPlural(
                context,
                R.plurals.tour_quantity,
                organizationSnippet.stats.publishedToursCount
            ).build()
            regionAndStatsText?.text = LocalizedText.fromPlural(
                context,
                R.plurals.tour_quantity,
                organizationSnippet.stats.publishedToursCount
            ).build()
        } else {
            statsToursText?.visibility = View.GONE
            regionAndStatsText?.text = null
        }

        // hideIfZero is passed as true, and the separator check below reads whatever visibility
        // this call leaves on the followers view.
        FollowStateBinder.bindFollowCounts(
            context,
            organizationSnippet,
            followersView = statsFollowersText,
            hideIfZero = true
        )

        // Show the separator between number of tours and number of followers only if both are visible
        statsSeparatorText?.visibility =
            if (statsToursText?.visibility == View.VISIBLE && statsFollowersText?.visibility == View.VISIBLE) {
                View.VISIBLE
            } else {
                View.GONE
            }

        titleText?.text = organizationSnippet.title

        // bindTeaser runs only when the teaser view exists.
        teaserText?.let { bindTeaser(it, organizationSnippet.teaserText) }

        // Each lambda receives the clicked view and forwards the matching action for this
        // organization.
        FollowStateBinder.bindFollowButtons(
            context,
            organizationSnippet,
            followButton,
            { onFollowClick(this, organizationSnippet, it) },
            followingButton,
            { onUnfollowClick(this, organizationSnippet, it) }
        )
    }

    override fun onBoundData(listener: SnippetActionListener?) {
        super.onBoundData(listener)

        this.listener = listener
    }

    override fun setMaxLines(maxLines: Int) {
        teaserText?.maxLines = maxLines
    }

    /**
     * Organizations never display a community rating.
     */
    override fun hasCommunityRating(snippet: OoiSnippet): Boolean {
        return false
    }

    // Listeners

    private fun onFollowClick(holder: OrganizationViewHolder, snippet: OrganizationSnippet, v: View) {
        holder.listener?.onSnippetAction(snippet, SnippetAction.SOCIAL_FOLLOW)
    }

    private fun onUnfollowClick(holder: OrganizationViewHolder, snippet: OrganizationSnippet, v: View) {
        holder.listener?.onSnippetAction(snippet, SnippetAction.SOCIAL_UNFOLLOW)
    }

}
