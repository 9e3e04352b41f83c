package units

import java.util.Locale

/** Metric or imperial units; the region of the formatter's locale decides. */
enum class UnitSystem {
    METRIC,
    IMPERIAL;

    companion object {
        /** The United States, Liberia and Myanmar measure in imperial units. */
        @JvmStatic
        fun of(locale: Locale): UnitSystem = if (locale.country in setOf("US", "LR", "MM")) IMPERIAL else METRIC
    }
}
