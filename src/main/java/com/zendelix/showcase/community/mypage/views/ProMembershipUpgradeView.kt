/*
 * Shows a banner that invites users without an active membership to upgrade, either to Pro or to
 * Pro+. The view is inflated and hidden in init. Each bind call then decides whether to show it
 * and which image and text to use. The presenter stored by attachListener is used twice: its exact
 * runtime class picks which analytics impression is recorded, and it receives the OPEN_PRO_LANDING
 * action when the view is clicked. If attachListener has not been called before bind, no
 * impression start is tracked and clicks do nothing.
 */
package com.zendelix.showcase.community.mypage.views

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.menu.CardSection
import app.menu.CardSectionListener
import app.menu.MenuAction
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.AnalyticsFacade
import com.zendelix.showcase.modules.CommunityFragment
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import app.extensions.hasActiveMembership
import formatting.OoiFormatter
import com.zendelix.showcase.map.MapFragment
import paywall.PaywallAvailability

/**
 * Upsell view for Pro or Pro+.
 */
class ProMembershipUpgradeView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), CardSection {

    private var proImage: ImageView? = null

    private var advantageView: TextView? = null

    private var upgradeButton: TextView? = null

    /**
     * Host set through attachListener; it is both the receiver of the upgrade action and the key
     * for choosing the analytics impression type.
     */
    private var presenter: CardSectionListener? = null

    init {
        setUpViews(context)
    }

    /**
     * Registered as the click listener of the whole view in bind. It records a click impression
     * for the host type and then asks the host to open the Pro landing page.
     */
    private fun onUpgradeClick(view: View) {
        // Exact class equality, so only instances of MapFragment or CommunityFragment themselves
        // map to an impression type; any other presenter gets only the action.
        if (presenter?.javaClass == MapFragment::class.java) {
            AnalyticsFacade.trackImpression(AnalyticsFacade.ImpressionType.MAP_LAYER_BANNER)
        } else if (presenter?.javaClass == CommunityFragment::class.java) {
            AnalyticsFacade.trackImpression(AnalyticsFacade.ImpressionType.MY_PAGE)
        }
        presenter?.performAction(MenuAction.OPEN_PRO_LANDING)
    }

    private fun setUpViews(context: Context) {
        // Inflating with this as the root attaches the layout's children directly to this
        // ConstraintLayout, which is why findViewById works right after.
        View.inflate(context, R.layout.view_my_page_pro_membership_upgrade, this)

        proImage = findViewById(R.id.pro_image)
        // SRC_ATOP paints white only over the drawable's opaque pixels, so the icon keeps its
        // shape but is drawn in white.
        proImage?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        advantageView = findViewById(R.id.advantage_view)
        upgradeButton = findViewById(R.id.button_upgrade)

        setBackgroundResource(R.drawable.pro_visual)
        // Hidden until bind decides whether the banner applies.
        visibility = View.GONE

        // isForceDarkAllowed exists from API 29 on; turning it off keeps the system from
        // recolouring the branded background in dark mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isForceDarkAllowed = false
        }
    }

    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        user: User?,
        syncStatus: SyncStatus
    ) {
        // Returns before the click listener is attached, so a hidden banner from this branch is
        // also never clickable through this code.
        if (!PaywallAvailability.isAvailable(context) || resources.getBoolean(com.zendelix.navigation.R.bool.dms__enabled)) {
            visibility = View.GONE
            return
        }

        setOnClickListener(::onUpgradeClick)
        // A null membership skips this check and falls through to the Pro upsell below.
        if (user?.membership != null && hasActiveMembership(user.membership)) {
            visibility = View.GONE
        } else {
            // For example, a user whose membership is not active but has isProUser true sees
            // ic_proplus200 with the Pro+ message; false or null gets ic_pro200 and the Pro
            // teaser.
            if (user?.membership?.isProUser == true) { // Pro+ view
                proImage?.setImageDrawable(context.getDrawable(R.drawable.ic_proplus200))
                advantageView?.setText(com.zendelix.navigation.R.string.pro_plus_advantage_message)
                visibility = View.VISIBLE
                upgradeButton?.setText(com.zendelix.navigation.R.string.button_label_moreinfo)
                // Impression start depends on presenter, so it fires only if attachListener ran
                // before this bind.
                if (presenter?.javaClass == MapFragment::class.java) {
                    AnalyticsFacade.trackImpressionStart(AnalyticsFacade.ImpressionType.MAP_LAYER_BANNER)
                } else if (presenter?.javaClass == CommunityFragment::class.java) {
                    AnalyticsFacade.trackImpressionStart(AnalyticsFacade.ImpressionType.MY_PAGE)
                }
            } else { // Pro view
                proImage?.setImageDrawable(context.getDrawable(R.drawable.ic_pro200))
                advantageView?.setText(com.zendelix.navigation.R.string.teaser_pro_title)
                visibility = View.VISIBLE
                upgradeButton?.setText(com.zendelix.navigation.R.string.button_label_moreinfo)
                if (presenter?.javaClass == MapFragment::class.java) {
                    AnalyticsFacade.trackImpressionStart(AnalyticsFacade.ImpressionType.MAP_LAYER_BANNER)
                } else if (presenter?.javaClass == CommunityFragment::class.java) {
                    AnalyticsFacade.trackImpressionStart(AnalyticsFacade.ImpressionType.MY_PAGE)
                }
            }
        }
    }

    override fun bindForYou(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        forYouContent: ForYouAnswer?
    ) {
        // Nothing to bind for answers.
    }

    override fun attachListener(presenter: CardSectionListener?) {
        this.presenter = presenter
    }
}
