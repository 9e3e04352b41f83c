package geo

/** The notations a WGS84 point can be written in. */
enum class CoordinateSystem {
    DECIMAL,
    GEOGRAPHIC,
    UTM,
    BRITISH_GRID,
    IRISH_GRID,
    SWISS_LV95,
}
