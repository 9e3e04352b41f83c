package tracking

/** The states of a track recording. */
class TrackingState {

    enum class TrackingStatus {
        STARTED,
        PAUSED,
        STOPPED,
    }
}
