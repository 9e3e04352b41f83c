package app.userprofile.actions

/**
 * Interface for holding a [UserProfileActionListener].
 */
interface UserProfileActionHost : UserProfileHeaderBinder {
    /**
     * Registers the listener that receives profile action selections. Hosts also bind the header
     * through UserProfileHeaderBinder.
     */
    fun setActionListener(listener: UserProfileActionListener?)
}
