/*
 * Edits one basket from the user's baskets repository. It passes null where ConditionRepository
 * passes its broadcast filters, so no broadcast loads it again, and each change block runs on a
 * builder taken from the current basket.
 */
package app.detail

import android.app.Application
import android.os.Bundle
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

/**
 * Loads and handles changes to one of the user's [Basket]s.
 */
class BasketLoader(
    application: Application,
    ooiId: String?,
    extras: Bundle?
) : OoiDetailViewModel<Basket>(
    application,
    RepositoryManager.instance(application).baskets,
    null,
    ooiId,
    extras,
    null
) {
    override fun applyChanges(data: Basket, block: OoiDetailedBuilder<*, *>.() -> Unit): Basket {
        val builder = data.newBuilder()
        builder.block()
        return builder.build()
    }
}
