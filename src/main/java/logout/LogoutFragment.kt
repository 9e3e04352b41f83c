package logout

import android.os.Bundle
import com.zendelix.sdk.ResultListener
import com.zendelix.showcase.framework.BaseFragment
import loader.LoaderHelper

/**
 * A fragment without a view that signs the user out when added. Its [Listener] (the parent) gets
 * the result and removes it; without a listener it removes itself.
 */
class LogoutFragment : BaseFragment(), ResultListener<Boolean?> {

    interface Listener {
        fun onChildFragmentResult(childFragment: LogoutFragment, result: Boolean?)
    }

    @BaseFragment.InjectField
    var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoaderHelper.logoutUser(this, this)
    }

    override fun onResult(result: Boolean?) {
        val listener = listener
        if (listener != null) {
            listener.onChildFragmentResult(this, result)
        } else if (isAdded) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): LogoutFragment = LogoutFragment()
    }
}
