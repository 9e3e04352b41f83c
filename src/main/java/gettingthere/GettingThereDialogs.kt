package gettingthere

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import androidx.fragment.app.Fragment
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.framework.BaseFragment
import dialogs.AlertDialogBuilder

/**
 * Directions to a content's point in another app. With several apps able to give directions, a
 * list lets the user pick one; the choice comes back to the fragment's DialogListener.
 */
object GettingThereDialogs {

    /** Shows the app list under the tag when more than one app gives directions; false when none is shown. */
    @JvmStatic
    fun showIfNeeded(fragment: Fragment, tag: String): Boolean {
        val apps = directionApps(fragment)
        if (apps.size < 2) {
            return false
        }
        val packageManager = fragment.requireContext().packageManager
        val dialog = AlertDialogBuilder.builder()
            .title(fragment.getString(R.string.getting_there))
            .items(apps.map { it.loadLabel(packageManager).toString() }.toTypedArray())
            .asList(true)
            .negativeButton(fragment.getString(android.R.string.cancel))
            .build()
        BaseFragment.showIn(fragment, dialog, tag)
        return true
    }

    /** Directions in the app the user picked (the index in the list showIfNeeded showed). */
    @JvmStatic
    fun openWithSelection(fragment: Fragment, snippet: OoiSnippet, selected: Int) {
        val app = directionApps(fragment).getOrNull(selected) ?: return
        val intent = directionsIntent(fragment, snippet) ?: return
        fragment.startActivity(intent.setClassName(app.activityInfo.packageName, app.activityInfo.name))
    }

    /** Directions in the app the system picks. */
    @JvmStatic
    fun open(fragment: Fragment, snippet: OoiSnippet) {
        val intent = directionsIntent(fragment, snippet) ?: return
        if (intent.resolveActivity(fragment.requireContext().packageManager) != null) {
            fragment.startActivity(intent)
        }
    }

    private fun directionsIntent(fragment: Fragment, snippet: OoiSnippet): Intent? =
        snippet.point?.let { IntentFactory.createDirectionsIntent(fragment.requireContext(), it) }

    private fun directionApps(fragment: Fragment): List<ResolveInfo> {
        val probe = IntentFactory.createDirectionsIntent(fragment.requireContext(), com.zendelix.sdk.objects.ApiLocation(0.0, 0.0))
        return fragment.requireContext().packageManager.queryIntentActivities(probe, PackageManager.MATCH_DEFAULT_ONLY)
    }
}
