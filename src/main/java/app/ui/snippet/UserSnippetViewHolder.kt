/*
 * Binds a user profile snippet: region, a homebase line built from region and source name with an
 * optional verified badge, tour and follower counts, title, teaser and follow buttons. handle
 * fills each view and shows or hides it. setMaxLines reads those visibilities to shorten the
 * teaser, so its result depends on handle having run first. Follower counts and button states are
 * delegated to FollowStateBinder, whose button callbacks forward SOCIAL_FOLLOW or SOCIAL_UNFOLLOW
 * to the listener stored by onBoundData.
 */
package app.ui.snippet

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.list.decor.SnippetAction
import app.list.decor.SnippetActionListener
import app.social.ui.FollowStateBinder
import text.LocalizedText
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet
import com.zendelix.showcase.framework.views.StandardButton
import de.alpstein.alpregio.HochschwarzwaldAndroid.R

class UserSnippetViewHolder(contentView: ConstraintLayout) :
    SnippetViewHolder(contentView) {
    val regionView: TextView? = contentView.findViewById(R.id.text_region)
    val homebaseView: TextView? = contentView.findViewById(R.id.text_homebase_and_organization)
    val separatorView: TextView? = contentView.findViewById(R.id.text_separator)
    val regionStatsView: TextView? = contentView.findViewById(R.id.region_and_stats)
    val toursView: TextView? = contentView.findViewById(R.id.text_stats_tours)
    val statsSeparatorView: TextView? = contentView.findViewById(R.id.text_stats_separator)
    val followersView: TextView? = contentView.findViewById(R.id.text_stats_followers)
    val teaserView: TextView? = contentView.findViewById(R.id.text_teaser)
    var titleView: TextView? = contentView.findViewById(R.id.snippet_title)

    var followButton: StandardButton? = contentView.findViewById(R.id.follow_button)
    var followingButton: StandardButton? = contentView.findViewById(R.id.following_button)

    /**
     * Assigned only in onBoundData; while it is null, follow and unfollow taps reach nothing
     * because of the ?. call.
     */
    var listener: SnippetActionListener? = null

    /**
     * User rows never report a community rating, whatever the snippet holds.
     */
    override fun hasCommunityRating(snippet: OoiSnippet): Boolean {
        return false
    }

    override fun setMaxLines(maxLines: Int) {
        // True when either the tours count or the followers count is visible.
        val onlyFollowers = toursView?.visibility == View.VISIBLE || followersView?.visibility == View.VISIBLE
        val regionAvailable = regionView?.visibility == View.VISIBLE

        var maxLinesLocal = maxLines

        // Both branches remove one line. For example, maxLines 3 becomes 2 when a stats view and
        // the region are visible, or when either follow button or the homebase line is visible;
        // otherwise the teaser keeps 3.
        if (onlyFollowers && regionAvailable) {
            maxLinesLocal = maxLines - 1
        } else if (followButton?.visibility == View.VISIBLE
            || followingButton?.visibility == View.VISIBLE || homebaseView?.visibility == View.VISIBLE
        ) {
            maxLinesLocal = maxLines - 1
        }

        teaserView?.maxLines = maxLinesLocal
    }

    override fun handle(userSnippet: UserSnippet) {
        super.handle(userSnippet)

        // Region and/or homebase
        val regionAndHomebase = SpannableStringBuilder("")
        val region = userSnippet.primaryRegion
        if (region?.title != null) {
            regionView?.visibility = View.VISIBLE
            separatorView?.visibility = View.VISIBLE
            regionView?.text = region.title
            // The region leads the combined line; a tour count appended later follows a
            // separator.
            regionAndHomebase.append(region.title)
        } else {
            regionView?.visibility = View.GONE
            separatorView?.visibility = View.GONE
        }

        // Custom homebase or source name
        var homebaseSource = userSnippet.primaryRegion?.title
        val sourceId = userSnippet.meta?.source?.id
        // For any source id other than this literal, a non-blank source name is appended: region
        // "Alps" and source "Club" give "Alps <divider> Club", and with no region the result is
        // just "Club".
        if (sourceId != "1011") {
            val sourceName = userSnippet.meta?.source?.name

            if (!sourceName.isNullOrBlank()) {
                if (!homebaseSource.isNullOrBlank()) {
                    homebaseSource = homebaseSource + " " +
                        context.getString(com.zendelix.navigation.R.string.text_divider_bullet) + " "
                }

                homebaseSource = if (!homebaseSource.isNullOrBlank()) {
                    homebaseSource + userSnippet.meta?.source?.name
                } else {
                    userSnippet.meta?.source?.name
                }
            }
        }

        // The homebase line is hidden when there is neither a region title nor a usable source
        // name.
        if (!homebaseSource.isNullOrBlank()) {
            homebaseView?.visibility = View.VISIBLE
            homebaseView?.text = homebaseSource
            // Set icon to indicate verified accounts
            if (userSnippet.meta?.source?.labels?.contains(Label.VERIFIED) == true) {
                // Ellipsizing is switched off for verified rows and reset to END otherwise, so a
                // reused holder never carries over the previous row's setting.
                homebaseView?.setEllipsize(null)
                // Two trailing spaces are appended and the image span replaces the second one: for
                // "Alps" (length 4) the text is "Alps  " and the span covers index 5 to 6.
                val sb = SpannableStringBuilder("$homebaseSource  ")
                sb.setSpan(
                    ImageSpan(context, R.drawable.ic_verified),  // Span to add
                    homebaseSource.length + 1,  // Start of the span (inclusive)
                    homebaseSource.length + 2,  // End of the span (exclusive)
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE  // Do not extend the span when text add later
                )
                homebaseView?.text = sb
            } else {
                homebaseView?.setEllipsize(TextUtils.TruncateAt.END)
            }
        } else {
            homebaseView?.visibility = View.GONE
        }

        // Stats
        val stats = userSnippet.stats
        // A missing stats object or a count of zero or less hides the tours view and adds nothing
        // to the combined line.
        if (stats == null || stats.publishedToursCount <= 0) {
            toursView?.visibility = View.GONE
        } else {
            toursView?.visibility = View.VISIBLE
            val toursDescription = LocalizedText.fromPlural(
                context,
                com.zendelix.navigation.R.plurals.tour_quantity,
                stats.publishedToursCount
            ).build()
            toursView?.setText(toursDescription)
            // Region "Alps" with 2 tours yields "Alps • " followed by the plural tour text; with
            // no region the tour text stands alone.
            if (regionAndHomebase.isNotEmpty()) regionAndHomebase.append(" \u2022 ")
            regionAndHomebase.append(toursDescription)
        }

        regionStatsView?.setText(regionAndHomebase)

        // Followers
        FollowStateBinder.bindFollowCounts(
            context,
            userSnippet,
            followersView = followersView,
            hideIfZero = true
        )

        // This must run after both tours and followers are bound, since it reads their visibility;
        // the separator shows only between two visible counts.
        statsSeparatorView?.visibility =
            if (toursView?.visibility == View.VISIBLE && followersView?.visibility == View.VISIBLE) View.VISIBLE else View.GONE

        titleView?.text = userSnippet.title
        bindTeaser(teaserView, userSnippet.teaserText)

        FollowStateBinder.bindFollowButtons(context, userSnippet, followButton, {
            listener?.onSnippetAction(userSnippet, SnippetAction.SOCIAL_FOLLOW)
        }, followingButton, {
            listener?.onSnippetAction(userSnippet, SnippetAction.SOCIAL_UNFOLLOW)
        })
    }

    override fun onBoundData(data: SnippetActionListener?) {
        super.onBoundData(data)
        // Storing the listener here is what connects the follow button callbacks bound in handle
        // to the outside.
        listener = data
    }
}
