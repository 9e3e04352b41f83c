/*
 * Loads the project's content types into a lazily created SyncLiveData that lives as long as the
 * ViewModel and is stopped when it is cleared.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.objects.project.ContentType

/**
 * A ViewModel used to load the content types.
 */
class ContentTypesViewModel(application: Application) : AndroidViewModel(application) {

    private var contentTypes: SyncLiveData<List<ContentType>>? = null

    override fun onCleared() {
        super.onCleared()
        contentTypes?.stop()
    }

    fun getContentTypes(): LiveData<List<ContentType>> {
        // The LiveData is created and started on the first call only; later calls share the same
        // instance.
        if (contentTypes != null) {
            return contentTypes!!
        }

        contentTypes = ContentTypesLiveData(getApplication()).apply {
            start()
        }
        return contentTypes!!
    }

    fun refresh() {
        // Does nothing until getContentTypes has created the LiveData; afterwards it reruns the
        // API request, whose answer replaces the value.
        contentTypes?.requestSync()
    }

    class ContentTypesLiveData(application: Application) : SyncLiveData<List<ContentType>>(application) {

        override fun requestSync() {
            api.project().contentTypes()
                .async { apiResponse ->
                    value = apiResponse
                }
        }
    }
}
