/*
 * Checks SubscriptionTextFormatter with fixed inputs. ISO-8601 period strings become words,
 * optionally multiplied by a cycle count. SkuData offers become button texts: a price text for an
 * available offer, or an error text otherwise.
 */
package de

import android.text.style.RelativeSizeSpan
import billing.SubscriptionRenewals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SubscriptionTextFormatterTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun periodTexts() {
        // A single unit drops its count: P1M gives "month". P1Y6M keeps "year" without a count and
        // counts only the months.
        assertEquals("month", SubscriptionTextFormatter.formatPeriod("P1M", context))
        assertEquals("year 6 months", SubscriptionTextFormatter.formatPeriod("P1Y6M", context))
        // Weeks come out as days: P2W is 2 × 7 = 14 days.
        assertEquals("14 days", SubscriptionTextFormatter.formatPeriod("P2W", context))
        assertEquals("3 months", SubscriptionTextFormatter.formatPeriodQuantities("P1M", 3, context))
        // A count of 0 is written as 1 month, not 0 months.
        assertEquals("1 month", SubscriptionTextFormatter.formatPeriodQuantities("P1M", 0, context))
        // A string that is not an ISO period gives an empty text rather than an exception.
        assertEquals("", SubscriptionTextFormatter.formatPeriodQuantities("monthly", 2, context))
    }

    @Test
    fun offerAndErrorTexts() {
        val offer = SubscriptionRenewals.SkuData(
            SubscriptionRenewals.Status.AVAILABLE, price = "€29.99", billingPeriod = "P1Y",
            introductoryPrice = "€2.99", introductoryPricePeriod = "P1M", introductoryPriceCycles = 3,
        )
        // The introductory price comes first, with its period times its cycles (P1M × 3 gives 3
        // months). Then comes the regular price per billing period (P1Y gives year).
        assertEquals(
            "Pro\n€2.99/month for 3 months, then €29.99/year",
            SubscriptionTextFormatter.buildOfferText("Pro", offer, 320f, context).toString(),
        )
        val trial = SubscriptionRenewals.SkuData(
            SubscriptionRenewals.Status.AVAILABLE, price = "€29.99", billingPeriod = "P1Y", freeTrialPeriod = "P1W",
        )
        // With a free trial, the price follows the name on the first line. The trial period (P1W,
        // so 7 days) goes on the second line.
        assertEquals("Pro €29.99/year\n7 days free", SubscriptionTextFormatter.buildOfferText("Pro", trial, 320f, context).toString())

        val error = SubscriptionTextFormatter.buildErrorText(
            "Pro", SubscriptionRenewals.SkuData(SubscriptionRenewals.Status.BILLING_CLIENT_ERROR, errorCode = "3"), 250f, context,
        )
        assertEquals("Pro\nError: Play Store billing not available [3]", error.toString())
        // With 250f as the third argument, the error text carries exactly one RelativeSizeSpan of
        // 0.7. single() fails if there are none or several.
        assertEquals(0.7f, error.getSpans(0, error.length, RelativeSizeSpan::class.java).single().sizeChange)
        // A null SkuData still yields text: the name and then Not available.
        assertEquals("Pro\nNot available", SubscriptionTextFormatter.buildErrorText("Pro", null, 320f, context).toString())
    }
}
