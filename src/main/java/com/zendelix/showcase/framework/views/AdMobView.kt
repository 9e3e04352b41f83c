// Stand-in for the ad banner view: ads are not rebuilt. This is a plain, empty view that
// lets the screens that hold ad slots lay out and run; it loads and shows no ads.
package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdMobView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
