package com.zendelix.sdk.utils.parcelable.query

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.api.nearby.NearbyQuery
import com.zendelix.sdk.utils.parcelable.BaseParcelableWrapper

/**
 * Parcels a [NearbyQuery] as its parameters, each name with its values.
 */
class NearbyQueryWrapper(query: NearbyQuery?) : BaseParcelableWrapper<NearbyQuery>(query) {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val parameters = value()?.newBuilder()?.parameters.orEmpty()
        dest.writeInt(parameters.size)
        parameters.forEach { (name, values) -> dest.writeString(name); dest.writeStringList(values) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NearbyQueryWrapper> = object : Parcelable.Creator<NearbyQueryWrapper> {
            override fun createFromParcel(source: Parcel): NearbyQueryWrapper {
                val builder = NearbyQuery.builder()
                repeat(source.readInt()) {
                    val name = source.readString()!!
                    val values = source.createStringArrayList().orEmpty()
                    if (values.size == 1) builder.set(name, values[0]) else builder.set(name, values.toSet())
                }
                return NearbyQueryWrapper(builder.build())
            }

            override fun newArray(size: Int): Array<NearbyQueryWrapper?> = arrayOfNulls(size)
        }
    }
}
