package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.detail.TourLiveData
import app.extensions.observeForeverOnce
import com.zendelix.sdk.objects.ooi.verbose.Tour

/** ViewModel for tour details. */
class TourViewModel(application: Application) : EditOoiViewModel<Tour, Tour.Builder>(application) {

    override fun createRepository(
        application: Application,
        ooiId: String?,
        arguments: Bundle?,
        state: Bundle?,
    ) = TourLiveData(application, ooiId, state)


    override fun bindForm(block: (builder: Tour.Builder, ooi: Tour) -> Unit) {
        // update the repository with the received form data
        repositoryLiveData.observeForeverOnce { ooi ->
            if (ooi != null)
                // A null value leaves the repository untouched; otherwise the form edits a builder
                // copy, and the rebuilt tour replaces the repository value.
                ooi.newBuilder().apply { block(this, ooi) }.build().also { repositoryLiveData.save(it) }
        }
    }

    /**
     * Returns null when the tour already has an address, so only tours without one get a
     * replacement.
     */
    override fun prepareDetailed(ooi: Tour): Tour? {
        return if (!ooi.hasAddress()) {
            // without an address, return a copy with the address ensured
            ooi.newBuilder().ensureAddress(true).build()
        } else {
            null
        }
    }
}
