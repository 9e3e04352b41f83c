/*
 * ViewPager whose intercept and touch callbacks catch an IllegalArgumentException from the base
 * implementation, print its stack trace and report the event as not handled, so the exception does
 * not propagate.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

// Swallows IllegalArgumentException thrown by ViewPager's touch handling
class PhotoViewWorkaroundViewPager(context: Context, attrs: AttributeSet?)
    : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (error: IllegalArgumentException) {
            error.printStackTrace()
            // Returning false lets the event continue on to the child views.
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (error: IllegalArgumentException) {
            error.printStackTrace()
            false
        }
    }
}
