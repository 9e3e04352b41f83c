package app.pagecontent

import android.content.Context
import android.view.View
import android.widget.FrameLayout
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
 * list in a new container at the end of [container], under the tag "[tagPrefix]list".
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
        val section = FrameLayout(context).apply { id = View.generateViewId() }
        container.addView(section, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        return transaction.add(
            section.id,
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
