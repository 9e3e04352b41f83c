package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.list.decor.SnippetListFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.showcase.framework.AppFragment

/** The page of all challenges: the platform's challenges as a list under a titled toolbar. */
class ModuleFactory : AppFragment() {

    private var oax: OAX? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = createToolbarListView()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.content_list_fragment_container) != null) return
        oax = OAX(requireContext()).also { api ->
            api.community().challenges().loadAllChallengeIds().async { response ->
                if (view.isAttachedToWindow && !isStateSaved) {
                    childFragmentManager.beginTransaction()
                        .add(R.id.content_list_fragment_container, SnippetListFragment.newBuilder().setSnippetIdList(response?.ids.orEmpty()).build())
                        .commit()
                }
            }
        }
    }

    override fun onDestroyView() {
        oax?.cancel()
        oax = null
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(): ModuleFactory = ModuleFactory().apply {
            arguments = Bundle().apply { putInt(ARG_TITLE_ID, R.string.challenges_all_title) }
        }

        @JvmStatic
        fun createChallenges(): ModuleFactory = newInstance()
    }
}
