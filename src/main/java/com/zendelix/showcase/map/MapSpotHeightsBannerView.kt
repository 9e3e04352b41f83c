package com.zendelix.showcase.map

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ApiLocation
import java.util.Locale

/** A banner over the map with the position of a point and its height above sea level when known. */
class MapSpotHeightsBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun update(fragment: MapFragment?, point: ApiLocation?) {
        if (point == null) {
            text = null
            return
        }
        val position = String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude)
        text = if (point.hasAltitude()) {
            context.getString(R.string.map_spot_height, position, point.altitude.toInt())
        } else {
            position
        }
    }
}
