package util

/** Checks of texts that contents carry. */
object TextChecks {

    /** Whether the text holds anything but white space. */
    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = !text.isNullOrBlank()
}
