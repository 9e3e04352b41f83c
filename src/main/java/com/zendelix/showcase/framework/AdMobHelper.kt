package com.zendelix.showcase.framework

import androidx.fragment.app.Fragment
import com.zendelix.showcase.framework.views.AdMobView
import deeplink.UserSession

/** Binds a screen's ad slot: shown for users without a pro membership. (Ads are a stand-in: the slot stays empty.) */
object AdMobHelper {
    @JvmStatic
    fun bindAdView(fragment: Fragment, adView: AdMobView?) {
        adView ?: return
        AdMobViews.update(fragment.context, UserSession.user?.membership?.isProUser == true, listOf(adView))
    }
}
