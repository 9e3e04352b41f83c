/*
 * Shows a tappable website link on an item's detail page when OPEN_WEBSITE is available for that
 * item, and hides itself otherwise. The layout is inflated once at construction. bind fills in and
 * shows the link, and taps are forwarded as OPEN_WEBSITE to the listener set through
 * setActionListener.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.comments.ui.ChallengeActionListener
import app.comments.ui.OoiAction
import app.comments.ui.ProfileImageCollector
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import details.OoiDetailedView
import formatting.OoiFormatter

class OoiDetailedWebsiteView(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs), OoiDetailedView {

    var websiteLink: TextView? = null
    var listener: ChallengeActionListener? = null

    init {
        initView(context)
    }

    fun initView(context: Context) {
        // Inflates the layout into this view and keeps the link TextView. The view starts GONE
        // until bind decides whether to show it.
        inflate(context, R.layout.ooi_details_module_webseite, this)
        websiteLink = findViewById<TextView>(R.id.ooi_detailed_webseite_link)

        visibility = View.GONE
    }

    // OoiDetailedView implementation =======================================================

    override fun setActionListener(listener: ChallengeActionListener) {
        this.listener = listener
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, detailed: OoiDetailed) {
        if (OoiAction.OPEN_WEBSITE.isAvailableFor(context, detailed)) {
            visibility = View.VISIBLE

            websiteLink?.text = ProfileImageCollector.getWebsite(detailed, true)

            // The lambda reads listener at tap time, so a listener set after bind still receives
            // the action. With no listener set, a tap does nothing.
            websiteLink?.setOnClickListener { listener?.onVerboseAction(OoiAction.OPEN_WEBSITE) }
        } else {
            visibility = View.GONE
        }
    }
}
