package dialogs

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ApiLocation
import location.LastLocationProvider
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
     * Asks where a route from a map point starts: at that point (null) or, when the device knows
     * where it is, at the user's position.
     */
    @JvmStatic
    fun askForStartPoint(fragment: Fragment, result: (ApiLocation?) -> Unit) {
        val context = fragment.context ?: return
        val position = LastLocationProvider.getLastLocation(context)
        if (position == null) {
            result(null)
            return
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.route_start_question)
            .setItems(arrayOf(context.getString(R.string.route_start_here), context.getString(R.string.route_start_my_position))) { _, which ->
                result(if (which == 1) ApiLocation(position.latitude, position.longitude) else null)
            }
            .show()
    }
}
