package com.zendelix.showcase.modules

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.setFragmentResult
import com.zendelix.showcase.settings.SettingsFragment

/**
 * Web module for the profile deletion page.
 *
 * When the page reaches "profile-deleted.html" the profile is marked as deleted,
 * which is reported as a fragment result when the module stops.
 *
 * Arguments:
 * - url: The page to load.
 */
class ProfileDeletionModule : ProBenefitsFragment() {

    private var profileDeleted = false

    override fun onStop() {
        // The result is sent on every stop, so a listener can receive it more than once. It holds
        // false unless the deletion page was reached.
        setFragmentResult(FRAGMENT_RESULT_KEY_PROFILE_DELETED, Bundle().apply {
            putBoolean(EXTRA_KEY_PROFILE_DELETED, profileDeleted)
        })

        super.onStop()
    }

    override fun onViewReady() {
        super.onViewReady()

        // Prevent the [webView] from keeping a history
        webView?.clearHistory()
    }

    override fun shouldOverrideUrl(url: String?): Boolean {
        if (url != null) {
            val uri = Uri.parse(url)
            // Only the last path segment is compared, so the host and the query do not matter.
            if (uri?.lastPathSegment == "profile-deleted.html") {
                // Mark the profile as deleted
                profileDeleted = true

                // After deletion the user is sent to the settings page instead of the deletion
                // page.
                navigator.popFragment(SettingsFragment::class.java.name)

                // This page url is handled here
                return true
            }
        }

        // All other URLs are left to the default handling.
        return false
    }

    // Companion

    companion object {
        @JvmStatic
        fun newInstance(startUrl: String, title: String?): ProfileDeletionModule {
            val bundle = Bundle()
            bundle.putString("url", startUrl)
            bundle.putString("module_title", title)
            val fragment = ProfileDeletionModule()
            fragment.arguments = bundle
            return fragment
        }

        const val FRAGMENT_RESULT_KEY_PROFILE_DELETED = "profile_deletion_module_fragment_profile_deleted"
        const val EXTRA_KEY_PROFILE_DELETED = "profile_deleted"
    }
}
