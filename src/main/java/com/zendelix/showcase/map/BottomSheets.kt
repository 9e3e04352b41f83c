package com.zendelix.showcase.map

import android.content.Context
import app.list.decor.SnippetListFragment

/** The bottom sheets the map opens. */
object BottomSheets {

    /** The sheet that lists the contents of these ids, in their order. */
    @JvmStatic
    fun create(context: Context, ids: List<String>): MapBottomSheetFragment =
        MapBottomSheetFragment.newInstance(SnippetListFragment.newBuilder().setSnippetIdList(ids))
}
