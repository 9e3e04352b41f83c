/*
 * Sends one content-reach teaser report per snippet id while the list scrolls. The caller's
 * mutable set persists between calls and records the ids already reported.
 */
package app.list.decor

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.ViewHierarchy
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.workmanager.queue.queues.ContentReachReportQueue
import logging.Logger2

/**
 * Reports visible teaser items within a RecyclerView to the content reach queue,
 * each snippet only once.
 */
object TeaserTrackingHelper {

    /**
     * The caller owns trackedTeaserSnippetIds and must keep the same set across calls. Otherwise
     * snippets are reported again.
     */
    @JvmStatic
    fun trackVisibleTeasers(recyclerView: RecyclerView?, adapter: SnippetAdapter?, trackedTeaserSnippetIds: MutableSet<String>) {
        if (recyclerView == null || adapter == null) {
            return
        }

        // Layout managers that are not linear cause a silent return.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return

        val firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

        // The range is inclusive and includes partly visible items. The visibility check below
        // filters them further.
        for (position in firstCompletelyVisibleItemPosition..lastCompletelyVisibleItemPosition) {
            val snippet = adapter.getSnippet(position) ?: continue
            val snippetId = snippet.id
            if (snippetId == null || trackedTeaserSnippetIds.contains(snippetId)) {
                continue
            }

            val itemView = layoutManager.findViewByPosition(position)
            if (itemView != null && ViewHierarchy.isVisible(itemView, true)) {
                // add returns false for an id already present, so an id is reported at most once.
                if (trackedTeaserSnippetIds.add(snippetId)) {
                    Logger2.log("ContentReachReportTrackingHelper", "tracked teaser: $snippetId")

                    // If contentReach is null, no report is sent, but the id stays in the set and
                    // is not retried.
                    RepositoryManager.instance(recyclerView.context).contentReach?.track(
                        ContentReachReportQueue.InternalAspect.TEASER,
                        snippet.type,
                        snippetId
                    )
                }
            }
        }
    }

}
