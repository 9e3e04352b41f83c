/*
 * Shows a notice on a user profile when the current user blocks the viewed user, or the viewed
 * user blocks the current user. init inflates the layout, hides the view and makes the whole view
 * clickable. bindHeader reads both blocking relations from RepositoryManager and picks the
 * wording. Clicks are forwarded to the listener given through setActionListener.
 */
package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.User
import formatting.OoiFormatter
import text.LocalizedText
import app.userprofile.actions.UserProfileAction
import app.userprofile.actions.UserProfileActionHost
import app.userprofile.actions.UserProfileActionListener

/**
 * Displays a hint if the current user is being blocked by this user or if the current
 * user is blocking this user.
 */
class BlockedUserView(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs), UserProfileActionHost, View.OnClickListener {

    private lateinit var iconBlocked: ImageView
    private lateinit var titleBlocked: TextView
    private lateinit var textBlocked: TextView
    private var listener: UserProfileActionListener? = null

    init {
        inflateLayout(context)
        setOnClickListener(this)
    }

    override fun bindHeader(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, user: User?) {
        // A null user makes both flags false, which leads to the hidden branch.
        val isBlocked = user != null && RepositoryManager.instance(context).socialBlocking.isBlocking(user)
        val isBlocker = user != null && RepositoryManager.instance(context).socialBlockers.isBlocker(user)
        // Checked first, so if both relations hold, the "you blocked them" title and explanation
        // win.
        if (isBlocked) {
            visibility = View.VISIBLE
            titleBlocked.visibility = View.VISIBLE
            // The display name is substituted into the title; a null name becomes an empty string.
            titleBlocked.text = LocalizedText.create(context, R.string.user_blocked_text).arg(user?.displayName() ?: "").build()
            textBlocked.setText(R.string.user_blocked_explanation)
        } else if (isBlocker) {
            visibility = View.VISIBLE
            // Only the single explanatory text is shown when they block us; the title stays
            // hidden.
            titleBlocked.visibility = View.GONE
            textBlocked.setText(R.string.user_they_blocked_us_text)
        } else {
            visibility = View.GONE
        }
    }

    private fun inflateLayout(context: Context) {
        // The lateinit views are assigned here during init, before any bindHeader call could read
        // them.
        LinearLayout.inflate(context, de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.user_profile_blocked_user_view, this)
        iconBlocked = findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.icon_blocked)
        titleBlocked = findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.title_blocked)
        textBlocked = findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.text_blocked)
        // Hidden until bound, but left visible in the layout editor.
        if (!isInEditMode) {
            visibility = View.GONE
        }
    }

    /**
     * Any tap on the view sends OPEN_SOURCE; with no listener set, nothing happens.
     */
    override fun onClick(v: View) {
        listener?.onActionSelected(UserProfileAction.OPEN_SOURCE)
    }

    override fun setActionListener(listener: UserProfileActionListener?) {
        this.listener = listener
    }
}
