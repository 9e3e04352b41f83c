/*
 * Plugs the basket loader into the generic edit model and applies form edits by copying the loaded
 * basket into a builder, letting the caller change it and saving the result.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.detail.BasketLoader
import app.detail.OoiDetailViewModel
import app.extensions.observeForeverOnce
import com.zendelix.sdk.objects.ooi.verbose.Basket

/**
 * A specialized [EditOoiViewModel] for editing [Basket] objects.
 */
class BasketViewModel(application: Application) : EditOoiViewModel<Basket, Basket.Builder>(application) {

    override fun createRepository(
        application: Application,
        ooiId: String?,
        currentSource: Bundle?,
        lastSavedSource: Bundle?
    ): OoiDetailViewModel<Basket> =
        BasketLoader(application, ooiId, lastSavedSource)

    override fun bindForm(block: (Basket.Builder, Basket) -> Unit) {
        // The edit runs on the first emitted value only; a null basket skips both the block and
        // the save.
        repositoryLiveData.observeForeverOnce { basket ->
            basket?.let {
                val builder = basket.newBuilder()
                block(builder, basket)
                repositoryLiveData.save(builder.build())
            }
        }
    }
}
