/*
 * Edits a facility by plugging a FacilityDetailViewModel into the EditOoiViewModel base as its
 * repository, then routing form edits and document changes through it. Each action is wrapped in
 * an observeForeverOnce callback on the repository, so it works on the facility the repository
 * delivers rather than on state held here.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import app.detail.FacilityDetailViewModel
import app.extensions.observeForeverOnce
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.sdk.objects.ooi.verbose.Facility

/** ViewModel for facility details. */
class FacilityViewModel(application: Application) :
    EditOoiViewModel<Facility, Facility.Builder>(application) {

    /**
     * The arguments bundle is not forwarded; only the id and the saved state reach the repository.
     */
    override fun createRepository(
        application: Application,
        ooiId: String?,
        arguments: Bundle?,
        state: Bundle?,
    ) = FacilityDetailViewModel(application, ooiId, state)

    override fun bindForm(block: (builder: Facility.Builder, ooi: Facility) -> Unit) {
        repositoryLiveData.observeForeverOnce { ooi ->
            if (ooi == null) return@observeForeverOnce
            val builder = ooi.newBuilder()
            block(builder, ooi)
            repositoryLiveData.save(builder.build())
        }
    }

    fun addDocument(document: Document) {
        // Document actions silently do nothing unless the repository is a FacilityDetailViewModel.
        val facilityRepository = repositoryLiveData as? FacilityDetailViewModel ?: return
        facilityRepository.observeForeverOnce { facilityRepository.uploadDocument(document) }
    }

    fun removeDocument(document: Document) {
        val facilityRepository = repositoryLiveData as? FacilityDetailViewModel ?: return
        facilityRepository.observeForeverOnce { facilityRepository.removeDocument2(document) }
    }

    fun loadDocument(uri: String, callback: (Document) -> Unit) {
        val facilityRepository = repositoryLiveData as? FacilityDetailViewModel ?: return
        facilityRepository.observeForeverOnce { facilityRepository.createDocumentFromUri(uri)?.let(callback) }
    }
}
