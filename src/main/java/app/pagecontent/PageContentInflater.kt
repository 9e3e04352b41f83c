package app.pagecontent

import android.content.Context
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import app.list.decor.ChallengeListBuilder
import app.list.decor.SnippetListFragment
import com.zendelix.sdk.objects.project.PageWidgetItem
import com.zendelix.sdk.objects.project.ProjectPage

/**
 * Puts a page section's widgets on a page: the contents the widgets name, as one horizontal
 * list at the end of [container], under the tag "[tagPrefix]list". The list goes into [container]
 * itself (a layout view with an id), so the page's view, built again when the user comes back to
 * it, still holds the place of the list the child fragment manager restores.
 */
object PageContentInflater {

    @JvmStatic
    fun addPageContent(
        context: Context,
        items: List<PageWidgetItem>?,
        pageType: ProjectPage.Type?,
        fragmentManager: FragmentManager,
        transaction: FragmentTransaction,
        container: LinearLayout,
        tagPrefix: String,
    ): FragmentTransaction {
        val ids = items.orEmpty().mapNotNull { it.id }
        if (ids.isEmpty() || fragmentManager.findFragmentByTag(tagPrefix + "list") != null) {
            return transaction
        }
        return transaction.add(
            container.id,
            ChallengeListBuilder.builder()
                .list(
                    SnippetListFragment.newBuilder()
                        .setSnippetIdList(ids)
                        .setOrientation(LinearLayoutManager.HORIZONTAL)
                )
                .build(),
            tagPrefix + "list",
        )
    }
}
