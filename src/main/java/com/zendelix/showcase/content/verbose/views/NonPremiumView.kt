/*
 * Shows a purchase panel for a literature object that lacks the PREMIUM label. The layout is
 * inflated once at construction and starts hidden. bind either hides the panel or shows it and
 * fills in the ISBN line and the button text. When the shop action is available, the button
 * forwards OPEN_SHOP_URL to the listener set through setActionListener.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.comments.ui.ChallengeActionListener
import app.comments.ui.OoiAction
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.verbose.Literature
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import details.OoiDetailedView
import text.LocalizedText
import formatting.OoiFormatter

class NonPremiumView(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(
    context, attrs
),
    OoiDetailedView {

    /**
     * Receives the actions triggered by this view
     */
    var listener: ChallengeActionListener? = null

    private var purchaseButton: Button? = null
    private var isbnView: TextView? = null
    private var literature: Literature? = null

    init {
        initViews(context)
    }

    /**
     * Both child views are looked up once after inflation; bind reaches them through safe calls.
     */
    fun initViews(context: Context) {
        inflate(context, R.layout.ooi_details_module_non_premium, this)
        visibility = View.GONE

        purchaseButton = findViewById(R.id.description_button_purchase)
        isbnView = findViewById(R.id.text_ISBN)
    }

    override fun bind(oax: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, detailed: OoiDetailed) {
        // Hidden for any object that is not literature and for literature marked PREMIUM.
        if (detailed !is Literature || detailed.hasLabel(Label.PREMIUM)) {
            visibility = View.GONE
            return
        }

        // set up the buy button if the shop action is available
        if (OoiAction.OPEN_SHOP_URL.isAvailableFor(context, detailed)) {
            purchaseButton?.setOnClickListener { view: View? ->
                listener?.onVerboseAction(OoiAction.OPEN_SHOP_URL)
            }
        }
        // finally show the view
        visibility = View.VISIBLE

        this.literature = detailed

        // Without an ISBN, the ISBN text view keeps whatever text it already had.
        detailed.isbn?.let { isbn ->
            isbnView?.text = LocalizedText
                .create(context, com.zendelix.navigation.R.string.isbn_label)
                .arg(isbn)
                .build()
        }

        // The price text fills the printed-book template; when priceInfo or its priceText is null,
        // the plain buy string is used as the argument instead.
        purchaseButton?.text = LocalizedText
            .create(context, com.zendelix.navigation.R.string.printed_book_price)
            .arg(
                detailed.priceInfo?.priceText
                    ?: context.getString(com.zendelix.navigation.R.string.buy)
            )
            .build()
    }

    override fun setActionListener(newListener: ChallengeActionListener) {
        listener = newListener
    }
}
