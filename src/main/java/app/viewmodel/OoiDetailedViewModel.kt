/*
 * Gives the base view model a pager over the data source stored under "ooi_data_source" and passes
 * 10 to OoiDataPager. A missing source yields null, and hasValidArguments then returns false.
 */
package app.viewmodel

import android.app.Application
import android.os.Bundle
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import app.nearby.OoiDataSource
import app.detail.OoiDataPager
import app.detail.PagerLiveData

class OoiDetailedViewModel(application: Application) : ChallengeViewModel2<OoiDetailed>(application) {

    override fun createDataSource(savedInstanceState: Bundle?): PagerLiveData<OoiDetailed>? {
        val dataSource =
            savedInstanceState?.getParcelable<OoiDataSource?>("ooi_data_source") ?: return null
        return OoiDataPager(getApplication(), 10, dataSource)
    }

    override fun hasValidArguments(savedInstanceState: Bundle?): Boolean =
        savedInstanceState?.getParcelable<OoiDataSource>("ooi_data_source") != null

}
