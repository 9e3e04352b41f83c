package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import app.list.decor.SnippetListFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.showcase.framework.AppFragment

/** The page of all challenges: the platform's challenges as a list under a titled toolbar. */
class ModuleFactory : AppFragment() {

    private var oax: OAX? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val toolbar = Toolbar(context).apply { setBackgroundResource(R.color.customer_colors__app_bar) }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(android.R.color.white)
            addView(toolbar)
            addView(FrameLayout(context).apply { id = R.id.content_list_fragment_container })
        }
        setupToolbar(toolbar)
        setupRootView(root)
        return root
    }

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
