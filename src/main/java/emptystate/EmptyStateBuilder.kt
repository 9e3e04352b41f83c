package emptystate

import androidx.annotation.DrawableRes
import app.navigation.LoginSource

/** What a list shows when it has nothing to show: an image, a title, a text and a button with its target. */
class EmptyStateBuilder private constructor() {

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

    companion object {
        @JvmStatic
        fun create() = EmptyStateBuilder()
    }
}
