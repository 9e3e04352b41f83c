package listviews

/** Parts of the lists that hand out snippets. */
interface SnippetProvider {

    /** The snippets of a paged list loaded so far. */
    class Page<T>(val items: List<T>)

    /** A row whose snippet can be loaded again while the list scrolls. */
    interface Holder {
        fun refresh()
    }
}
