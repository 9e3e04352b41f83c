/*
 * Creates two sources lazily, one for the user and one for the connected accounts, and starts each
 * on first request and reuses it afterwards. refresh asks both to sync again and updateUser
 * forwards edits. Until the matching getter has run, refresh, updateUser and the cleanup steps do
 * nothing for that source.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import app.detail.UserLiveData
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.ConnectedAccount
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * An [AndroidViewModel] to hold the [User] object
 * for the signed in user and a list of [ConnectedAccount]s.
 */
class ConnectedAccountsViewModel(application: Application) : AndroidViewModel(application) {

    private var userSource: UserLiveData? = null
    private var accountsSource: SyncLiveData<List<ConnectedAccount>>? = null

    override fun onCleared() {
        super.onCleared()
        // The user is saved immediately only when it holds a value, so an empty source is never
        // written before both sources stop.
        if (userSource?.hasNonNullValue() == true) {
            userSource?.saveNow()
        }
        userSource?.stop()
        accountsSource?.stop()
    }

    fun getUser(): LiveData<User> {
        userSource?.let { return it }
        return UserLiveData.getInstance(getApplication()).also { it.start() }.also { userSource = it }
    }

    fun updateUser(updatedData: User) {
        userSource?.update(updatedData)
    }

    fun getAccounts(): LiveData<List<ConnectedAccount>> {
        accountsSource?.let { return it }
        return AccountsLoader(getApplication()).also { accountsSource = it }.also { it.start() }
    }

    fun refresh() {
        userSource?.requestSync()
        accountsSource?.requestSync()
    }

    private class AccountsLoader(application: Application) : SyncLiveData<List<ConnectedAccount>>(application, null) {
        /**
         * Both sync entry points run the same fetch, so a refresh and a sync request load the
         * accounts in the same way.
         */
        override fun requestSync() = fetch()

        override fun refresh() = fetch()

        private fun fetch() {
            api
                .communityX()
                .synchronization()
                .loadConnectedAccounts(CachingOptions
                    .builder()
                    .policy(CachingOptions.Policy.UPDATE)
                    .build())
                .async { accounts ->
                    postAccounts(accounts)
                }
        }

        /**
         * The list from the async callback is stored unchanged, so a null result reaches observers
         * as null.
         */
        private fun postAccounts(accounts: List<ConnectedAccount>?) {
            this.value = accounts
        }
    }
}
