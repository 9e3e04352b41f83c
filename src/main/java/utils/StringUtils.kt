package utils

object StringUtils {
    /** Both null, or equal texts. */
    @JvmStatic
    fun areEqual(first: String?, second: String?): Boolean = first == second

    /** Not null and not only white space. */
    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = !text.isNullOrBlank()
}
