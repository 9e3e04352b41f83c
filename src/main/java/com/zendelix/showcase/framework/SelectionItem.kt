package com.zendelix.showcase.framework

import android.os.Parcel
import android.os.Parcelable

/** The entries a SelectionListFragment offers. */
object SelectionItem {

    /**
     * One entry: its title, the caller's [key] and [type] strings, an optional [subtitle], icon
     * (-1: none) and image url, and whether it is selected.
     */
    class Item(
        val title: String?,
        val key: String?,
        val type: String?,
        val subtitle: String?,
        val iconRes: Int,
        val imageUrl: String?,
    ) : Parcelable {

        var isSelected: Boolean = false

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(title)
            dest.writeString(key)
            dest.writeString(type)
            dest.writeString(subtitle)
            dest.writeInt(iconRes)
            dest.writeString(imageUrl)
            dest.writeInt(if (isSelected) 1 else 0)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Item> = object : Parcelable.Creator<Item> {
                override fun createFromParcel(source: Parcel): Item =
                    Item(source.readString(), source.readString(), source.readString(), source.readString(), source.readInt(), source.readString())
                        .apply { isSelected = source.readInt() == 1 }

                override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
            }
        }
    }
}
