/*
 * Builds a row of buttons for a user profile, one for each kind of published content the user has,
 * and reports a tap as a UserProfileAction to the listener given to setActionListener. bindHeader
 * hides the whole view if a social block applies in either direction. Otherwise it rebuilds the
 * buttons from the user's stats and selects the first one. Each click handler reads the listener
 * when the tap happens, so a listener set after binding still receives the taps.
 */
package com.zendelix.showcase.community.userprofile.views

import app.userprofile.actions.UserProfileAction
import app.userprofile.actions.UserProfileActionHost
import app.userprofile.actions.UserProfileActionListener
import android.content.Context
import android.util.AttributeSet
import android.view.View
import buttons.ButtonContainer
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.User
import formatting.OoiFormatter

class UserProfileAdditionalButtonsView(context: Context?, attrs: AttributeSet?) :
    ButtonContainer(context, attrs), UserProfileActionHost {

    /**
     * Callback to be invoked when a [UserProfileAction] was selected.
     */
    private var listener: UserProfileActionListener? = null

    override fun bindHeader(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        user: User?,
    ) {
        // A null user counts as neither blocking nor blocked and goes on to the stats checks,
        // where every count defaults to 0, so no button is created.
        val isBlocking = if (user == null) {
            false
        } else {
            RepositoryManager.instance(context).socialBlocking.isBlocking(user)
        }

        val isBlocker = if (user == null) {
            false
        } else {
            RepositoryManager.instance(context).socialBlockers.isBlocker(user)
        }

        // The early return skips removeAllViews, so buttons from an earlier bind stay in place but
        // hidden.
        if (isBlocking || isBlocker) {
            visibility = View.GONE
            return
        }

        // Clearing first lets bindHeader run again without stacking duplicate buttons.
        removeAllViews()

        // A missing stats object or count counts as 0, so only a count above 0 adds a button. The
        // buttons are added in this fixed order, which decides which one becomes index 0; for
        // example, a user with only tours and comments gets Tours at index 0.
        if ((user?.stats?.publishedTracksCount ?: 0) > 0) {
            createButton(R.string.tracks).setOnClickListener { openTracks() }
        }

        if ((user?.stats?.publishedToursCount ?: 0) > 0) {
            createButton(R.string.tours).setOnClickListener { openTours() }
        }

        if ((user?.stats?.publishedListsCount ?: 0) > 0) {
            createButton(R.string.lists).setOnClickListener { openBaskets() }
        }

        if ((user?.stats?.publishedCommentsCount ?: 0) > 0) {
            createButton(R.string.contributions).setOnClickListener { openComments() }
        }

        if ((user?.stats?.publishedConditionsCount ?: 0) > 0) {
            createButton(R.string.currentConditions).setOnClickListener {
                openConditions()
            }
        }

        // When no count is positive, visibility is left as it was, so the view keeps its previous
        // state but has no buttons.
        if (childCount > 0) {
            selectButton(0)
            visibility = View.VISIBLE
        }
    }

    override fun setActionListener(listener: UserProfileActionListener?) {
        this.listener = listener
    }

    private fun openTracks() {
        listener?.onActionSelected(UserProfileAction.OPEN_TRACKS)
    }

    private fun openTours() {
        listener?.onActionSelected(UserProfileAction.OPEN_TOURS)
    }

    private fun openBaskets() {
        listener?.onActionSelected(UserProfileAction.OPEN_BASKETS)
    }

    private fun openComments() {
        listener?.onActionSelected(UserProfileAction.OPEN_COMMENTS)
    }

    private fun openConditions() {
        listener?.onActionSelected(UserProfileAction.OPEN_CONDITIONS)
    }
}
