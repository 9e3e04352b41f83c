/*
 * Holds what a list shows when it is empty. The setters change this instance and return it, and
 * build returns the same instance. writeToParcel and CREATOR handle the fields in one fixed order,
 * so a field added to one must go into the other at the same place.
 */
package emptystate

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import app.navigation.LoginSource

/**
 * What a list shows when it has nothing to show: an image, a title, a text and a button with its
 * target. Parcelable, so that a list keeps it in its arguments.
 */
class EmptyStateBuilder private constructor() : Parcelable {

    @DrawableRes
    var imageRes: Int = 0
        private set
    var titleText: String? = null
        private set
    var messageText: String? = null
        private set
    var buttonLabel: String? = null
        private set
    var isIconShown: Boolean = true
        private set

    /** Where the button leads: the sign-in flow for this source. */
    var buttonLoginSource: LoginSource? = null
        private set

    fun image(@DrawableRes image: Int) = apply { imageRes = image }

    fun title(title: String?) = apply { titleText = title }

    fun text(text: String?) = apply { messageText = text }

    fun buttonText(text: String?) = apply { buttonLabel = text }

    fun showIcon(show: Boolean) = apply { isIconShown = show }

    fun buttonTarget(target: LoginSource) = apply { buttonLoginSource = target }

    fun build() = this

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(imageRes)
        dest.writeString(titleText)
        dest.writeString(messageText)
        dest.writeString(buttonLabel)
        // The flag travels as 1 or 0 and reads back true only for 1.
        dest.writeInt(if (isIconShown) 1 else 0)
        // The login source travels as its ordinal, or -1 for none. Reordering LoginSource's
        // constants would change what a parceled value reads back as.
        dest.writeInt(buttonLoginSource?.ordinal ?: -1)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmStatic
        fun create() = EmptyStateBuilder()

        @JvmField
        val CREATOR: Parcelable.Creator<EmptyStateBuilder> = object : Parcelable.Creator<EmptyStateBuilder> {
            override fun createFromParcel(source: Parcel) = EmptyStateBuilder().apply {
                imageRes = source.readInt()
                titleText = source.readString()
                messageText = source.readString()
                buttonLabel = source.readString()
                isIconShown = source.readInt() == 1
                // A negative number reads back as no source; for example, 2 gives the third
                // LoginSource constant.
                buttonLoginSource = source.readInt().takeIf { it >= 0 }?.let { LoginSource.values()[it] }
            }

            override fun newArray(size: Int): Array<EmptyStateBuilder?> = arrayOfNulls(size)
        }
    }
}
