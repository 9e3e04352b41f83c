package com.zendelix.showcase.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.list.decor.SnippetListFragment
import com.zendelix.navigation.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.framework.BaseFragment

/**
 * A bottom sheet over the map with a list of snippets (such as the contents of a marker cluster).
 * Long clicks in the list go on to the fragment that showed the sheet.
 */
class MapBottomSheetFragment : BottomSheetDialogFragment(), SnippetListFragment.ItemLongClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply { id = R.id.fragment_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            val list = SnippetListFragment.newBuilderFrom(requireArguments()).build()
            childFragmentManager.beginTransaction().add(R.id.fragment_container, list).commit()
        }
    }

    override fun onItemLongClicked(fragment: SnippetListFragment, ooiSnippet: OoiSnippet) {
        BaseFragment.findCallback(this, SnippetListFragment.ItemLongClickListener::class.java)
            ?.onItemLongClicked(fragment, ooiSnippet)
    }

    companion object {
        /** The sheet with the list that [builder] describes. */
        @JvmStatic
        fun newInstance(builder: SnippetListFragment.Builder): MapBottomSheetFragment =
            MapBottomSheetFragment().apply { arguments = builder.toBundle() }
    }
}
