package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.CategoryTreeLiveData
import com.zendelix.sdk.objects.category.CategoryTree

class CategoryTreeViewModel(application: Application) : AndroidViewModel(application) {
    private var categoryTreeRequester: CategoryTreeLiveData? = null

    public override fun onCleared() {
        super.onCleared()

        categoryTreeRequester?.stop()
    }

    /**
     * Gets the category-tree as [LiveData].
     * The request will be started automatically.
     *
     * @param dataSource The [CategoryTreeLiveData.CategoryTreeType] to get the categories from.
     */
    fun getCategoryTree(
        dataSource: CategoryTreeLiveData.CategoryTreeType,
        includeSubCategories: Boolean
    ): LiveData<CategoryTree> {
        // Only the first call creates the requester; later calls return the same LiveData and
        // ignore their arguments.
        categoryTreeRequester?.let {
            return it
        }

        val requester = CategoryTreeLiveData(getApplication(), dataSource, includeSubCategories).also { it.start() }
        categoryTreeRequester = requester

        return requester
    }

    /**
     * Refresh an already running category-tree live data to force an update.
     */
    fun refreshCategories() {
        // Does nothing until getCategoryTree has been called.
        categoryTreeRequester?.requestSync()
    }
}
