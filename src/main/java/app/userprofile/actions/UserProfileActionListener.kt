package app.userprofile.actions

/**
 * Interface for handling [UserProfileAction] selections.
 */
interface UserProfileActionListener {
    /**
     * Called with the action the user picked on the profile.
     */
    fun onActionSelected(action: UserProfileAction)
}
