package collections

/** List helpers for Java and Kotlin callers. */
object CollectionHelper {

    /** [list] cut into consecutive parts of [size] items; the last part may be shorter. */
    @JvmStatic
    fun <T> chunked(list: List<T>, size: Int): List<List<T>> = list.chunked(size)
}
