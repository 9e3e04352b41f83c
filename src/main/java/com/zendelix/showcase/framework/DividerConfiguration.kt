package com.zendelix.showcase.framework

import android.os.Parcel
import android.os.Parcelable

/**
 * How a list separates its items: [spacing] dp between them (and before the first and after the
 * last with [includeEdges]), optionally a drawn line in the gap, inset by [inset] dp at both ends
 * unless [fullWidth].
 */
class DividerConfiguration private constructor(
    val spacing: Int,
    val inset: Int,
    val drawLine: Boolean,
    val includeEdges: Boolean,
    val fullWidth: Boolean,
) : Parcelable {

    class Builder internal constructor() {
        private var spacing = 0
        private var inset = 0
        private var drawLine = false
        private var includeEdges = false
        private var fullWidth = false

        fun spacing(dp: Int) = apply { spacing = dp }
        fun inset(dp: Int) = apply { inset = dp }
        fun drawLine(draw: Boolean) = apply { drawLine = draw }
        fun includeEdges(include: Boolean) = apply { includeEdges = include }
        fun fullWidth(full: Boolean) = apply { fullWidth = full }
        fun build() = DividerConfiguration(spacing, inset, drawLine, includeEdges, fullWidth)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(spacing)
        dest.writeInt(inset)
        dest.writeInt(if (drawLine) 1 else 0)
        dest.writeInt(if (includeEdges) 1 else 0)
        dest.writeInt(if (fullWidth) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmStatic
        fun builder() = Builder()

        @JvmField
        val CREATOR: Parcelable.Creator<DividerConfiguration> = object : Parcelable.Creator<DividerConfiguration> {
            override fun createFromParcel(source: Parcel) = DividerConfiguration(
                source.readInt(), source.readInt(), source.readInt() == 1, source.readInt() == 1, source.readInt() == 1)

            override fun newArray(size: Int): Array<DividerConfiguration?> = arrayOfNulls(size)
        }
    }
}
