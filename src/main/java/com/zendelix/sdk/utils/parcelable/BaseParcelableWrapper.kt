package com.zendelix.sdk.utils.parcelable

import android.os.Parcelable

/**
 * Carries an object that is not itself parcelable through a parcel; [value] gives it back.
 */
abstract class BaseParcelableWrapper<T>(private val value: T?) : Parcelable {

    fun value(): T? = value

    override fun describeContents(): Int = 0
}
