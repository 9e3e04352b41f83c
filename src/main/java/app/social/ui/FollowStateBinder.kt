/*
 * Shows or hides follow buttons and follower/following counts for user and organization snippets,
 * based on the social repositories reached through RepositoryManager. bindFollowButtons picks
 * which of two buttons to show. bindFollowCounts decides whether counts appear at all, then either
 * loads the local user's own counts asynchronously or corrects the snippet's stored stats with the
 * locally known follow state. setCountText does the shared hide-or-format step, and the follow
 * container is shown only once a count view is visible. A null snippet or any other object type
 * hides every view passed in.
 */
package app.social.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.ProfilePrivacyState
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OrganizationSnippet
import com.zendelix.sdk.objects.ooi.snippet.UserSnippet
import com.zendelix.showcase.framework.views.StandardButton

import text.LocalizedText

object FollowStateBinder {

    /**
     * Runs from the local user's asynchronous followers count, and a null count is shown as 0. It
     * can only reveal the container, never hide it, so the container stays visible if the
     * following callback already revealed it.
     */
    private fun bindFollowers(
        context: Context,
        followersView: TextView?,
        followersClickListener: View.OnClickListener?,
        hideIfZero: Boolean,
        followContainer: View?,
        followContainerParent: ViewGroup?,
        followersCount: Int?
    ) {
        setCountText(
            context, followersView, R.plurals.follower_quantity,
            followersCount ?: 0, followersClickListener, hideIfZero
        )

        if (followersView?.visibility == View.VISIBLE) {
            followContainer?.visibility = View.VISIBLE
            followContainerParent?.visibility = View.VISIBLE
        }
    }

    /**
     * Runs from the local user's following count callback and does the same job as bindFollowers,
     * using the following plural resource.
     */
    private fun bindFollowing(
        context: Context,
        followingView: TextView?,
        followingClickListener: View.OnClickListener?,
        hideIfZero: Boolean,
        followContainer: View?,
        followContainerParent: ViewGroup?,
        followingCount: Int?
    ) {
        setCountText(
            context, followingView, R.plurals.following_quantity,
            followingCount ?: 0, followingClickListener, hideIfZero
        )

        if (followingView?.visibility == View.VISIBLE) {
            followContainer?.visibility = View.VISIBLE
            followContainerParent?.visibility = View.VISIBLE
        }
    }

    /**
     * With hideIfZero set, a count of 0 hides the view. In every other case the view is shown with
     * the localized plural text and the listener, so 0 is still displayed when hideIfZero is
     * false. A null textView turns every step into a no-op.
     */
    fun setCountText(
        context: Context,
        textView: TextView?,
        pluralResId: Int,
        countValue: Int,
        clickListener: View.OnClickListener?,
        hideIfZero: Boolean
    ) {
        if (countValue == 0 && hideIfZero) {
            textView?.visibility = View.GONE
        } else {
            textView?.visibility = View.VISIBLE
            textView?.text = LocalizedText
                .fromPlural(context, pluralResId, countValue)
                .build()
            textView?.setOnClickListener(clickListener)
        }
    }

    /**
     * At most one of the two buttons is shown. This happens only for another user or organization
     * that neither side blocks and whose following is not disabled. In every other case both
     * buttons are hidden.
     */
    fun bindFollowButtons(
        context: Context,
        ooi: OoiSnippet?,
        followButton: StandardButton?,
        followClickListener: View.OnClickListener?,
        followingButton: StandardButton?,
        followingClickListener: View.OnClickListener?
    ) {
        if (ooi != null && (ooi.type == OoiType.ORGANIZATION || ooi.type == OoiType.USER)) {
            val repositoryManager = RepositoryManager.instance(context)
            if (repositoryManager.userProfile.isLocalUser(ooi.id)) {
                // We can't follow the local user
                followButton?.visibility = View.GONE
                followingButton?.visibility = View.GONE
            } else {
                val isBlocker = repositoryManager.socialBlockers.isBlocker(ooi)
                val isBlocking = repositoryManager.socialBlocking.isBlocking(ooi)

                val isFollowingDisabled =
                    ooi is UserSnippet && ooi.hasProfilePrivacyState(ProfilePrivacyState.FOLLOWING_DISABLED)

                if (isBlocker || isBlocking || isFollowingDisabled) {
                    followButton?.visibility = View.GONE
                    followingButton?.visibility = View.GONE
                } else {
                    // Already followed: only the following button is visible and clickable,
                    // carrying the following listener, and the hidden follow button is also made
                    // unclickable.
                    if (repositoryManager.socialFollowing.isFollowing(ooi)) {
                        followButton?.visibility = View.GONE
                        followButton?.isClickable = false
                        followingButton?.visibility = View.VISIBLE
                        followingButton?.text = context.getString(R.string.following)
                        followingButton?.isClickable = true
                        followingButton?.setOnClickListener(followingClickListener)
                    } else {
                        followButton?.visibility = View.VISIBLE
                        followButton?.isClickable = true
                        followingButton?.visibility = View.GONE
                        followingButton?.isClickable = false
                        // When the snippet already follows the logged-in user, the follow button
                        // offers to follow back instead of a plain follow.
                        if (repositoryManager.socialFollowers.isFollower(ooi)) {
                            followButton?.text = context.getString(R.string.follow_back)
                        } else {
                            followButton?.text = context.getString(R.string.follow)
                        }
                        followButton?.setOnClickListener(followClickListener)
                    }
                }
            }
        } else {
            followButton?.visibility = View.GONE
            followingButton?.visibility = View.GONE
        }
    }

    /**
     * Any subset of views may be passed; views left at their null default are skipped by the safe
     * calls.
     */
    fun bindFollowCounts(
        context: Context,
        ooi: OoiSnippet?,
        followContainer: View? = null,
        followContainerParent: ViewGroup? = null,
        followersView: TextView? = null,
        followersClickListener: View.OnClickListener? = null,
        followingView: TextView? = null,
        followingClickListener: View.OnClickListener? = null,
        hideIfZero: Boolean = false
    ) {
        if (ooi != null && (ooi.type == OoiType.ORGANIZATION || ooi.type == OoiType.USER)) {
            // Blocking in either direction, or a user with following disabled, hides the container
            // and both count views.
            val isBlocking = RepositoryManager.instance(context).socialBlocking.isBlocking(ooi)
            val isBlocker = RepositoryManager.instance(context).socialBlockers.isBlocker(ooi)
            val isFollowingDisabled = ooi is UserSnippet &&
                ooi.hasProfilePrivacyState(ProfilePrivacyState.FOLLOWING_DISABLED)
            if (isBlocking || isBlocker || isFollowingDisabled) {
                followContainer?.visibility = View.GONE
                followContainerParent?.visibility = View.GONE
                followersView?.visibility = View.GONE
                followingView?.visibility = View.GONE
            } else {
                // The container starts hidden. It is shown only when a count view ends up visible,
                // either in the async callbacks below or in the check at the end of this branch.
                followContainer?.visibility = View.GONE
                followContainerParent?.visibility = View.GONE

                val repositoryManager = RepositoryManager.instance(context)
                // The local user's own counts come from the followers and following repositories.
                // The two requests complete independently and in either order, and each callback
                // updates only its own view.
                if (repositoryManager.userProfile.isLocalUser(ooi.id)) {
                    repositoryManager.socialFollowers.countRequest.async {
                        bindFollowers(
                            context, followersView, followersClickListener, hideIfZero,
                            followContainer, followContainerParent, it
                        )
                    }

                    repositoryManager.socialFollowing.countRequest.async {
                        bindFollowing(
                            context, followingView, followingClickListener, hideIfZero,
                            followContainer, followContainerParent, it
                        )
                    }
                } else {
                    // Counts start from the snippet's stats; missing stats or counts become 0.
                    var followersCount = (if (ooi is UserSnippet) {
                        ooi.stats?.followersCount
                    } else if (ooi is OrganizationSnippet) {
                        ooi.stats?.followersCount
                    } else {
                        0
                    }) ?: 0

                    var followingCount = (if (ooi is UserSnippet) {
                        ooi.stats?.followingCount
                    } else if (ooi is OrganizationSnippet) {
                        ooi.stats?.followingCount
                    } else {
                        0
                    }) ?: 0

                    val isFollowedByLoggedInUser = if (ooi is UserSnippet) {
                        ooi.followedByLoggedInUser()
                    } else if (ooi is OrganizationSnippet) {
                        ooi.followedByLoggedInUser()
                    } else {
                        false
                    }

                    val isFollowsLoggedInUser = if (ooi is UserSnippet) {
                        ooi.followsLoggedInUser()
                    } else if (ooi is OrganizationSnippet) {
                        ooi.followsLoggedInUser()
                    } else {
                        false
                    }

                    // The snippet's flags describe the state when it was fetched, while the
                    // repositories hold the current local follow state. The counts are shifted by
                    // one where the two differ. For example, if the stats show 10 followers and
                    // the snippet is not yet followed by the logged-in user, but the user now
                    // follows it locally, 11 is shown. If the snippet was followed but is no
                    // longer, 10 drops to 9.
                    if (repositoryManager.socialFollowing.isFollowing(ooi)) {
                        if (!isFollowedByLoggedInUser) {
                            followersCount++
                        }
                        // If the snippet says it follows the logged-in user but the followers
                        // repository does not list it, its following count loses one, so 5 becomes
                        // 4. The same check runs in both branches.
                        if (isFollowsLoggedInUser) {
                            if (!repositoryManager.socialFollowers.isFollower(ooi)) {
                                followingCount--
                            }
                        }
                    } else {
                        if (isFollowedByLoggedInUser) {
                            followersCount--
                        }
                        if (isFollowsLoggedInUser) {
                            if (!repositoryManager.socialFollowers.isFollower(ooi)) {
                                followingCount--
                            }
                        }
                    }

                    setCountText(
                        context = context,
                        textView = followersView,
                        pluralResId = R.plurals.follower_quantity,
                        countValue = followersCount,
                        clickListener = followersClickListener,
                        hideIfZero = hideIfZero
                    )

                    setCountText(
                        context = context,
                        textView = followingView,
                        pluralResId = R.plurals.following_quantity,
                        countValue = followingCount,
                        clickListener = followingClickListener,
                        hideIfZero = hideIfZero
                    )

                    // This check runs after both setCountText calls so it sees their final
                    // visibility. The container shows if either count view is visible. With
                    // hideIfZero and two zero counts, it stays hidden.
                    val followContainerVisibility = if (followersView?.visibility == View.VISIBLE ||
                        followingView?.visibility == View.VISIBLE
                    ) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    followContainer?.visibility = followContainerVisibility
                    followContainerParent?.visibility = followContainerVisibility
                }
            }
        } else {
            followContainer?.visibility = View.GONE
            followContainerParent?.visibility = View.GONE
            followersView?.visibility = View.GONE
            followingView?.visibility = View.GONE
        }
    }
}
