/*
 * Shows the signed-in user's e-mail and id with a sign-out button, and hides itself when bind gets
 * no user. Pressing the button sends MenuAction.SIGN_OUT to the attached listener, if one has been
 * set.
 */
package com.zendelix.showcase.community.mypage.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import app.menu.CardSection
import app.menu.CardSectionListener
import app.menu.MenuAction
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.verbose.User
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import formatting.OoiFormatter

class MyPageUserInfoView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
    CardSection {

    private var listener: CardSectionListener? = null

    /**
     * This must run before the findViewById fields below, since Kotlin runs initialisers in the
     * order written.
     */
    init {
        inflate(context, R.layout.view_my_page_user_info, this)
    }

    private val emailText: TextView? = findViewById(R.id.text_email)
    private val idText: TextView? = findViewById(R.id.text_id)
    private val signOutButton: View? = findViewById(R.id.button_sign_out)

    init {
        isVisible = false
    }

    override fun attachListener(listener: CardSectionListener?) {
        this.listener = listener
    }

    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        user: User?,
        syncStatus: SyncStatus
    ) {
        // Returning early also leaves the texts and click listener from an earlier bind in place,
        // but they stay hidden.
        if (user == null) {
            isVisible = false
            return
        }
        isVisible = true

        // A user with no contact or no e-mail shows an empty line.
        emailText?.text = user.contact?.email ?: ""
        idText?.text = "ID: " + user.id
        signOutButton?.setOnClickListener { listener?.performAction(MenuAction.SIGN_OUT) }
    }

    override fun bindForYou(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        answer: ForYouAnswer?
    ) {
    }
}
