/*
 * Turns subscription billing data into display text. SubscriptionPeriod parses period strings, and
 * plural resources render them, with the count replacing the {value} placeholder. The two period
 * formatters differ in how a count of one is worded and whether the period is scaled.
 * buildOfferText combines base price, introductory offer and free trial into a Spannable with the
 * product name first and a smaller status block after it. When the base price or period is
 * missing, it hands over to buildErrorText, which describes the SubscriptionRenewals status
 * instead.
 */
package de

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import com.zendelix.navigation.R
import ud.SubscriptionPeriod
import billing.SubscriptionRenewals

object SubscriptionTextFormatter {
    /**
     * Each of years, months and days above zero adds a space plus its plural text, and trim drops
     * the leading space. A period with all three at zero gives an empty string. A count above 1
     * scales the period through multiply before it is formatted.
     */
    fun formatPeriodQuantities(
        rawPeriod: String,
        count: Int,
        context: Context
    ): String {
        val period = SubscriptionPeriod()
        period.parse(rawPeriod)
        if (count > 1) period.multiply(count)
        val sb = StringBuilder()
        if (period.years > 0)
            context.resources.getQuantityString(R.plurals.year_quantity, period.years)
                .let { sb.append(" " + it.replace("{value}", period.years.toString())) }
        if (period.months > 0)
            context.resources.getQuantityString(R.plurals.month_quantity, period.months)
                .let { sb.append(" " + it.replace("{value}", period.months.toString())) }
        if (period.days > 0)
            context.resources.getQuantityString(R.plurals.day_quantity, period.days)
                .let { sb.append(" " + it.replace("{value}", period.days.toString())) }
        return sb.toString().trim()
    }

    /**
     * A part equal to 1 uses the bare unit string with no number, so a price can read as per unit.
     * Larger parts use the plural text with the number, and the period is never scaled.
     */
    fun formatPeriod(period: String, context: Context): String {
        val p = SubscriptionPeriod()
        p.parse(period)
        val sb = StringBuilder()
        if (p.years > 0)
            sb.append(" " + (if (p.years == 1) context.getString(R.string.year) else
                context.resources.getQuantityString(R.plurals.year_quantity, p.years)
                        .replace("{value}", p.years.toString())))
        if (p.months > 0)
            sb.append(" " + (if (p.months == 1) context.getString(R.string.month) else
                context.resources.getQuantityString(R.plurals.month_quantity, p.months)
                        .replace("{value}", p.months.toString())))
        if (p.days > 0)
            sb.append(" " + (if (p.days == 1) context.getString(R.string.day) else
                context.resources.getQuantityString(R.plurals.day_quantity, p.days)
                        .replace("{value}", p.days.toString())))
        return sb.toString().trim()
    }

    fun buildErrorText(productName: String,
                       skuData: SubscriptionRenewals.SkuData?,
                       smWidth: Float,
                       context: Context): Spannable {
        val nameSb = StringBuilder().append(productName)
        val statusSb = SpannableStringBuilder()
        if (skuData == null) statusSb.append(context.getString(R.string.not_available))
        else {
            // Because this when is used as an expression, it must cover every Status value, so a
            // new constant needs a branch here.
            statusSb.append(when(skuData.status) {
                // buildOfferText falls back here when the price or period is null, which shows as
                // Prices missing. Any other AVAILABLE data gets the generic error text.
                SubscriptionRenewals.Status.AVAILABLE -> if (skuData.price == null || skuData.billingPeriod == null) "Prices missing" else context.getString(R.string.unknown_error)
                SubscriptionRenewals.Status.CURRENTLY_NOT_AVAILABLE -> context.getString(R.string.error_price)
                SubscriptionRenewals.Status.NOT_SUPPORTED -> context.getString(R.string.not_available)
                SubscriptionRenewals.Status.BILLING_CLIENT_ERROR -> if (skuData.errorCode != null && skuData.errorCode == "3") "Error: Play Store billing not available" else "Play Store billing error"
                SubscriptionRenewals.Status.USER_NOT_LOGGED_IN -> "not logged in"
                SubscriptionRenewals.Status.ALREADY_OWNS_PRODUCT -> "Error: you already own this"
            })
            // For example, BILLING_CLIENT_ERROR with code 3 yields Error: Play Store billing not
            // available [3].
            if (skuData.errorCode != null)
                statusSb.append(" [").append(skuData.errorCode).append("]")
        }
        // The whole status is drawn at 70% size when smWidth is under 300 and at 90% otherwise,
        // while the name line keeps normal size.
        statusSb.setSpan(
            RelativeSizeSpan(if (smWidth < 300f) 0.7f else 0.9f),
            0,
            statusSb.length,
            0
        )

        return SpannableStringBuilder()
            .append(nameSb.toString())
            .append("\n")
            .append(statusSb)
    }

    fun buildOfferText(productName: String,
                       skuData: SubscriptionRenewals.SkuData,
                       smWidth: Float,
                       context: Context): Spannable {
        val finalPrice = skuData.price
        val finalPeriod = skuData.billingPeriod
        if (finalPrice == null || finalPeriod == null) return buildErrorText(productName, skuData, smWidth, context)
        val nameSb = StringBuilder()
        val statusSb = StringBuilder()
        // The nested also blocks only bind the two message templates. offerText is nameSb itself
        // and holds just the product name, while all status text goes into statusSb.
        val offerText = nameSb.append(productName).also {
            context.getString(R.string.paywall_offer_message).also { offerMessage ->
                context.getString(R.string.paywall_proplus_trial_message).also { trialMessage ->
                    val reducedDuration = skuData.introductoryPricePeriod
                    val reducedPrice = skuData.introductoryPrice
                    // The offer template is used only when both the introductory price and its
                    // period are present; otherwise the plain base price is shown.
                    if (reducedDuration != null && reducedPrice != null) {
                        statusSb.append("\n")
                        // With introductory price P over one month for 3 cycles, {reducedprice}
                        // becomes P/ plus the bare month word, and {reducedduration} comes from
                        // formatPeriodQuantities with count 3. With one cycle, {reducedprice} is
                        // just P.
                        statusSb.append(
                            offerMessage
                                .replace("{reducedprice}",
                                    if (skuData.introductoryPriceCycles > 1) "$reducedPrice/${formatPeriod(reducedDuration, context)}" else reducedPrice)
                                .replace("{reducedduration}", formatPeriodQuantities(reducedDuration, skuData.introductoryPriceCycles, context))
                                .replace("{finalprice}", finalPrice)
                                .replace("{finalperiod}", formatPeriod(finalPeriod, context))
                        )
                    } else {
                        // Without a trial, the base price starts a new line under the name. With a
                        // trial, the price follows the name after a space and the trial goes on
                        // the next line.
                        if (skuData.freeTrialPeriod == null) statusSb.append("\n") else statusSb.append(" ")
                        statusSb.append("$finalPrice/${formatPeriod(finalPeriod, context)}")
                    }
                    // statusSb already holds at least a separator here, so the trial message
                    // starts on its own line, and count 1 leaves the trial period unscaled.
                    skuData.freeTrialPeriod?.also { freeDuration ->
                        if (statusSb.isNotEmpty()) statusSb.append("\n")
                        statusSb.append(trialMessage.replace("{value}", formatPeriodQuantities(freeDuration, 1, context)))
                    }
                }
            }
        }

        var spannableText = SpannableString(offerText.toString())
        val trialText = SpannableString(statusSb.toString())
        // Only the status part gets the size span, using the same width rule as buildErrorText.
        trialText.setSpan(
            RelativeSizeSpan(if (smWidth < 300f) 0.7f else 0.9f),
            0,
            trialText.length,
            0
        )
        // Appending to a SpannableStringBuilder keeps the status span, and valueOf wraps the
        // joined text as a SpannableString.
        val lines = SpannableStringBuilder().append(spannableText).append(trialText)
        return SpannableString.valueOf(lines)
    }
}
