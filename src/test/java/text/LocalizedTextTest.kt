/*
 * Checks that LocalizedText fills the named placeholders given with withPlaceholder and the
 * positional ones given with arg, and that fromPlural picks the form for a quantity and puts that
 * count into the text. The expected texts are the app's default English resources.
 */
package text

import com.zendelix.navigation.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalizedTextTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun placeholdersAreFilledInOrderAndByName() {
        // Each withPlaceholder call names the token it replaces, so the four values land where
        // their tokens stand in the message.
        assertEquals("€2 for 3 months, then €20/year", LocalizedText.create(context, R.string.paywall_offer_message)
            .withPlaceholder("{reducedprice}", "€2").withPlaceholder("{reducedduration}", "3 months")
            .withPlaceholder("{finalprice}", "€20").withPlaceholder("{finalperiod}", "year").build())
        assertEquals("1 week free", LocalizedText.create(context, R.string.paywall_proplus_trial_message).arg("1 week").build())
        // No arg is given here, so the "2" in the expected text comes from the quantity passed to
        // fromPlural.
        assertEquals("2 years", LocalizedText.fromPlural(context, R.plurals.year_quantity, 2).build())
    }

    @Test
    fun theSyncTextsShowTheSyncingRepositoryAndThePendingCount() {
        // the repository is handed as a string resource (My page's sync message)
        assertEquals("Synchronising Tours", LocalizedText.create(context, R.string.syncing).arg(R.string.tours).build())
        // The count of 3 picks the plural form and also fills it, just as the quantity did for the
        // years above.
        assertEquals("3 elements are not synchronised yet", LocalizedText.fromPlural(context, R.plurals.sync_pending_element_quantity, 3).build())
        // The argument is a plain string here, while the sync message above takes a string
        // resource id.
        assertEquals("Last update: never", LocalizedText.create(context, R.string.sync_last_update).arg("never").build())
    }
}
