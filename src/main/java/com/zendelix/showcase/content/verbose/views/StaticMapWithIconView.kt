/*
 * Wraps a StaticMapView inflated from a layout. It forwards the action listener and bind calls to
 * that map view, then copies the inner view's visibility so the wrapper appears and disappears
 * along with the map.
 */
package com.zendelix.showcase.content.verbose.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.comments.ui.ChallengeActionListener
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import de.alpstein.alpregio.HochschwarzwaldAndroid.R
import details.OoiDetailedView
import formatting.OoiFormatter

class StaticMapWithIconView : ConstraintLayout, OoiDetailedView {

    var staticMapView: StaticMapView? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context, attrs)
    }

    fun initViews(context: Context, attrs: AttributeSet?) {

        inflate(context, R.layout.view_static_map_with_icon, this)

        staticMapView = findViewById(R.id.static_map_view)

        // The wrapper starts hidden until bind copies the inner visibility.
        visibility = View.GONE
    }

    override fun setActionListener(listener: ChallengeActionListener) {

        staticMapView?.setActionListener(listener)
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, detailed: OoiDetailed) {

        staticMapView?.bind(oa, glideRequests, formatter, detailed)

        // If the inner map view was not found, the elvis fallback keeps the wrapper GONE.
        visibility = staticMapView?.visibility ?: View.GONE
    }
}
