/*
 * Holds the settings of one gap, built through Builder and carried to SpacerFragment as a
 * Parcelable. writeToParcel and CREATOR have to handle the five fields in the same order, with the
 * divider flag written as 1 or 0; changing one without the other would mix up the values.
 */
package com.zendelix.showcase.framework

import android.os.Parcel
import android.os.Parcelable

/**
 * A gap between sections: [height] dp high, optionally with a divider line across it, which keeps
 * [marginStart] and [marginEnd] dp from the sides; [marginTop] dp above the gap.
 */
class Spacing private constructor(
    val height: Int,
    val divider: Boolean,
    val marginStart: Int,
    val marginTop: Int,
    val marginEnd: Int,
) : Parcelable {

    /**
     * The constructor is internal, so code outside the module starts from builder(). Each setter
     * returns the builder for chaining, and each build call creates a new Spacing.
     */
    class Builder internal constructor() {
        private var height = DEFAULT_HEIGHT
        private var divider = false
        private var marginStart = 0
        private var marginTop = 0
        private var marginEnd = 0

        fun height(dp: Int) = apply { height = dp }
        fun divider(show: Boolean) = apply { divider = show }
        fun marginStart(dp: Int) = apply { marginStart = dp }
        fun marginTop(dp: Int) = apply { marginTop = dp }
        fun marginEnd(dp: Int) = apply { marginEnd = dp }
        fun build() = Spacing(height, divider, marginStart, marginTop, marginEnd)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order is height, divider, start, top, end, which matches the constructor's parameter
        // order, not the order the margins are usually named in.
        dest.writeInt(height)
        dest.writeInt(if (divider) 1 else 0)
        dest.writeInt(marginStart)
        dest.writeInt(marginTop)
        dest.writeInt(marginEnd)
    }

    override fun describeContents() = 0

    companion object {
        private const val DEFAULT_HEIGHT = 16

        @JvmStatic
        fun builder() = Builder()

        @JvmField
        val CREATOR: Parcelable.Creator<Spacing> = object : Parcelable.Creator<Spacing> {
            override fun createFromParcel(source: Parcel) =
                Spacing(source.readInt(), source.readInt() == 1, source.readInt(), source.readInt(), source.readInt())

            override fun newArray(size: Int): Array<Spacing?> = arrayOfNulls(size)
        }
    }
}
