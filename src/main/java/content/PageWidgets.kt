package content

import android.content.Context
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import app.list.decor.ChallengeListBuilder
import app.list.decor.SnippetListFragment
import com.zendelix.sdk.objects.project.PageWidgetItem
import com.zendelix.sdk.objects.project.ProjectPage

/**
 * The widgets of a page's content elements (a region's or a story's): the contents they name, as
 * one horizontal list in the page's widget container.
 */
object PageWidgets {

    private const val TAG = "page_widgets_list"

    /** A transaction adding the list to [containerId]; empty when no widget names a content or the list is there already. */
    @JvmStatic
    fun createTransaction(
        context: Context,
        items: List<PageWidgetItem>?,
        fragmentManager: FragmentManager,
        @IdRes containerId: Int,
        pageType: ProjectPage.Type?,
    ): FragmentTransaction {
        val transaction = fragmentManager.beginTransaction()
        val ids = items.orEmpty().mapNotNull { it.id }
        if (ids.isEmpty() || fragmentManager.findFragmentByTag(TAG) != null) return transaction
        return transaction.add(
            containerId,
            ChallengeListBuilder.builder()
                .list(SnippetListFragment.newBuilder().setSnippetIdList(ids).setOrientation(LinearLayoutManager.HORIZONTAL))
                .build(),
            TAG,
        )
    }
}
