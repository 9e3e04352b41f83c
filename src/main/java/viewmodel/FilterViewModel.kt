package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.nearby.AdsSnippetsDataSource
import app.nearby.OoiDataSource
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.filter.FilterQuery
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.api.filter.FilterType
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.filter.FilterSetting
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.project.ContentType
import com.zendelix.sdk.objects.search.SearchSetting
import com.zendelix.sdk.objects.search.SearchType

/**
 * The search filter screen's state: the filter being edited (kept over recreation) and the
 * settings, category trees and content types it offers, loaded from the server.
 */
class FilterViewModel(application: Application) : AndroidViewModel(application) {

    /** The filter as the screen edits it; the source it came from keeps its ads and list. */
    inner class FilterState {
        private var source: OoiDataSource? = null
        private var original: FilterQueryX = FilterQueryX.builder().build()
        private var parameters: FilterQueryX.Builder = original.newBuilder()

        internal fun start(source: OoiDataSource?) {
            this.source = source
            original = (source as? AdsSnippetsDataSource)?.filterQuery ?: FilterQueryX.builder().build()
            parameters = original.newBuilder()
        }

        fun getParameters(): FilterQueryX.Builder = parameters

        fun getQuery(): FilterQueryX = parameters.build()

        /** The kind of content searched for: the first type the filter names. */
        fun getOoiType(): OoiType? =
            getQuery().types.firstNotNullOfOrNull { type -> OoiType.values().firstOrNull { it.mRawValue == type.mRawValue } }

        fun setOoiType(type: OoiType?) {
            parameters.type(type?.let { SearchType.from(it) })
        }

        /** The kind of content can be changed unless the filter came with one. */
        fun isOoiSelectionEnabled(): Boolean = original.types.isEmpty()

        /** Drops the edits since the filter was handed in, all but the kind of content (which the screen changes or resets itself). */
        fun clearChanges() {
            parameters = original.newBuilder().type(getQuery().types.firstOrNull())
        }

        /** The edited filter as a search source, with the ads and list of the source it came from. */
        fun getDataSource(): OoiDataSource = AdsSnippetsDataSource(getQuery()).also {
            it.adsCampaignQuery = source?.adsCampaignQuery
            it.snippetIdSource = source?.snippetIdSource
        }
    }

    private val oax = OAX(application)
    private val filterState = FilterState()

    fun getFilterState(): FilterState = filterState

    fun setDataSource(source: OoiDataSource?) = filterState.start(source)

    fun getSearchSettings(): LiveData<List<SearchSetting>> = load(oax.search().loadSearchSettings())

    /** The filter settings the server offers for searches (of any type: the settings are not kept per type). */
    fun getFilterSettings(type: FilterType?, format: FilterQuery.QuantityFormat?): LiveData<List<FilterSetting>> =
        load(oax.search().loadSearchSettings()) { settings -> settings.flatMap { it.filterSettings.orEmpty() } }

    /** The filter settings for a category of the type; the server keeps them with the search settings. */
    fun getCategoryFilterSettings(type: FilterType?, category: String?, format: FilterQuery.QuantityFormat?): LiveData<List<FilterSetting>> =
        getFilterSettings(type, format)

    /** The type's category tree with its sub categories, as the filter's category picker lists it. */
    fun getCategoryTree(type: OoiType?): LiveData<CategoryTree> =
        if (type == null) MutableLiveData() else load(oax.category().loadTree(type, true))

    fun getContentTypes(): LiveData<List<ContentType>> = load(oax.project().contentTypes())

    private fun <T> load(request: BaseRequest<T>): LiveData<T> = load(request) { it }

    private fun <T, V> load(request: BaseRequest<T>, convert: (T) -> V): LiveData<V> {
        val data = MutableLiveData<V>()
        request.async { result -> result?.let { data.postValue(convert(it)) } }
        return data
    }
}
