package app.forms

/**
 * The texts of a facility that its edit form offers; each name is also the form's argument key.
 */
enum class FacilityText {
    LONG,
}
