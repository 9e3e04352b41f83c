/*
 * Loads avalanche reports for a list of region ids through a view model and shows them either as a
 * list or as one selected report. The arguments read in onCreate choose the mode, and onCreateView
 * wires up the views, pull-to-refresh and the reload button. onActivityCreated starts observing
 * the reports and drives the loading state from each emission. showReports rebuilds the report
 * container every time, and the listener callbacks open URLs, push a new instance of this fragment
 * for a history entry, or show the legend dialog.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import avalanche.AvalancheReportView
import binding.LayoutBinding
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.Report
import com.zendelix.sdk.objects.ooi.Source
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.framework.views.LoadingStateView
import formatting.DateFormatter
import formatting.OoiFormatter
import legend.AvalancheLegendFragment
import text.LocalizedText
import dimensions.DimensionUtils
import app.viewmodel.AvalancheReportViewModel
import java.util.concurrent.TimeUnit
import de.alpstein.alpregio.HochschwarzwaldAndroid.R as AppR

/**
 * Fragment
 * that displays avalanche reports
 */
class AvalancheReportFragment : AppFragment(), AvalancheReportView.Listener {

    private lateinit var viewModel: AvalancheReportViewModel
    private lateinit var dateFormatter: DateFormatter

    private var loadingStateView: LoadingStateView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var rootLayout: CoordinatorLayout? = null
    private var contentContainer: LinearLayout? = null
    private var titleView: TextView? = null

    private var contentView: View? = null
    private var avalancheContentContainer: LinearLayout? = null
    /**
     * Region ids whose reports are requested; when null, onActivityCreated never starts loading.
     */
    private var regionIds: ArrayList<String>? = null
    private var ooiId: String? = null
    /**
     * -1 selects the report's current entry, and any other value indexes into its history.
     */
    private var historyReportIndex: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These keys must match the ones written by newInstance.
        regionIds = arguments?.getStringArrayList("ooi_id_list")
        ooiId = arguments?.getString("ooi_id")
        // The elvis covers missing arguments, so the value is -1 whenever no bundle was supplied.
        historyReportIndex =
                arguments?.getInt("history_report_index_to_display", -1)
            ?: -1

        viewModel = ViewModelProvider(this).get(AvalancheReportViewModel::class.java)

        dateFormatter = OoiFormatter.create(requireContext()).dateFormatter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val binding = LayoutBinding.inflate(
            AppR.layout.fragment_avalanche_report_module, inflater, container)

        // The cast throws if the layout's root is not a CoordinatorLayout.
        rootLayout = binding.root as CoordinatorLayout

        val toolbar = rootLayout!!.findViewById<Toolbar>(AppR.id.toolbar)
        setupToolbar(toolbar)

        if (rootLayout != null) {
            swipeRefreshLayout = rootLayout!!.findViewById<View>(AppR.id.swipe_refresh_layout) as SwipeRefreshLayout?
            loadingStateView = rootLayout!!.findViewById(AppR.id.loading_state)
            contentContainer = rootLayout!!.findViewById(AppR.id.content_container)
            titleView = rootLayout!!.findViewById(AppR.id.avalanche_report_title)
            avalancheContentContainer = rootLayout!!.findViewById(AppR.id.avalanche_content_container)
        }

        // 180 dp is converted to pixels, so the drag needed to trigger a refresh is the same
        // physical length on every screen density.
        if (swipeRefreshLayout != null) {
            // Set larger spinner distance to trigger refresh
            swipeRefreshLayout!!.setDistanceToTriggerSync(DimensionUtils.dpToPx(requireContext(), 180f))
        }

        if (swipeRefreshLayout != null) {
            // Set up the swipe refresh listener
            swipeRefreshLayout!!.setOnRefreshListener {
                // The spinner stays on until the next setLoadingState call, which clears it for
                // every state.
                swipeRefreshLayout?.isRefreshing = true
                viewModel.refresh()
            }
        }

        // A reload hides the content behind the busy state and requests a fresh load from the view
        // model.
        loadingStateView?.setOnReloadClickListener {
            setLoadingState(LoadingStateView.State.BUSY)
            viewModel.load()
        }

        // Set the content view as the binding root.
        contentView = binding.root

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The loading state is set to busy before observing, so the busy indicator shows until the
        // first emission arrives.
        regionIds?.let { regionIds ->
            // We're about to start loading
            setLoadingState(LoadingStateView.State.BUSY)

            viewModel.getAvalancheReports(regionIds)
                    .observe(lifecycleOwner(), Observer {
                        // A null emission counts as a failed load and shows the error state. Any
                        // list, even an empty one, is rendered.
                        if (it != null) {
                            setLoadingState(LoadingStateView.State.IDLE)
                            showReports(it)
                        } else {
                            setLoadingState(LoadingStateView.State.ERRONEOUS)
                        }
                    })
        }
    }

    /**
     * isFirst is true only for index 0 in showReports.
     */
    private fun addReportView(report: AvalancheReport?, isFirst: Boolean) {
        val reportView = AvalancheReportView(requireContext())
        reportView.setReport(report)
        reportView.setFirst(isFirst)
        reportView.setListener(this)

        avalancheContentContainer?.addView(reportView)
    }

    /**
     * Returns silently when any part is missing, for example an unknown ooiId or an out-of-range
     * history index, which leaves the container empty.
     */
    private fun addSingleReportView(report: Report?, title: String?, source: Source?) {
        if (report == null || title == null || source == null) {
            return
        }

        val reportView = AvalancheReportView(requireContext())
        reportView.bind(report, title, source)
        reportView.expand()
        reportView.setListener(this)

        avalancheContentContainer?.addView(reportView)
    }

    /**
     * Content is visible only in the idle states and hidden while busy or in error. States not
     * listed leave the visibility unchanged.
     */
    private fun setLoadingState(state: LoadingStateView.State) {
        loadingStateView?.state = state

        when (state) {
            LoadingStateView.State.IDLE, LoadingStateView.State.IDLE_MESSAGE -> {
                swipeRefreshLayout?.visibility = View.VISIBLE
            }
            LoadingStateView.State.BUSY, LoadingStateView.State.BUSY_MESSAGE -> {
                swipeRefreshLayout?.visibility = View.GONE
            }
            LoadingStateView.State.ERRONEOUS, LoadingStateView.State.ERRONEOUS_MESSAGE, LoadingStateView.State.ERRONEOUS_ICON -> {
                swipeRefreshLayout?.visibility = View.GONE
            }
            else -> {
            }
        }

        // Runs for every state, so each load result ends a pull-to-refresh gesture.
        swipeRefreshLayout?.isRefreshing = false
    }

    private fun showReports(avalancheReports: List<AvalancheReport>) {
        // Cleared first because every emission of the observed data calls this again, and old
        // views would otherwise pile up.
        avalancheContentContainer?.removeAllViews()

        val filterId = ooiId
        // A non-empty ooiId switches to single-report mode, filtered from the full list.
        if (filterId != null && filterId.isNotEmpty()) {
            val avalancheReport = avalancheReports.firstOrNull { it.id == ooiId }
            val reportOoi: Report? =
                    if (historyReportIndex != -1) {
                        // getOrNull yields null for an index outside the history, which ends in
                        // the early return in addSingleReportView.
                        avalancheReport?.history?.getOrNull(historyReportIndex)
                    } else {
                        avalancheReport?.report
                    }

            val startDate = dateFormatter.parse(reportOoi?.validFrom).toMillis()

            // Without validTo the period is taken as 24 hours (86,400,000 ms) after the start.
            val endDate = reportOoi?.validTo
                    ?.let { dateFormatter.parse(it).toMillis() }
                    ?: (TimeUnit.HOURS.toMillis(24) + startDate)

            // Middle of the validity period
            val date = Math.abs(endDate - startDate) / 2.0 + startDate

            // The title uses the middle of the validity period. For example, validFrom at 0 ms
            // with no validTo gives an end of 86,400,000 ms and a title timestamp of 43,200,000
            // ms, twelve hours after the start.
            titleView?.run {
                text = LocalizedText.create(requireContext(), R.string.avalanche_report_on)
                        .arg(dateFormatter.forTimestamp(date.toLong()).format(22))
                        .build()
            }
            // A single report never shows the multiple-reports hint.
            rootLayout?.findViewById<View>(AppR.id.avalanche_report_multiple_reports)?.visibility = View.GONE
            addSingleReportView(reportOoi, avalancheReport?.title, avalancheReport?.meta?.source)
        } else {
            // In list mode the title shows the current time rather than any report's validity.
            val date = System.currentTimeMillis()
            titleView?.run {
                text = LocalizedText.create(requireContext(), R.string.avalanche_report_on)
                        .arg(dateFormatter.forTimestamp(date).format(22))
                        .build()
            }

            // The hint appears only when two or more reports are listed.
            rootLayout?.findViewById<View>(AppR.id.avalanche_report_multiple_reports)?.visibility =
                    if (avalancheReports.size > 1) View.VISIBLE else View.GONE
            avalancheReports.forEachIndexed { i, report ->
                addReportView(report, i == 0)
            }
        }
    }

    override fun openUrl(url: String) {
        // When no intent can be built for the URL, the URL is passed to ProBenefitsFragment
        // instead.
        val intent = IntentFactory.createUrlIntent(context, url)
        if (intent != null) {
            startActivity(intent)
        } else {
            navigator.openFragment(ProBenefitsFragment.newInstance(url), null)
        }
    }

    /**
     * Pushes a new instance of this fragment with the same region ids, so it loads the whole list
     * again and then filters to the chosen report and history index.
     */
    override fun showHistoryReport(avalancheReportId: String, reportIndex: Int) {
        regionIds?.let {
            navigator.openFragment(newInstance(it, avalancheReportId, reportIndex), null)
        }
    }

    override fun showLegend() {
        // The tag identifies the legend dialog among the fragments.
        showDialog(AvalancheLegendFragment.newInstance(), "legend_fragment")
    }

    companion object {
        @JvmStatic
        fun newInstance(avalancheReportRegionIds: ArrayList<String>, ooiId: String? = null, historyReportIndex : Int = -1): AvalancheReportFragment {
            val fragment = AvalancheReportFragment()
            val arguments = Bundle()

            arguments.putInt("module_title_id", R.string.avalanche_report)
            arguments.putStringArrayList("ooi_id_list", avalancheReportRegionIds)
            ooiId?.let {
                arguments.putString("ooi_id", it)
            }
            arguments.putInt("history_report_index_to_display", historyReportIndex)
            fragment.arguments = arguments

            return fragment
        }
    }

}
