package com.zendelix.showcase.framework

import androidx.fragment.app.Fragment
import com.zendelix.showcase.framework.views.AdMobView
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/**
 * Binds the ad slots of a content's detail page once its content has loaded: like every screen's
 * slots, shown for users without a pro membership (ads are a stand-in: the slots stay empty).
 */
object AdsBinder {
    @JvmStatic
    fun bind(fragment: Fragment, ooi: OoiDetailed, adViews: List<AdMobView>) {
        adViews.forEach { AdMobHelper.bindAdView(fragment, it) }
    }
}
