package ud

/** An app-store billing period in ISO 8601 form ("P1Y", "P3M", "P1W", "P1Y2M10D"). */
class SubscriptionPeriod {
    var years = 0
        private set
    var months = 0
        private set
    var days = 0
        private set

    /** Reads [period]; weeks count as seven days. Text that is no period leaves all parts 0. */
    fun parse(period: String) {
        years = 0
        months = 0
        days = 0
        val match = PATTERN.matchEntire(period.trim().uppercase()) ?: return
        val (y, m, w, d) = match.destructured
        years = y.toIntOrNull() ?: 0
        months = m.toIntOrNull() ?: 0
        days = (w.toIntOrNull() ?: 0) * 7 + (d.toIntOrNull() ?: 0)
    }

    fun multiply(count: Int) {
        years *= count
        months *= count
        days *= count
    }

    private companion object {
        val PATTERN = Regex("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?")
    }
}
