/*
 * Callback that takes a login state: when logged in it runs the supplied action, and otherwise it
 * shows the fragment a dialog asking the user to log in first.
 */
package com.zendelix.showcase.modules

import com.zendelix.navigation.R
import dialogs.AlertDialogBuilder

class LoginBarrierCallback(
        private val onLoggedIn: () -> Unit,
        private val fragment: MidaLorModuleFragment
) : (Boolean) -> Unit {
    override fun invoke(isLoggedIn: Boolean) {
        if (isLoggedIn) {
            onLoggedIn()
        } else {
            // The dialog is shown under the tag tour_planner_login_barrier, with its title and
            // message read from the fragment's resources.
            fragment.showDialog(
                    AlertDialogBuilder.builder()
                            .title(fragment.resources.getString(R.string.alert_routeplanner_login_before_third_point_head))
                            .message(fragment.resources.getString(R.string.alert_routeplanner_login_before_third_point_text))
                            .positiveButton(fragment.getString(R.string.ok))
                            .negativeButton(fragment.getString(R.string.cancel))
                            .build(),
                    "tour_planner_login_barrier"
            )
        }
    }
}
