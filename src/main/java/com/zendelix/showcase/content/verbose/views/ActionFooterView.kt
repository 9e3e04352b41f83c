package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import app.comments.ui.ChallengeActionListener
import app.comments.ui.OoiAction
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import details.OoiDetailedView
import formatting.OoiFormatter

/**
 * The buttons at the foot of a detail page: bookmarking (showing whether the content is in the
 * bookmarks list), navigation and the way there, each only where the action is available. A tap
 * goes to the page as its action.
 */
class ActionFooterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), OoiDetailedView {

    private var actionListener: ChallengeActionListener? = null

    override fun setActionListener(listener: ChallengeActionListener?) {
        actionListener = listener
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, detailed: OoiDetailed) {
        removeAllViews()
        for (action in FOOTER_ACTIONS) {
            if (!action.isAvailableFor(context, detailed)) continue
            addView(Button(context).apply {
                text = context.getString(labelOf(action, detailed))
                setOnClickListener { actionListener?.onVerboseAction(action) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    /** Whether the content offers any footer action. */
    fun hasButtons(): Boolean = childCount > 0

    private fun labelOf(action: OoiAction, detailed: OoiDetailed): Int = when (action) {
        OoiAction.BOOKMARK -> if (RepositoryManager.instance(context).baskets.isContainedIn(BasketsRepository.BasketId.DEFAULT.localId, detailed.id))
            R.string.footer_bookmarked else R.string.footer_bookmark
        OoiAction.START_NAVIGATION -> R.string.footer_navigate
        else -> R.string.footer_getting_there
    }

    private companion object {
        val FOOTER_ACTIONS = listOf(OoiAction.BOOKMARK, OoiAction.START_NAVIGATION, OoiAction.OPEN_GETTING_THERE_DIALOG)
    }
}
