package com.zendelix.showcase.framework.views

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The avalanche danger card of a detail page: a title, an optional text, the loading state, the
 * danger icons of three reports (two reports back, the previous one, the current one) with their
 * dates, and a more-info line.
 */
class AvalancheReportView(context: Context) : LinearLayout(context) {

    private val titleView = TextView(context)
    private val additionalTextView = TextView(context)
    private val loadingStateView = LoadingStateView(context)
    private val columns = List(3) { Column(context) }
    private val moreInfoView = TextView(context)

    /** The icon of the report two reports back. */
    val firstIcon: ImageView get() = columns[0].icon
    val secondIcon: ImageView get() = columns[1].icon
    /** The icon of the current report. */
    val thirdIcon: ImageView get() = columns[2].icon

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(additionalTextView)
        addView(loadingStateView)
        val row = LinearLayout(context).apply { orientation = HORIZONTAL }
        columns.forEach { row.addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        addView(row)
        addView(moreInfoView)
        moreInfoView.visibility = View.GONE
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setAdditionalTextOrHide(text: String?) {
        additionalTextView.text = text
        additionalTextView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setProgressState(state: LoadingStateView.State) {
        loadingStateView.state = state
    }

    fun setLoadingStateOnReloadClickListener(listener: OnClickListener?) {
        loadingStateView.setOnReloadClickListener(listener)
    }

    fun setThirdReportInfo(shortDate: String, fullDate: String, onClick: () -> Unit) = columns[0].bind(shortDate, fullDate, onClick)

    fun setSecondReportInfo(shortDate: String, fullDate: String, onClick: () -> Unit) = columns[1].bind(shortDate, fullDate, onClick)

    fun setCurrentReportInfo(shortDate: String, fullDate: String, onClick: () -> Unit) = columns[2].bind(shortDate, fullDate, onClick)

    fun setMoreInfo(text: String, onClick: () -> Unit) {
        moreInfoView.text = text
        moreInfoView.visibility = View.VISIBLE
        moreInfoView.setOnClickListener { onClick() }
    }

    /** One report: its danger icon above its date. */
    private class Column(context: Context) : LinearLayout(context) {
        val icon = ImageView(context)
        private val date = TextView(context)

        init {
            orientation = VERTICAL
            addView(icon, LayoutParams(LayoutParams.MATCH_PARENT, (40 * resources.displayMetrics.density).toInt()))
            addView(date)
        }

        fun bind(shortDate: String, fullDate: String, onClick: () -> Unit) {
            date.text = shortDate
            contentDescription = fullDate
            setOnClickListener { onClick() }
        }
    }
}
