package com.zendelix.showcase.framework

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.list.decor.SnippetListFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX

/** A page with a titled toolbar over the list of the contents whose ids [loadIds] hands on. */
abstract class IdListPageFragment : AppFragment() {

    private var oax: OAX? = null

    /** Asks [api] for the ids of the listed contents and hands them to [show]. */
    abstract fun loadIds(api: OAX, show: (List<String>) -> Unit)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createToolbarPage(FrameLayout(requireContext()).apply { id = R.id.content_list_fragment_container })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.content_list_fragment_container) != null) return
        oax = OAX(requireContext()).also { api ->
            loadIds(api) { ids ->
                if (view.isAttachedToWindow && !isStateSaved) {
                    childFragmentManager.beginTransaction()
                        .add(R.id.content_list_fragment_container, SnippetListFragment.newBuilder().setSnippetIdList(ids).build())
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
}
