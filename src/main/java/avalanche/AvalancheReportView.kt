package avalanche

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.comments.ui.DangerLevelText
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.Report
import com.zendelix.sdk.objects.ooi.Source
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport
import dimensions.DimensionUtils
import formatting.OoiFormatter

/**
 * One avalanche report of the report screen: its region's title and each danger of the report (the
 * level's text on the level's colour, with the altitude it changes at). Expanded, it also lists the
 * report's earlier issues, which open through the [Listener], the legend and the source. A tap on
 * the title expands or collapses it.
 */
class AvalancheReportView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface Listener {
        fun openUrl(url: String)
        fun showHistoryReport(avalancheReportId: String, reportIndex: Int)
        fun showLegend()
    }

    private val padding = DimensionUtils.dpToPx(context, 16f)
    private var listener: Listener? = null
    private val titleView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        setTypeface(typeface, Typeface.BOLD)
    }
    private val dangers = LinearLayout(context).apply { orientation = VERTICAL }
    private val details = LinearLayout(context).apply {
        orientation = VERTICAL
        visibility = GONE
    }
    private val history = LinearLayout(context).apply { orientation = VERTICAL }
    private val sourceView = TextView(context)

    init {
        orientation = VERTICAL
        setPadding(0, padding / 2, 0, padding / 2)
        addView(titleView)
        addView(dangers)
        addView(details)
        details.addView(history)
        details.addView(TextView(context).apply {
            setText(R.string.avalanche_legend)
            setPadding(0, padding / 2, 0, padding / 2)
            setOnClickListener { listener?.showLegend() }
        })
        details.addView(sourceView)
        titleView.setOnClickListener {
            details.visibility = if (details.visibility == VISIBLE) GONE else VISIBLE
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Shows the report's current danger and its earlier issues; null shows nothing. */
    fun setReport(report: AvalancheReport?) {
        titleView.text = report?.title
        showDangers(report?.report)
        showSource(report?.meta?.source)
        history.removeAllViews()
        report?.history.orEmpty().forEachIndexed { index, earlier ->
            history.addView(TextView(context).apply {
                text = OoiFormatter.create(context).dateFormatter().parse(earlier.validFrom).format(22)
                setPadding(0, padding / 4, 0, padding / 4)
                setOnClickListener { report?.id?.let { id -> listener?.showHistoryReport(id, index) } }
            })
        }
    }

    /** The first report of the screen starts expanded, the others collapsed. */
    fun setFirst(isFirst: Boolean) {
        details.visibility = if (isFirst) VISIBLE else GONE
    }

    /** Shows one issue of a region's report, without earlier issues. */
    fun bind(report: Report, title: String, source: Source) {
        titleView.text = title
        showDangers(report)
        showSource(source)
        history.removeAllViews()
    }

    fun expand() {
        details.visibility = VISIBLE
    }

    private fun showDangers(report: Report?) {
        dangers.removeAllViews()
        report?.dangers.orEmpty().mapNotNull { it.dangerLevels }.forEach { levels ->
            dangers.addView(TextView(context).apply {
                val altitude = levels.altitude?.let { " (${it} m)" } ?: ""
                text = DangerLevelText.describe(context, levels) + altitude
                setPadding(padding / 2, padding / 4, padding / 2, padding / 4)
                setBackgroundColor(ContextCompat.getColor(context, levelColor(levels.top)))
            })
        }
    }

    private fun showSource(source: Source?) {
        sourceView.text = source?.name
        sourceView.visibility = if (source?.name == null) GONE else VISIBLE
    }

    private fun levelColor(level: Int) = when (level) {
        1 -> R.color.avalanche_danger_level_1
        2 -> R.color.avalanche_danger_level_2
        3 -> R.color.avalanche_danger_level_3
        4 -> R.color.avalanche_danger_level_4
        5 -> R.color.avalanche_danger_level_5
        else -> R.color.avalanche_danger_level_unknown
    }
}
