/*
 * Defines the coordinates paywall as a PaywallScreen with one fixed configuration: a PRO_ONLY
 * type, its own image, a header with four bullet strings, and the COORDINATES impression type.
 */
package app.coordinates

import com.zendelix.navigation.R
import com.zendelix.showcase.AnalyticsFacade
import paywall.PaywallScreen
import paywall.PaywallScreen.Config
import paywall.PaywallScreen.Content
import paywall.PaywallScreen.PaywallType

class CoordinatesPaywall : PaywallScreen(
    createPaywallConfig()
) {

    companion object {

        /**
         * JvmStatic lets Java callers write CoordinatesPaywall.create().
         */
        @JvmStatic
        fun create() = CoordinatesPaywall()
    }
}

private fun createPaywallConfig() = Config(
    PaywallType.PRO_ONLY,
    de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.coordinates_paywall,
    null,
    Content(
        R.string.coordinates_paywall_header,
        listOf(
            R.string.coordinates_paywall_bullet1,
            R.string.coordinates_paywall_bullet2,
            R.string.coordinates_paywall_bullet3,
            R.string.coordinates_paywall_bullet4
        )
    ),
    null,
    listOf(AnalyticsFacade.ImpressionType.COORDINATES)
)
