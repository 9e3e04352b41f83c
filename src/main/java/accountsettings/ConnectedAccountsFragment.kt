/*
 * Shows the outside accounts linked to the user's account as a settings page: the shared page
 * supplies the layout, toolbar and title, and adds an AccountList as its settings list. The list
 * gets its view model in onCreate, turns loading on once its view exists, then observes the
 * accounts. Each emitted list rebuilds the rows, while a null emission turns the loading view into
 * an error whose reload button calls the view model's refresh.
 */
package accountsettings

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import app.viewmodel.ConnectedAccountsViewModel
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.ConnectedAccount
import com.zendelix.showcase.framework.views.LoadingStateView
import com.zendelix.showcase.settings.BaseSettingsFragment

/** The outside accounts linked to the user's account, one row each. */
class ConnectedAccountsFragment : AccountSettingsPage() {

    override fun createSettings(): Fragment = AccountList()

    /** The list of the connected accounts, by their services' names; a failed load offers a reload. */
    class AccountList : BaseSettingsFragment() {

        private lateinit var viewModel: ConnectedAccountsViewModel

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            viewModel = ViewModelProvider(this)[ConnectedAccountsViewModel::class.java]
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            setLoading(true)
            viewModel.getAccounts().observe(lifecycleOwner) { show(it) }
        }

        private fun show(accounts: List<ConnectedAccount>?) {
            if (accounts == null) {
                loadingView?.state = LoadingStateView.State.ERRONEOUS
                loadingView?.setMessage(getString(R.string.action_try_reload))
                loadingView?.setOnReloadClickListener { viewModel.refresh() }
                return
            }
            setLoading(false)
            // Every emission replaces all rows, so an account that is gone since the last load
            // does not stay behind.
            preferenceScreen.removeAll()
            accounts.forEach { account ->
                preferenceScreen.addPreference(Preference(requireContext()).apply {
                    // The rows only display a title; as non-persistent preferences they store no
                    // value in shared preferences.
                    isPersistent = false
                    title = account.title
                })
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(): ConnectedAccountsFragment =
            ConnectedAccountsFragment().apply { arguments = titled(R.string.settings_connected_accounts) }
    }
}
