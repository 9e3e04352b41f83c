/*
 * Shows which user group (logon organisation) is active for the user, with its logo and title, and
 * opens the group chooser when tapped. It appears only when the DMS feature flag is on and the
 * user belongs to at least one group; otherwise bind hides it. It also supplies the logo image as
 * a shared element for a screen transition, and setEnabled dims the whole card while it is
 * disabled.
 */
package com.zendelix.showcase.community.mypage.views

import android.content.Context
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import extensions.MembershipChecks
import app.menu.CardSection
import app.menu.CardSectionListener
import app.menu.MenuAction
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.utils.CollectionUtils
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import formatting.OoiFormatter
import images.ImageUrls

class MyPageUserGroupView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
    CardSection,
    ImageUrls.SharedElementProvider {

    private var listener: CardSectionListener? = null

    private var imageUserGroup: ImageView? = null
    private var chooseUserGroupText: TextView? = null
    private var userGroupText: TextView? = null

    init {
        initViews(context, attrs)
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.view_my_page_user_group, this)

        imageUserGroup = findViewById(R.id.image_user_group)
        chooseUserGroupText = findViewById(R.id.text_choose_user_group)
        userGroupText = findViewById(R.id.text_user_group)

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
        // Both the resource flag and a non-empty logonOrgs list are needed; a null user fails the
        // second check and hides the view.
        if (resources.getBoolean(R.bool.dms__enabled) && user?.logonOrgs?.isNotEmpty() == true) {
            isVisible = true

            chooseUserGroupText?.text = resources.getString(R.string.usergroup_change)

            val repositoryManager = RepositoryManager.instance(context)
            // The active group id comes from a stored sync setting and is matched against the
            // user's own organisations, so a stored id that belongs to none of them leads to the
            // "not defined" text.
            val activeLogonOrgId = repositoryManager.get(RepositoryManager.StringSyncSetting.CMS_ACTIVE_LOGON_ORGANIZATION)
            val userGroup = MembershipChecks.findLogonOrganization(user, activeLogonOrgId)

            // The placeholder is set before any logo load, so a logo from an earlier bind is
            // replaced. If the group has no logo id, the placeholder stays.
            imageUserGroup?.setImageResource(R.drawable.ic_image_snippet_fg_48dp)
            if (userGroup != null) {
                userGroupText?.text = userGroup.title

                val image = imageUserGroup
                val logoId = userGroup.logoId
                if (image != null && logoId != null) {
                    glideRequests
                        .load(OAImage.builder(logoId).alpha(true).smallSquare().build())
                        .priority(Priority.LOW)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(image)
                }
            } else {
                userGroupText?.text = resources.getString(R.string.usergroup_not_defined)
            }
            // Taps are ignored while the view is disabled, matching the dimmed look set in
            // setEnabled.
            setOnClickListener { if (isEnabled) listener?.performAction(MenuAction.OPEN_USER_GROUPS) }
        } else {
            isVisible = false
        }
    }

    override fun bindForYou(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        answer: ForYouAnswer?
    ) {
    }

    /**
     * Returns one pair of the logo view and its transition name, or an empty list when the logo
     * has no transition name.
     */
    override fun getSharedElements(vararg extras: Any?): List<Pair<View, String>> {
        return ViewCompat.getTransitionName(imageUserGroup!!)?.let {
            CollectionUtils.wrap(Pair(imageUserGroup!!, it))
        } ?: emptyList()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // A disabled card is drawn at half opacity; enabling it again restores full opacity.
        alpha = if (enabled) 1.0f else 0.5f
    }
}
