/*
 * Fills a social group list item with its title, the number of accepted members and one join
 * button whose label and action depend on how the user relates to the group. bindGroup checks the
 * cases in a fixed order: groups disabled, invited, pending request, member, not interested, then
 * the group's public, private or hidden state. The first match decides the button. Clicks go to
 * the listener set by onBoundData, which is read at click time.
 */
package app.ui.snippet

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.extensions.SocialGroupPermissions
import app.list.decor.SnippetAction
import app.list.decor.SnippetActionListener
import com.zendelix.sdk.objects.ooi.GroupState
import com.zendelix.sdk.objects.ooi.snippet.SocialGroupSnippet
import com.zendelix.showcase.framework.views.StandardButton
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import text.LocalizedText

/** Social group related snippets  */
class SocialGroupViewHolder(contentView: ConstraintLayout) : SnippetViewHolder(contentView) {

    private val titleView: TextView = contentView.findViewById(R.id.snippet_title)
    private val joinButton: StandardButton = contentView.findViewById(R.id.join_button)
    private val membersView: TextView = contentView.findViewById(R.id.text_members)

    private var listener: SnippetActionListener? = null

    private fun bindGroup(snippet: SocialGroupSnippet) {

        titleView.text = snippet.title

        // Only accepted participants count, so other entries do not raise the member number; the
        // plural resource picks the wording for that size.
        val acceptedParticipants = snippet.participants.filter {
            it.isAccepted
        }

        membersView.text = LocalizedText.fromPlural(
            context,
            R.plurals.member_quantity,
            acceptedParticipants.size
        ).build()

        // A resource flag switches the whole feature off, which hides the button before any
        // permission check.
        val isGroupsEnabled =
            context.resources.getBoolean(R.bool.social_groups__enabled)
        var buttonLabel: String? = null
        var action: SnippetAction? = null
        // A recycled holder may come with the button disabled by the pending-request branch.
        joinButton.isEnabled = true

        if (!isGroupsEnabled) {
            joinButton.visibility = View.GONE
        } else if (SocialGroupPermissions.isInvited(snippet, context) && !SocialGroupPermissions.isBlocked(snippet, context)) {
            //
            // Accepting an invitation
            //
            joinButton.visibility = View.VISIBLE
            // Invitations are checked first, but a blocked user skips this branch and the
            // pending-request branch and can still match the member or group-state branches.
            buttonLabel = context.getString(R.string.socialGroup_accept)
            action = SnippetAction.SOCIAL_GROUP_ACCEPT
        } else if (SocialGroupPermissions.hasPendingRequest(snippet, context) && !SocialGroupPermissions.isBlocked(snippet, context)) {
            //
            // Already a pending request
            //
            joinButton.visibility = View.VISIBLE
            buttonLabel = context.getString(R.string.socialGroup_participationState_pendingRequest_short)
            // No action is set, so the disabled button shows the pending label and no new click
            // handler is attached.
            joinButton.isEnabled = false
        } else if (SocialGroupPermissions.isMember(snippet, context)) {
            //
            // Has joined the group
            //
            joinButton.visibility = View.VISIBLE
            buttonLabel = context.getString(R.string.socialGroup_quit)
            action = SnippetAction.SOCIAL_GROUP_LEAVE
        } else if (SocialGroupPermissions.isNotInterested(snippet, context)) {
            // Not interested in this group, means nothing to show to the user
            joinButton.visibility = View.GONE
        } else if (snippet.groupState === GroupState.PUBLIC) {
            // Public groups can be joined directly; private groups get a request action instead.
            joinButton.visibility = View.VISIBLE
            buttonLabel = context.getString(R.string.socialGroup_join)
            action = SnippetAction.SOCIAL_GROUP_JOIN
        } else if (snippet.groupState === GroupState.PRIVATE) {
            joinButton.visibility = View.VISIBLE
            buttonLabel = context.getString(R.string.request)
            action = SnippetAction.SOCIAL_GROUP_REQUEST
        } else if (snippet.groupState === GroupState.HIDDEN) {
            // Hidden groups show no button.
            joinButton.visibility = View.GONE
        } else {
            // Any other group state
            joinButton.visibility = View.GONE
        }

        // Branches that hide the button leave its label and click handler unchanged, since the
        // view is gone.
        if (buttonLabel != null) {
            joinButton.text = buttonLabel
        }
        if (action != null) {
            // Copies the var into a val so the click lambda captures a fixed, non-null action.
            val finalAction: SnippetAction = action
            joinButton.setOnClickListener { listener?.onSnippetAction(snippet, finalAction) }
        }
    }

    override fun handle(snippet: SocialGroupSnippet) {
        bindGroup(snippet)
    }

    override fun onBoundData(listener: SnippetActionListener?) {
        this.listener = listener
    }
}
