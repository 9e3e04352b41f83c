package com.zendelix.sdk.utils.parcelable.ooi

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.search.GeoRegion
import com.zendelix.sdk.utils.parcelable.BaseParcelableWrapper

/**
 * Parcels a [GeoRegion] as its JSON (null as no text).
 */
class GeoRegionWrapper(region: GeoRegion?) : BaseParcelableWrapper<GeoRegion>(region) {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value()?.let { ObjectMappers.getSharedMapper().writeValueAsString(it) })
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeoRegionWrapper> = object : Parcelable.Creator<GeoRegionWrapper> {
            override fun createFromParcel(source: Parcel): GeoRegionWrapper =
                GeoRegionWrapper(source.readString()?.let { ObjectMappers.getSharedMapper().readValue(it, GeoRegion::class.java) })

            override fun newArray(size: Int): Array<GeoRegionWrapper?> = arrayOfNulls(size)
        }
    }
}
