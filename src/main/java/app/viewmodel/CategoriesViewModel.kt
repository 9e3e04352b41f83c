package app.viewmodel

import android.app.Application
import androidx.core.util.Pair
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.CategoryTreeLiveData
import app.detail.CompositeLiveData
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.utils.extensions.findCategory
import kotlin.math.max
import kotlin.math.min

internal class CategoriesViewModel(application: Application) : AndroidViewModel(application) {
    private var categoryTreeSource: CompositeLiveData<List<CategoryTree>>? = null

    private val categoryTrees = mutableListOf<CategoryTree>()
    private val categoryRequesters = mutableListOf<CategoryTreeLiveData>()

    public override fun onCleared() {
        categoryTreeSource?.stop()

        super.onCleared()
    }

    fun retryEmptyRequesters() {
        for (requester in categoryRequesters) {
            // Only requesters that have produced no value yet are requested again.
            if (requester.value == null) {
                requester.requestSync()
            }
        }
    }

    fun loadCategories(categoryDefinitions: List<Pair<OoiType, String?>>): LiveData<List<CategoryTree>> {
        // Cached after the first call; later definitions are ignored.
        categoryTreeSource?.let {
            return it
        }

        // Clear previous data!
        categoryTrees.clear()
        categoryRequesters.clear()

        // Map the requested categories to their type
        // ooiType -> [category, category, ...]
        val categoryDefinitionsMap = LinkedHashMap<OoiType?, MutableList<String?>>()
        // Groups definitions by ooi type; LinkedHashMap keeps the types in first-seen order.
        for (p in categoryDefinitions) {
            val x = p.first
            categoryDefinitionsMap.getOrPut(x) { mutableListOf() }.add(p.second)
        }

        val categoryTreeSource = CompositeLiveData<List<CategoryTree>>(getApplication())

        // To keep the original order in the final list we need to remember the position of
        // the respective category in the initial list.
        // A position of -1 means: add it to the front of the final list.

        // Map the ooiType to the correct CategoryTreeType in order to query the category data
        var i = 0
        for ((ooiType, value) in categoryDefinitionsMap.entries) {
            if (ooiType == null) continue

            val requester = CategoryTreeLiveData(getApplication(), CategoryTreeLiveData.CategoryTreeType.toCategoryTreeType(ooiType))
            categoryRequesters += requester

            categoryTreeSource.addSource(requester) { fetchedTree ->
                if (fetchedTree == null) {
                    // A failed tree clears the combined result.
                    categoryTreeSource.value = null
                } else {
                    for (catId in value) {
                        if (catId == null) continue
                        val loadedCategory = fetchedTree.findCategory(catId) ?: continue

                        val index = categoryDefinitions.indexOfFirst { pair ->
                            pair.first == ooiType && pair.second == catId
                        }

                        // The original position is clamped into the current list so trees arriving
                        // in any order insert in bounds. Example: definitions [A1, B1, A2]; B
                        // arrives first, B1 goes to 0; then A1 to 0 and A2 to 2, giving [A1, B1,
                        // A2].
                        categoryTrees.add(max(0, min(categoryTrees.size, index)), loadedCategory)
                    }

                    // The combined list is published only once the counter reaches the number of
                    // grouped types.
                    if (++i == categoryDefinitionsMap.size) {
                        // All definitions loaded
                        this.categoryTreeSource?.value = categoryTrees.toList()
                    }
                }
            }
        }

        this.categoryTreeSource = categoryTreeSource
        // Started after the property is assigned, because the source callbacks publish through
        // this.categoryTreeSource.
        categoryTreeSource.start()

        return categoryTreeSource
    }
}
