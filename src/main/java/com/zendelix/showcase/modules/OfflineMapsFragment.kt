package com.zendelix.showcase.modules

import android.content.Context
import app.list.decor.SnippetListFragment
import com.zendelix.navigation.R
import com.zendelix.showcase.offline.MapDownloadTask

/**
 * The full list of the saved offline maps (MAP) or of the contents saved offline (OOI), which the
 * offline mode screen shows three of.
 */
object OfflineMapsFragment {

    @JvmStatic
    fun newInstance(context: Context, type: MapDownloadTask.DownloadType): ContentListFragmentFactory {
        val maps = type == MapDownloadTask.DownloadType.MAP
        return ContentListFragmentFactory.create(
            context.getString(if (maps) R.string.offline_maps else R.string.offline_content),
            SnippetListFragment.newBuilder()
                .clearActionMenus()
                .setUserOoiSource(!maps, maps, -1)
        )
    }
}
