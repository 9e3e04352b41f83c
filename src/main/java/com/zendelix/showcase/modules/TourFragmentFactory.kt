package com.zendelix.showcase.modules

import com.zendelix.sdk.objects.ooi.snippet.OoiType

/** The screen of a tour that was just made from another content. */
object TourFragmentFactory {

    /** What the tour was made from. */
    enum class ConvertMode { CONVERT_TRACK }

    /** The detail page of the new tour [tourId]. */
    @JvmStatic
    fun newInstance(tourId: String, convertMode: ConvertMode): OoiDetailFragment = OoiDetailFragment.fromType(tourId, OoiType.TOUR)
}
