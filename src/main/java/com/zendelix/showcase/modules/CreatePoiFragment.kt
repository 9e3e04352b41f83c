/*
 * Lets the user name a new point of interest at a location passed in the arguments, and stores it.
 * The view is a title field above a save button. save checks the title and location, builds the
 * POI from the repository's new item and creates it. On success it requests a POI sync and goes
 * back.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.AppFragment

/**
 * Creates one of the user's own points of interest at a point of the map: the user names it, and
 * it is stored in the user's points and synced.
 */
class CreatePoiFragment : AppFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val title = EditText(context).apply { setHint(R.string.poi_title_hint) }
        val save = Button(context).apply {
            setText(R.string.save)
            setOnClickListener { save(title.text.toString().trim()) }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(save)
        }
    }

    private fun save(title: String) {
        val location = BundleUtils.getApiLocation(requireArguments(), ARG_LOCATION)
        // An empty title and a missing location both stop the save with the same hint message.
        if (title.isEmpty() || location == null) {
            Toast.makeText(requireContext(), R.string.poi_title_hint, Toast.LENGTH_SHORT).show()
            return
        }
        val manager = RepositoryManager.instance(requireContext())
        // The repository's fresh item is the starting point; the title, the location and the type
        // POI are set on it.
        val poi = manager.pois.newItem(null).newBuilder().title(title).point(location).type(OoiType.POI).build()
        // A null result means nothing was stored, and the screen then stays open.
        manager.pois.create(poi).async { created ->
            if (created != null) {
                // The manager was obtained before the call, so the sync runs even if the fragment
                // is gone; only navigating back needs the fragment to still be added.
                manager.requestSync(Repository.Type.POIS)
                if (isAdded) navigator.navigateBack()
            }
        }
    }

    companion object {
        private const val ARG_LOCATION = "location"

        @JvmStatic
        fun newInstance(location: ApiLocation?): CreatePoiFragment =
            CreatePoiFragment().apply {
                arguments = Bundle().apply {
                    BundleUtils.put(this, ARG_LOCATION, location)
                    // The title is passed as a string resource id rather than as text.
                    putInt(ARG_TITLE_ID, R.string.poi_create)
                }
            }
    }
}
