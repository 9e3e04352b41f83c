/*
 * Edits a gastronomy object through the EditOoiViewModel base: the repository is a
 * GastronomyDetailViewModel, and bindForm lets a caller change a builder made from the
 * repository's value, then saves the rebuilt object.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.detail.GastronomyDetailViewModel
import app.detail.OoiDetailViewModel
import app.extensions.observeForeverOnce
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy

class GastronomyViewModel(application: Application) :
    EditOoiViewModel<Gastronomy, Gastronomy.Builder>(application) {

    override fun bindForm(block: (builder: Gastronomy.Builder, gastronomy: Gastronomy) -> Unit) {
        repositoryLiveData.observeForeverOnce { gastronomy: Gastronomy? ->
            if (gastronomy == null) return@observeForeverOnce
            val builder = gastronomy.newBuilder()
            block(builder, gastronomy)
            repositoryLiveData.save(builder.build())
        }
    }

    override fun createRepository(
        application: Application,
        ooiId: String?,
        savedState: Bundle?,
        extras: Bundle?
    ): OoiDetailViewModel<Gastronomy> = GastronomyDetailViewModel(application, ooiId, Bundle().also {
        // Extras are copied into a new Bundle, so the detail view model always gets a non-null
        // Bundle, empty when extras is null.
        extras?.let { extras -> it.putAll(extras) }
    })
}
