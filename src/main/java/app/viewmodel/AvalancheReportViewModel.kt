/*
 * Keeps at most one avalanche-report loader alive, tied to the list of IDs last requested.
 * getAvalancheReports returns the existing loader when the IDs are equal; otherwise it starts a
 * new one. refresh and load pass through to the current loader and do nothing before the first
 * request. Each loader writes its async result into its own value, and onCleared stops it.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport
import app.detail.SyncLiveData

/**
 * Loads avalanche reports.
 */
public class AvalancheReportViewModel(application: Application) : AndroidViewModel(application) {

    private var reports: SyncLiveData<List<AvalancheReport>>? = null

    private var reportIds: List<String>? = null

    override fun onCleared() {
        super.onCleared()

        reports?.stop()
    }

    public fun getAvalancheReports(ids: List<String>): LiveData<List<AvalancheReport>> {
        // Reuse the current loader if the same IDs are requested again
        reports?.let { current ->
            if (reportIds == ids) {
                return current
            }
        }

        // The replaced loader is stopped before its reference is overwritten, because nothing here
        // could reach it afterwards.
        reports?.stop()
        reportIds = ids

        return AvalancheReportsLoader(ids, getApplication()).apply {
            reports = this
            start()
        }
    }

    public fun refresh() {
        reports?.refresh()
    }

    public fun load() {
        reports?.requestSync()
    }

    internal class AvalancheReportsLoader(
        private val ids: List<String>,
        application: Application
    ) : SyncLiveData<List<AvalancheReport>>(
        application, null
    ) {

        override fun requestSync() {
            api.contents().loadAvalancheReports(ids).async(ResultListener { reports ->
                value = reports
            })
        }

        /**
         * Differs from requestSync only in requesting the UPDATE caching policy.
         */
        override fun refresh() {
            api.contents().loadAvalancheReports(
                ids, CachingOptions.builder()
                    .policy(CachingOptions.Policy.UPDATE)
                    .build()
            ).async(ResultListener { reports ->
                value = reports
            })
        }
    }

}
