/*
 * Shows a booking button on an ooi detail page when the detailed object offers a ticket url
 * action, and reports taps as that action. The view inflates its layout and hides itself on
 * construction; bind then either shows it with a labelled, wired button or hides it again.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.views.StandardButton
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import app.comments.ui.OoiAction
import app.comments.ui.ChallengeActionListener
import details.OoiDetailedView
import formatting.OoiFormatter

class OoiDetailedBookingWebsiteButtonView(
    context: Context, attrs: AttributeSet
) : ConstraintLayout(context, attrs), OoiDetailedView {

    private var bookingButton: StandardButton? = null
    private var listener: ChallengeActionListener? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.ooi_details_module_booking_webseite, this)
        bookingButton = findViewById(R.id.ooi_detailed_booking_webseite_btn)
        // Hidden until bind has checked the object, so an unbound view takes no space.
        visibility = View.GONE
    }

    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        detailed: OoiDetailed
    ) {

        // Only shown when the ooi offers a ticket url
        if (OoiAction.OPEN_TICKET_URL.isAvailableFor(context, detailed)) {

            visibility = View.VISIBLE

            bookingButton?.setText(com.zendelix.navigation.R.string.book)

            // The lambda reads the listener field when tapped, so a listener set after bind still
            // receives the action; with none set, the tap does nothing.
            bookingButton?.setOnClickListener {
                listener?.onVerboseAction(OoiAction.OPEN_TICKET_URL)
            }
        } else {
            visibility = View.GONE
        }
    }

    override fun setActionListener(listener: ChallengeActionListener) {
        this.listener = listener
    }
}
