package util

/**
 * Labels of the precipitation chart.
 */
object PrecipitationLabels {

    /** The hint below the chart: the label with a trailing " (%)", as the chart's bars are percentages. */
    @JvmStatic
    fun format(label: String): String = "$label (%)"
}
