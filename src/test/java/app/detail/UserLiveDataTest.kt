/*
 * Each test builds a UserViewModel and observes its user LiveData forever so it stays active. It
 * then signs in through the SDK's community user API and asks RepositoryManager to sync the
 * USER_PROFILE repository. It polls with idleUntil until the value changes. The first test follows
 * the value from null to signed in and back to null after logoutUser; the second reads the synced
 * profile's fields.
 */
package app.detail

import android.app.Application
import androidx.work.testing.WorkManagerTestInitHelper
import app.viewmodel.UserViewModel
import dialogs.ActionDialogs
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testing.ApiServerRule
import testing.idleUntil

/**
 * The signed-in user the app shows (UserViewModel over UserLiveData) follows sign-in and sign-out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserLiveDataTest {

    @get:Rule val api = ApiServerRule()

    @Test
    fun userFollowsSignInAndSignOut() {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val manager = RepositoryManager.instance(app)
        val user = UserViewModel(app).user
        user.observeForever { }
        // The value alone is not enough, because an unset LiveData also reads null; the cast lets
        // the wait also require UserLiveData's isValueSet, so it ends only once null has been
        // posted.
        idleUntil { user.value == null && (user as UserLiveData).isValueSet }

        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        // The wait below relies on this sync request to bring in the profile after login.
        manager.requestSync(Repository.Type.USER_PROFILE)
        idleUntil { user.value?.title == "Hilde Hiker" }

        // logoutUser is synced before the wait, so the return to null follows a completed
        // sign-out.
        manager.logoutUser().sync()
        idleUntil { user.value == null }
        assertNull(user.value)
    }

    @Test
    fun syncedProfileCarriesTheNamesMembershipAndConnectedAccounts() {
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val user = UserViewModel(app).user
        user.observeForever { }

        OAX(app).community().user().login("hiker@example.org", "summit-2026").sync()
        RepositoryManager.instance(app).requestSync(Repository.Type.USER_PROFILE)
        idleUntil { user.value != null }

        val hilde = user.value!!
        // All three names go into one list, so a failing check shows displayName(), the first name
        // and the last name together.
        assertEquals(listOf("Hilde Hiker", "Hilde", "Hiker"), listOf(hilde.displayName(), hilde.firstName, hilde.lastName))
        // the seeded pro member counts as pro, and Settings lists the connected account
        assertTrue(ActionDialogs.isPremium(hilde))
        // The seeded profile is expected to carry exactly one connected account.
        assertEquals(1, hilde.connectedAccounts.size)
    }
}
