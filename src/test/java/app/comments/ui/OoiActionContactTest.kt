/*
 * Checks under Robolectric that OoiAction's call, homepage and contact actions are offered for an
 * Organization only when it has a Contact. One organization is built with a phone and a homepage,
 * the other with no contact at all. ContactFragments.hasContact is also checked against the
 * organization with a contact.
 */
package app.comments.ui

import android.app.Application
import com.zendelix.sdk.OA
import com.zendelix.sdk.objects.ooi.Contact
import com.zendelix.sdk.objects.ooi.verbose.Organization
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import submodule.ContactFragments

/**
 * An organization's contact card offers call, homepage and the contact section; without a card
 * none of them is offered.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OoiActionContactTest {

    @Test
    fun contactActionsFollowTheContactCard() {
        // Clears the shared SDK configuration first, so no configuration set by an earlier test is
        // still in place.
        OA.sharedConfiguration = null
        val context = RuntimeEnvironment.getApplication()
        val withCard = Organization.builder().id("o1").title("Valley tourism")
            .contact(Contact.builder().phone("+43 1 234").homepage("https://valley.example").build()).build()
        val without = Organization.builder().id("o2").title("No card").build()

        assertTrue(OoiAction.CALL_PHONE.isAvailableFor(context, withCard))
        assertTrue(OoiAction.OPEN_HOMEPAGE.isAvailableFor(context, withCard))
        assertTrue(OoiAction.OPEN_CONTACT.isAvailableFor(context, withCard))
        assertTrue(ContactFragments.hasContact(withCard))

        assertFalse(OoiAction.CALL_PHONE.isAvailableFor(context, without))
        assertFalse(OoiAction.OPEN_HOMEPAGE.isAvailableFor(context, without))
        assertFalse(OoiAction.OPEN_CONTACT.isAvailableFor(context, without))
    }
}
