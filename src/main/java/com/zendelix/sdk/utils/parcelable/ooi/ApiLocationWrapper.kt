package com.zendelix.sdk.utils.parcelable.ooi

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.utils.parcelable.BaseParcelableWrapper

/**
 * Parcels an [ApiLocation] as latitude, longitude and (when it has one) altitude.
 */
class ApiLocationWrapper(location: ApiLocation?) : BaseParcelableWrapper<ApiLocation>(location) {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val location = value()
        dest.writeInt(if (location == null) 0 else if (location.hasAltitude()) 3 else 2)
        if (location != null) {
            dest.writeDouble(location.latitude)
            dest.writeDouble(location.longitude)
            if (location.hasAltitude()) dest.writeDouble(location.altitude)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApiLocationWrapper> = object : Parcelable.Creator<ApiLocationWrapper> {
            override fun createFromParcel(source: Parcel): ApiLocationWrapper = ApiLocationWrapper(
                when (source.readInt()) {
                    2 -> ApiLocation(source.readDouble(), source.readDouble())
                    3 -> ApiLocation(source.readDouble(), source.readDouble(), source.readDouble())
                    else -> null
                }
            )

            override fun newArray(size: Int): Array<ApiLocationWrapper?> = arrayOfNulls(size)
        }
    }
}
