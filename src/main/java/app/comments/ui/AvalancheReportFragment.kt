/*
 * Shows a summary of avalanche reports for the ids passed in the arguments. The view model loads
 * the reports, and the fragment picks the report whose bottom or top danger level is highest. It
 * binds that report and up to two of its history entries to three icon slots, each with dates. The
 * ids are read in onCreate, the view is built in onCreateView, and the LiveData is observed in
 * onActivityCreated, so results only reach a view that already exists. Any tap on a report row or
 * on the more-info row opens a module fragment with the same id list.
 */
package app.comments.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.objects.ooi.Report
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport
import com.zendelix.showcase.framework.views.AvalancheReportView
import com.zendelix.showcase.framework.views.LoadingStateView

import extensions.avalancheDanger
import extensions.dangerOf
import formatting.DateFormatter
import formatting.OoiFormatter
import com.zendelix.showcase.framework.AppFragment
import images.ImageLoader
import dimensions.DimensionUtils
import app.viewmodel.AvalancheReportViewModel
import kotlin.math.max

class AvalancheReportFragment : AppFragment() {

    private lateinit var viewModel: AvalancheReportViewModel
    private lateinit var dateFormatter: DateFormatter

    /**
     * Ids from the "ooi_id_list" argument; when null, nothing is observed and openReports does
     * nothing.
     */
    private var reportIds: ArrayList<String>? = null

    /**
     * Set in onCreateView; every later view update goes through this nullable reference, so it is
     * skipped when no view exists.
     */
    private var contentView: AvalancheReportView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reportIds = arguments?.getStringArrayList("ooi_id_list")

        viewModel = ViewModelProvider(this).get(AvalancheReportViewModel::class.java)

        val context = requireContext()
        dateFormatter = OoiFormatter.create(context)
                .dateFormatter()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        reportIds?.let {
            // Each emission goes to handleReportsResult, including results produced after the
            // reload listener calls viewModel.load().
            viewModel.getAvalancheReports(it).observe(lifecycleOwner(), Observer { reports ->
                handleReportsResult(reports)
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = AvalancheReportView(requireContext())
        contentView = view

        view.setLoadingStateOnReloadClickListener {
            contentView?.setProgressState(LoadingStateView.State.BUSY)
            viewModel.load()
        }

        view.setAdditionalTextOrHide(null)

        val title = resources.getString(R.string.avalancheReport)
        view.setTitle(title)

        return contentView
    }

    private fun handleReportsResult(result: List<AvalancheReport>?) {
        if (result != null) {
            contentView?.setProgressState(LoadingStateView.State.IDLE)
            showReports(result)
        } else {
            contentView?.setProgressState(LoadingStateView.State.ERRONEOUS)
        }
    }

    private fun formatFullDate(dateString: String): String {
        // Both date helpers parse the same string and differ only in the flag value handed to
        // format.
        return dateFormatter.parse(dateString).format(131092)
    }

    private fun formatShortDate(dateString: String): String {
        return dateFormatter.parse(dateString).format(2)
    }

    private fun bindDangerIcon(imageView: ImageView?, report: Report?) {
        if (imageView == null || report == null) {
            return
        }

        // A report without danger data leaves the icon untouched, including its content
        // description.
        val dangerLevels = report.dangerOf()?.dangerLevels ?: return

        val context: Context = requireContext()

        imageView.contentDescription = DangerLevelText.describe(context, dangerLevels)

        // Danger levels with altitude information get a taller icon
        if (dangerLevels.altitude != null) {
            val layoutParams = imageView.layoutParams
            // Only the height is changed here; a report without altitude keeps the height from the
            // layout.
            layoutParams.height = DimensionUtils.dpToPx(context, 60f)
        }

        ImageLoader.load(context, OAGlide.with(this), dangerLevels.bottom, dangerLevels.top, dangerLevels.altitude).into(imageView)
    }

    private fun openReports() {
        reportIds?.let {
            navigator.openFragment(com.zendelix.showcase.modules.AvalancheReportFragment.newInstance(it), null)
        }
    }

    private fun showReports(reports: List<AvalancheReport>?) {
        reports ?: return

        // Find the most dangerous report (higher value wins if multiple are available)
        var mostDangerousReport: AvalancheReport? = null
        // Starting at 0 means a report whose bottom and top are both 0 or lower is never picked.
        // The strict > keeps the earlier report on ties: levels (2,3) and then (3,1) both give 3,
        // so the first report stays.
        var mostDangerValue = 0
        for (report in reports) {
            val danger = report.avalancheDanger() ?: continue

            val highestDangerLevel = max(danger.dangerLevels.bottom, danger.dangerLevels.top)

            if (highestDangerLevel > mostDangerValue) {
                mostDangerousReport = report
                mostDangerValue = highestDangerLevel
            }
        }

        // When no report has danger data above 0, the three slots and date rows stay as they were.
        if (mostDangerousReport == null) {
            return
        }

        val currentReport = mostDangerousReport.report
        val history = mostDangerousReport.history
        // History index 0 is shown as the previous report and index 1 as the one before it; a
        // missing entry gives null, which bindDangerIcon ignores.
        val prevReport = history.getOrNull(0)
        val prevPrevReport = history.getOrNull(1)

        bindDangerIcon(contentView?.firstIcon, prevPrevReport)
        bindDangerIcon(contentView?.secondIcon, prevReport)
        bindDangerIcon(contentView?.thirdIcon, currentReport)

        // Date rows for history entries are set only when the entry exists; the current report
        // always gets its row.
        if (prevPrevReport != null) {
            contentView?.setThirdReportInfo(formatShortDate(prevPrevReport.validFrom),
                    formatFullDate(prevPrevReport.validFrom)) {
                openReports()
            }
        }

        if (prevReport != null) {
            contentView?.setSecondReportInfo(formatShortDate(prevReport.validFrom),
                    formatFullDate(prevReport.validFrom)) {
                openReports()
            }
        }

        contentView?.setCurrentReportInfo(formatShortDate(currentReport.validFrom),
                formatFullDate(currentReport.validFrom)) {
            openReports()
        }

        contentView?.setMoreInfo(resources.getString(R.string.avalancheReport)) {
            openReports()
        }
    }

    companion object {

        @JvmStatic
        fun create(reportIds: ArrayList<String>): AvalancheReportFragment {
            return AvalancheReportFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList("ooi_id_list", reportIds)
                }
            }
        }
    }

}
