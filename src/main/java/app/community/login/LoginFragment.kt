package app.community.login

import android.os.Bundle
import com.zendelix.sdk.JavaResult
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.showcase.framework.BaseFragment
import loader.LoaderHelper

/**
 * A fragment without a view that signs in with the single sign-on token in its arguments (the
 * login loader's "login_*" keys) and hands the result to the [Callback] of its parent.
 */
class LoginFragment : BaseFragment(), ResultListener<JavaResult<Session>?> {

    /** Hears the result of the sign-in; the fragment stays added until the callback removes it. */
    interface Callback {
        fun onLoginResult(fragment: LoginFragment, result: JavaResult<Session>?)
    }

    @BaseFragment.InjectField
    var callback: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoaderHelper.loadLoginSession(this, arguments, this)
    }

    override fun onResult(result: JavaResult<Session>?) {
        callback?.onLoginResult(this, result)
    }

    companion object {
        @JvmStatic
        fun create(provider: SingleSignOnProvider, idToken: String, waitForProfileSync: Boolean): LoginFragment =
            LoginFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("login_single_sign_on_provider", provider)
                    putString("login_single_sign_on_token", idToken)
                    putBoolean("wait_for_profile_sync", waitForProfileSync)
                }
            }
    }
}
