package com.zendelix.framework.views.rangebar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.SeekBar

/**
 * Picks a range of ticks (left index up to right index) with two thumbs. The left thumb reaches
 * the last tick only where that value alone is allowed.
 */
class RangeBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun interface OnRangeBarChangeListener {
        fun onRangeChangeListener(rangeBar: RangeBar, leftIndex: Int, rightIndex: Int)
    }

    private val left = SeekBar(context)
    private val right = SeekBar(context)
    private var listener: OnRangeBarChangeListener? = null
    private var tickCount = 2
    private var allowLastValueOnly = false

    var leftIndex = 0
        private set
    var rightIndex = 1
        private set

    init {
        orientation = VERTICAL
        addView(left)
        addView(right)
        val change = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    if (seekBar === left) setRange(progress, maxOf(progress, rightIndex)) else setRange(minOf(leftIndex, progress), progress)
                    listener?.onRangeChangeListener(this@RangeBar, leftIndex, rightIndex)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        left.setOnSeekBarChangeListener(change)
        right.setOnSeekBarChangeListener(change)
        setTickCount(2)
    }

    fun setTickCount(count: Int) {
        tickCount = maxOf(count, 1)
        left.max = tickCount - 1
        right.max = tickCount - 1
        setRange(0, tickCount - 1)
    }

    fun setAllowLastValueOnly(allow: Boolean) {
        allowLastValueOnly = allow
        setRange(leftIndex, rightIndex)
    }

    fun setRange(from: Int, to: Int) {
        val lastLeft = if (allowLastValueOnly) tickCount - 1 else maxOf(tickCount - 2, 0)
        leftIndex = from.coerceIn(0, lastLeft)
        rightIndex = to.coerceIn(leftIndex, tickCount - 1)
        left.progress = leftIndex
        right.progress = rightIndex
    }

    fun setOnRangeBarChangeListener(listener: OnRangeBarChangeListener?) {
        this.listener = listener
    }
}
