/*
 * Combines the signed-in user and the basket snippets (with the recently viewed basket left out)
 * into one cached live state, and adds items to a new or an existing basket. getBookmarkState must
 * run before bookmark, which throws while no state exists. The status goes from LOADING_BASKETS to
 * LOADED_BASKETS or ERROR, and then from BOOKMARKING to BOOKMARKED or ERROR. Most updates carry
 * the current user and snippets forward, so later steps keep what the earlier sources delivered.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.CompositeLiveData
import app.detail.SyncLiveData
import app.detail.UserLiveData
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.BasketsRepositoryQuery
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.User

class BasketBookmarkViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * basket is set only once a bookmark succeeds; the loading states leave it null.
     */
    class BasketBookmarkState(val user: User?, val basketSnippets: List<BasketSnippet>? = null, val basket: Basket? = null)
    enum class BookmarkStatus {
        ERROR,
        LOADING_BASKETS,
        LOADED_BASKETS,
        BOOKMARKING,
        BOOKMARKED
    }

    /**
     * Stays null until getBookmarkState builds it, and reloadBaskets sets it back to null; every
     * write in this class goes through it.
     */
    private var state: CompositeLiveData<EnumStateValue<BookmarkStatus, BasketBookmarkState>>? = null

    /**
     * A null basketId creates a new basket named by title; otherwise the existing basket is
     * updated. One id is toggled and any other count is added, so ["a"] flips "a" in or out, while
     * ["a","b"] or an empty list uses ADD.
     */
    fun bookmark(basketId: String?, title: String?, ooiIds: Collection<String>) {
        // Fails fast when called before getBookmarkState, because there would be no live state to
        // report progress to.
        val current = state ?: throw IllegalStateException("ViewModelState was not initialized")
        val user = current.value?.value?.user
        val basketSnippets = current.value?.value?.basketSnippets

        // Drops any basket from an earlier bookmark, so observers see only the basket from the
        // call now running.
        current.value = EnumStateValue(BookmarkStatus.BOOKMARKING, BasketBookmarkState(user, basketSnippets))

        val repository = RepositoryManager.instance(getApplication()).baskets
        if (null == basketId) {
            val initialProperties = Bundle().apply {
                putString("title", title)
            }
            repository.create(
                BasketsRepository.Utils.updateItems(
                    getApplication(),
                    repository.newItem(initialProperties),
                    if (ooiIds.size == 1) BasketsRepository.Utils.BasketOp.TOGGLE else BasketsRepository.Utils.BasketOp.ADD,
                    *ooiIds.toTypedArray()
                )
            ).async {
                // A null result means the create failed and gives ERROR; a non-null result is
                // stored with BOOKMARKED.
                updateBookmarkState(current, it)
            }
        } else {
            // update basket
            repository.updateItems(
                basketId,
                if (ooiIds.size == 1) BasketsRepository.Utils.BasketOp.TOGGLE else BasketsRepository.Utils.BasketOp.ADD,
                *ooiIds.toTypedArray()
            ).async {
                // The result of updating an existing basket goes to the same success or error
                // handling as a create.
                updateBasketState(current, it)
            }
        }
    }

    /**
     * Builds the state on the first call and returns that same instance on later calls.
     */
    fun getBookmarkState(): LiveData<EnumStateValue<BookmarkStatus, BasketBookmarkState>?> {
        return state ?: run {
            // Passes null filters, so this source registers no broadcast triggers and loads only
            // when requestSync runs.
            val baskets = object : SyncLiveData<List<BasketSnippet>>(getApplication(), null) {
                override fun requestSync() {
                    RepositoryManager.instance(this@BasketBookmarkViewModel.getApplication()).baskets
                        .loadBasketSnippets(
                            BasketsRepositoryQuery.builder()
                                .excludeIds(listOf(BasketsRepository.BasketId.RECENTLY_VIEWED.localId))
                                .build()
                        )
                        .async {
                            // A null result reaches the snippets source below as ERROR.
                            value = it
                        }
                }
            }

            CompositeLiveData<EnumStateValue<BookmarkStatus, BasketBookmarkState>>(getApplication()).apply {
                value = EnumStateValue(BookmarkStatus.LOADING_BASKETS)

                // A user change keeps the current status and snippets. A user arriving before the
                // baskets therefore leaves the status at LOADING_BASKETS.
                addSource(UserLiveData.getInstance(getApplication())) { user ->
                    val status = value?.state ?: BookmarkStatus.LOADING_BASKETS
                    val basketSnippets = value?.value?.basketSnippets
                    value = EnumStateValue(status, BasketBookmarkState(user, basketSnippets))
                }

                // When snippets are present, the status becomes LOADED_BASKETS with the current
                // user kept. When they are null, the status becomes ERROR and carries no user or
                // snippets.
                addSource(baskets) { snippets ->
                    value = snippets?.let {
                        val user = value?.value?.user
                        EnumStateValue(BookmarkStatus.LOADED_BASKETS, BasketBookmarkState(user, it))
                    } ?: run { EnumStateValue(BookmarkStatus.ERROR) }
                }
                start()
            }.also {
                // Cached only after its sources are attached, so later calls and bookmark share
                // this instance.
                state = it
            }
        }
    }

    /**
     * Observers of the LiveData returned earlier get no further updates, because bookmark now
     * writes to the new instance.
     */
    fun reloadBaskets(): LiveData<EnumStateValue<BookmarkStatus, BasketBookmarkState>?> {
        state = null
        return getBookmarkState()
    }

    companion object {

        /**
         * Used for the result of a basket create; the logic matches updateBasketState.
         */
        private fun updateBookmarkState(
            current: CompositeLiveData<EnumStateValue<BookmarkStatus, BasketBookmarkState>>,
            basket: Basket?
        ) {
            if (null != basket) {
                val user = current.value?.value?.user
                val basketSnippets = current.value?.value?.basketSnippets
                current.value = EnumStateValue(BookmarkStatus.BOOKMARKED, BasketBookmarkState(user, basketSnippets, basket))
            } else {
                val user = current.value?.value?.user
                val basketSnippets = current.value?.value?.basketSnippets
                current.value = EnumStateValue(BookmarkStatus.ERROR, BasketBookmarkState(user, basketSnippets))
            }
        }

        /**
         * Used for the result of updating an existing basket.
         */
        private fun updateBasketState(
            current: CompositeLiveData<EnumStateValue<BookmarkStatus, BasketBookmarkState>>,
            basket: Basket?
        ) {
            if (null != basket) {
                val user = current.value?.value?.user
                val basketSnippets = current.value?.value?.basketSnippets
                current.value = EnumStateValue(BookmarkStatus.BOOKMARKED, BasketBookmarkState(user, basketSnippets, basket))
            } else {
                val user = current.value?.value?.user
                val basketSnippets = current.value?.value?.basketSnippets
                current.value = EnumStateValue(BookmarkStatus.ERROR, BasketBookmarkState(user, basketSnippets))
            }
        }
    }
}
