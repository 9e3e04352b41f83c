/*
 * Detail view model for a facility, reading from the facility and foreign facility repositories
 * and editing the facility's document list. Each document edit first checks that a value is
 * loaded, then rebuilds that value through its builder and hands the copy to save. Uploading first
 * asks the active repository to create the document, and attaches the result when that request
 * finishes. The broadcast filters are fixed at construction: with an id they follow one facility
 * in both repositories, and without one they follow every facility in the main repository.
 */
package app.detail

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

class FacilityDetailViewModel(
        application: Application,
        ooiId: String?,
        savedStateHandle: Bundle?
) : OoiDetailViewModel<Facility>(
        application,
        RepositoryManager.instance(application).facilities,
        RepositoryManager.instance(application).foreignFacilities,
        ooiId,
        savedStateHandle,
        createFilters(ooiId)
) {

    /**
     * Runs the caller's builder block on a builder made from data and returns what build produces.
     */
    override fun applyChanges(data: Facility, block: OoiDetailedBuilder<*, *>.() -> Unit): Facility {
        return data.newBuilder().apply { block() }.build()
    }

    /**
     * Returns false and saves nothing when no facility is loaded; otherwise it returns true as
     * soon as save is called.
     */
    fun removeDocument2(document: Document): Boolean {
        value?.let { facility ->
            save(facility
                    .newBuilder()
                    .removeDocument(document)
                    .build()
            )

            return true
        }

        return false
    }

    fun addDocument2(document: Document): Boolean {
        value?.let { facility ->
            save(facility
                    .newBuilder()
                    .addDocument(document, true)
                    .build()
            )

            return true
        }

        return false
    }

    /**
     * True means the create request was started, not that the document is attached; a null request
     * yields false.
     */
    fun uploadDocument(document: Document): Boolean {
        value ?: return false

        val uploadedDoc = activeRepository.createDocument(document)

        // The callback reads value again, so if the facility is gone by then, addDocument2 just
        // returns false.
        uploadedDoc?.async {
            addCreatedDocument(it)
        }

        return uploadedDoc != null
    }

    private fun addCreatedDocument(document: Document?) {
        document ?: return
        addDocument2(document)
    }

    fun createDocumentFromUri(uri: String): Document? {
        // No document is created until a facility with an id is loaded.
        value?.id ?: return null
        return activeRepository.newDocument(uri, value?.id)
    }

    companion object {

        /**
         * Both variants listen for sync manager resets. Only the id variant also covers the
         * foreign repository; the other variant uses the wildcard id instead.
         */
        private fun createFilters(ooiId: String?): Array<IntentFilter> {
            if (ooiId != null) {
                val repoType = Repository.Type.FACILITIES
                val foreignRepoType = Repository.Type.FOREIGN_FACILITIES
                return arrayOf(
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),

                        // Filter for this facility
                        Repository.Broadcast.createUpdateIntentFilterFor(repoType, ooiId),
                        Repository.Broadcast.createDeleteIntentFilterFor(repoType, ooiId),
                        Repository.Broadcast.createUpdateIntentFilterFor(foreignRepoType, ooiId),
                        Repository.Broadcast.createDeleteIntentFilterFor(foreignRepoType, ooiId)
                )
            } else {
                val repoType = Repository.Type.FACILITIES
                return arrayOf(
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                        IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),

                        // Filter for all the facilities
                        Repository.Broadcast.createUpdateIntentFilterFor(repoType, "*"),
                        Repository.Broadcast.createDeleteIntentFilterFor(repoType, "*")
                )
            }
        }

    }

}
