package viewmodel

import android.app.Application
import android.os.Bundle
import app.detail.OoiSnippetLoader
import app.detail.PagerLiveData
import app.nearby.OoiDataSource
import app.viewmodel.ChallengeViewModel2
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * The snippets of a list screen, paged from the data source in its arguments ("ooi_data_source"),
 * in pages of the size the screen asks for ("page_size").
 */
class SnippetViewModel(application: Application) : ChallengeViewModel2<OoiSnippet>(application) {

    override fun hasValidArguments(arguments: Bundle?): Boolean = dataSourceOf(arguments) != null

    override fun createDataSource(arguments: Bundle?): PagerLiveData<OoiSnippet>? =
        dataSourceOf(arguments)?.let {
            OoiSnippetLoader(getApplication(), arguments?.getInt(KEY_PAGE_SIZE)?.takeIf { size -> size > 0 } ?: PAGE_SIZE, it)
        }

    private fun dataSourceOf(arguments: Bundle?): OoiDataSource? = arguments?.getParcelable(KEY_DATA_SOURCE)

    companion object {
        private const val KEY_DATA_SOURCE = "ooi_data_source"
        private const val PAGE_SIZE = 20
        const val KEY_PAGE_SIZE = "page_size"
    }
}
