/*
 * Shows two placeholder date fields that do not pick dates themselves; tapping the row or either
 * field sends OPEN_INQUIRE to the listener. bind forwards to bindDetailed, which shows the row
 * only when OPEN_INQUIRE is available and the item is inquireable, and sets the field headings by
 * item type. initViews must run first, as init ensures, so that both field references exist.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.comments.ui.ChallengeActionListener
import app.comments.ui.OoiAction
import extensions.isInquireable
import com.zendelix.navigation.R
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.views.ViewFakeDatePicker
import details.OoiDetailedView
import formatting.OoiFormatter

class OoiFakeDatePicker(context: Context, set: AttributeSet?) : LinearLayout(context, set), OoiDetailedView {

    var listener: ChallengeActionListener? = null
    var firstDatePicker: ViewFakeDatePicker? = null
    var secondDatePicker: ViewFakeDatePicker? = null

    init {
        initViews(context)
    }

    fun bindDetailed(ooi: OoiDetailed) {
        // Both conditions must hold. If either fails, the row is hidden and its headings and click
        // handlers are left as they were.
        if (OoiAction.OPEN_INQUIRE.isAvailableFor(context, ooi) && ooi.isInquireable()) {
            setOnClickListener { listener?.onVerboseAction(OoiAction.OPEN_INQUIRE) }

            visibility = View.VISIBLE

            // Gastronomy shows date/time headings; all other types show from/to. These strings
            // come from the imported com.zendelix.navigation.R.
            val firstHeading = if (ooi.type == OoiType.GASTRONOMY) R.string.date else R.string.from
            val secondHeading = if (ooi.type == OoiType.GASTRONOMY) R.string.time else R.string.to
            firstDatePicker?.text = resources.getString(firstHeading)
            secondDatePicker?.text = resources.getString(secondHeading)
            // Each click lambda reads listener when tapped, so setActionListener may be called
            // before or after binding. A null listener makes taps do nothing.
            firstDatePicker?.setOnClickListener { listener?.onVerboseAction(OoiAction.OPEN_INQUIRE) }
            secondDatePicker?.setOnClickListener { listener?.onVerboseAction(OoiAction.OPEN_INQUIRE) }
        } else {
            visibility = View.GONE
        }
    }

    fun initViews(context: Context) {
        // The layout and view ids use the full app R package because the plain R import here
        // refers to the navigation module's resources.
        inflate(context, de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.view_ooi_fake_date_picker, this)
        firstDatePicker = findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.first_date_picker)
        secondDatePicker = findViewById(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.second_date_picker)
    }

    // OoiDetailedView implementation =======================================================

    override fun setActionListener(listener: ChallengeActionListener?) {
        this.listener = listener
    }

    /**
     * Only detailed is read here; the other arguments may be null.
     */
    override fun bind(oax: OAX?, requests: GlideRequests?, formatter: OoiFormatter?, detailed: OoiDetailed) {
        bindDetailed(detailed)
    }
}
