/*
 * Shows the audio guides near the user. The view is a plain frame made in code with the
 * fragment_container id, so the child fragment manager can place a list in it. Each id list the
 * view model delivers either swaps in a snippet list of those ids, with audio guides shown, or
 * removes any list and shows a "none nearby" text instead.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import app.list.decor.SnippetListFragment
import app.viewmodel.NearbyAudioGuidesViewModel
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.AppFragment

/** The audio guides near the user's position, as a list of their contents. */
class AudioguideFragment : AppFragment() {

    private val viewModel: NearbyAudioGuidesViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply { id = R.id.fragment_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val container = view as FrameLayout
        viewModel.loadAudioGuides().observe(viewLifecycleOwner) { ids ->
            if (ids.isNullOrEmpty()) {
                childFragmentManager.findFragmentById(R.id.fragment_container)?.let {
                    // commitNow removes the list at once, before the container's views are cleared
                    // below.
                    childFragmentManager.beginTransaction().remove(it).commitNow()
                }
                container.removeAllViews()
                container.addView(TextView(container.context).apply { setText(R.string.audioguide_none_nearby) })
            } else {
                // This drops the text of an earlier empty result. replace then puts in a list for
                // the new ids, or adds one when there was none.
                container.removeAllViews()
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, SnippetListFragment.newBuilder().setSnippetIdList(ids).setShowAudioGuide(true).build())
                    .commit()
            }
        }
    }

    companion object {
        /**
         * The title reaches the screen through ARG_TITLE_ID as a string resource id.
         */
        @JvmStatic
        fun newInstance(): AudioguideFragment =
            AudioguideFragment().apply { arguments = Bundle().apply { putInt(ARG_TITLE_ID, R.string.map_audioguide) } }
    }
}
