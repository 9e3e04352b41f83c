package metrics;

/** Converts measured durations for the analytics calls. */
public final class TimeMetrics {

    private static final TimeMetrics INSTANCE = new TimeMetrics();

    private TimeMetrics() {
    }

    public static TimeMetrics getInstance() {
        return INSTANCE;
    }

    public double toSeconds(long millis) {
        return millis / 1000.0;
    }
}
