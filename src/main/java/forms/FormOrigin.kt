package forms

/** Where an entry form was opened from, for analytics. No caller names a source yet. */
object FormOrigin {
    enum class Source
}
