package dialogs

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ApiLocation
import app.extensions.isPremium
import app.extensions.observeOnce
import app.viewmodel.UserViewModel
import com.zendelix.sdk.objects.ooi.verbose.User
import deeplink.UserSession

/**
 * Checks before actions that need an account or a paid membership. The gates answer for the
 * signed-in user; on false the caller leads to the sign-in, the paywall or a help page.
 */
object ActionDialogs {

    /** The user holds a pro or paid membership; no user holds none. */
    @JvmStatic
    fun isPremium(user: User?): Boolean = user?.membership?.isPremium() == true

    /** Hands [result] the signed-in user, null when signed out. */
    @JvmStatic
    fun loadUser(fragment: Fragment, result: (User?) -> Unit) = result(UserSession.user)

    /** Whether a user is signed in. */
    @JvmStatic
    fun requireLogin(fragment: Fragment, result: (Boolean) -> Unit) = loadUser(fragment) { result(it != null) }

    /** Whether the signed-in user already holds the highest membership (Pro+, level above 1). */
    @JvmStatic
    fun checkAlreadyProPlus(fragment: Fragment, result: (Boolean) -> Unit) =
        loadUser(fragment) { result((it?.membership?.level ?: 0) > 1) }

    /** Whether the signed-in user has a pro or paid membership ([isPremium]). */
    @JvmStatic
    fun confirmWithProAccess(fragment: Fragment, result: (Boolean) -> Unit) = loadUser(fragment) { result(isPremium(it)) }

    /** Hands [result] once, when the user's data is loaded, whether a signed-in user is there (the data is null without one). */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun observeResultOnce(fragment: Fragment, result: (Boolean) -> Unit) =
        (UserViewModel.fromFragment(fragment) as LiveData<User?>).observeOnce(fragment) { result(it != null) }

    /**
     * Hands [result] where a map point's snippet is shown instead (null: at the point itself). It
     * asks nothing: a map tap's point and the device's fix (MapModuleFragment.onLocation) are taken as they are.
     */
    @JvmStatic
    fun askForStartPoint(fragment: Fragment, result: (ApiLocation?) -> Unit) = result(null)
}
