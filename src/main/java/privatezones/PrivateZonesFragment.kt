/*
 * Shows a scrolling column inside the page from createToolbarPage. The column is rebuilt with one
 * text row per privacy zone each time UserLiveData delivers a user. The observer is bound to the
 * view's lifecycle, so rows are built only while the view exists.
 */
package privatezones

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.detail.UserLiveData
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.framework.AppFragment
import dimensions.DimensionUtils

/**
 * The signed-in user's privacy zones: each zone's name and radius, as the account settings hold
 * them; the list follows the user.
 */
class PrivateZonesFragment : AppFragment() {

    /**
     * The column built in onCreateView; showZones returns without drawing when it is null.
     */
    private var zones: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        zones = list
        return createToolbarPage(ScrollView(requireContext()).apply { addView(list) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The shared instance is started and then observed; each delivered user, null included,
        // goes to showZones.
        UserLiveData.getInstance(requireActivity().application).apply { start() }.observe(viewLifecycleOwner, ::showZones)
    }

    private fun showZones(user: User?) {
        val list = zones ?: return
        val context = list.context
        val padding = DimensionUtils.dpToPx(context, 16f)
        // Every delivery rebuilds all rows. A null user, or one without account settings or zones,
        // leaves the list empty.
        list.removeAllViews()
        for (zone in user?.accountSettings?.privateZones.orEmpty()) {
            list.addView(TextView(context).apply {
                // A zone without a title shows an empty name; the distance goes to the string
                // resource as it is.
                text = getString(R.string.privacy_zone_row, zone.title.orEmpty(), zone.distance)
                setPadding(padding, padding, padding, padding)
            })
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): PrivateZonesFragment = PrivateZonesFragment().apply {
            arguments = Bundle().apply { putInt(ARG_TITLE_ID, R.string.title_privacy_privacyZones) }
        }
    }
}
