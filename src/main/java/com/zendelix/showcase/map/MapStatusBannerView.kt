package com.zendelix.showcase.map

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.zendelix.navigation.R
import tracking.BuddyBeaconStatus

/**
 * A banner over the map that shows a running feature (the buddy beacon being sent). It asks its
 * listener to be shown while there is a status, and a tap hands the status's action to it.
 */
class MapStatusBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    enum class Action { SHOW_AUDIO_GUIDE_STATUS, SHOW_BUDDY_BEACON_STATUS }

    interface Listener {
        fun setStatusBannerVisible(visible: Boolean)
        fun onBannerAction(action: Action?)
    }

    private var listener: Listener? = null
    private var action: Action? = null

    init {
        setOnClickListener { listener?.onBannerAction(action) }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
        refresh()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refresh()
    }

    /** Reads the status again and tells the listener whether there is one to show. */
    fun refresh() {
        action = if (BuddyBeaconStatus.isEnabled(context)) Action.SHOW_BUDDY_BEACON_STATUS else null
        text = if (action != null) context.getString(R.string.buddybeacon_sending) else null
        listener?.setStatusBannerVisible(action != null)
    }
}
