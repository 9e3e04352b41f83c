package com.zendelix.showcase.framework

import android.content.Context
import android.view.View
import com.zendelix.showcase.framework.views.AdMobView

/** The ad slots of a screen: pro members see none. (Ads themselves are a stand-in: the slots stay empty.) */
object AdMobViews {
    @JvmStatic
    fun update(context: Context?, isProUser: Boolean, views: List<AdMobView>) {
        views.forEach { it.visibility = if (isProUser) View.GONE else View.VISIBLE }
    }
}
