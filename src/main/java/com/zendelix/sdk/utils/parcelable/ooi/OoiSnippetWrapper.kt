package com.zendelix.sdk.utils.parcelable.ooi

import android.os.Parcel
import android.os.Parcelable
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.utils.parcelable.BaseParcelableWrapper

/**
 * Parcels an [OoiSnippet] as its JSON; the snippet's type picks its class when it is read back.
 */
class OoiSnippetWrapper(snippet: OoiSnippet?) : BaseParcelableWrapper<OoiSnippet>(snippet) {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value()?.let { ObjectMappers.getSharedMapper().writeValueAsString(it) })
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OoiSnippetWrapper> = object : Parcelable.Creator<OoiSnippetWrapper> {
            override fun createFromParcel(source: Parcel): OoiSnippetWrapper =
                OoiSnippetWrapper(source.readString()?.let { ObjectMappers.getSharedMapper().readValue(it, OoiSnippet::class.java) })

            override fun newArray(size: Int): Array<OoiSnippetWrapper?> = arrayOfNulls(size)
        }
    }
}
