package app.meta

/** Free-form details attached to a timed value, compared by content. */
data class Metadata(val values: Map<String, String> = emptyMap())
