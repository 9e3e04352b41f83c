/*
 * Adapts the generic edit view model to points of interest. The repository is a PoiDetailViewModel
 * built from the id and a new bundle holding the extras' entries. Form edits are applied to a
 * builder from the current poi and then saved.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.detail.OoiDetailViewModel
import app.detail.PoiDetailViewModel
import app.extensions.observeForeverOnce
import com.zendelix.sdk.objects.ooi.verbose.Poi

class PoiViewModel(
    application: Application
) : EditOoiViewModel<Poi, Poi.Builder>(application) {

    override fun createRepository(
        application: Application,
        ooiId: String?,
        savedState: Bundle?,
        extras: Bundle?
    ): OoiDetailViewModel<Poi> {
        val args = Bundle()

        extras?.let {
            args.putAll(it)
        }

        return PoiDetailViewModel(application, ooiId, args)
    }

    override fun bindForm(block: (Poi.Builder, Poi) -> Unit) {
        repositoryLiveData.observeForeverOnce {
            // A null value skips both the edit and the save.
            it?.let { poi ->
                val builder = poi.newBuilder()
                block(builder, poi)
                repositoryLiveData.save(builder.build())
            }
        }
    }

}
