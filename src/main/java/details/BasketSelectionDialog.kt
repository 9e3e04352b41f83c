/*
 * Lets the user check the lists that should hold the given contents. The dialog opens with an
 * empty ListView, and the lists fill it when they finish loading asynchronously; a list is checked
 * only when it holds every given id. A click stores an add or a remove for all the ids and
 * requests a basket sync. While the dialog is added, the click also tells the Listener which of
 * the ids the list now holds.
 */
package details

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import com.zendelix.showcase.framework.BaseFragment

/**
 * Bookmarks contents in the user's lists: the lists (the bookmarks list at least) with a check
 * where they hold all the contents. Checking a list adds the contents to it, unchecking removes
 * them; the change is stored for the sync and reported to the [Listener] among the parents.
 */
class BasketSelectionDialog : DialogFragment() {

    interface Listener {
        fun onBasketSnippetToggled(dialog: BasketSelectionDialog, snippet: BasketSnippet, checkedValues: Set<String>)
    }

    /**
     * These are the content ids that every check, add and remove applies to. They are read from
     * the arguments in onCreate.
     */
    private lateinit var ooiIds: List<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ooiIds = requireArguments().getStringArrayList(ARG_OOI_IDS).orEmpty()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val listView = ListView(requireContext()).apply { choiceMode = ListView.CHOICE_MODE_MULTIPLE }
        // The list is filled when the snippets arrive. If the dialog has been removed in the
        // meantime, the result is dropped, because requireContext would throw.
        RepositoryManager.instance(requireContext()).baskets.loadBasketSnippets(RepositoryQuery.builder().build()).async { loaded ->
            if (!isAdded) return@async
            val lists = withDefaultList(loaded.orEmpty())
            listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_multiple_choice, lists.map { it.title ?: "" })
            // An empty id list leaves every list unchecked, because all() on an empty list is
            // true. For example, with ids [a, b], a list holding a, b and c is checked, but a list
            // holding only a is not.
            lists.forEachIndexed { index, list ->
                listView.setItemChecked(index, ooiIds.isNotEmpty() && ooiIds.all { id -> list.items.orEmpty().any { it.id == id } })
            }
            // The position indexes lists, which has the same order as the adapter. isItemChecked
            // already reflects the click, so it tells whether to add or to remove.
            listView.setOnItemClickListener { _, _, position, _ -> toggle(lists[position], listView.isItemChecked(position)) }
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.basket_selection_title)
            .setView(listView)
            .setNegativeButton(R.string.basket_selection_close, null)
            .create()
    }

    private fun withDefaultList(lists: List<BasketSnippet>): List<BasketSnippet> {
        val defaultId = BasketsRepository.BasketId.DEFAULT.localId
        // The default list is put first only when the loaded lists lack it, so the bookmarks list
        // appears exactly once.
        if (lists.any { it.id == defaultId }) return lists
        return listOf(BasketSnippet.builder().id(defaultId).title(getString(R.string.basket_selection_bookmarks)).build()) + lists
    }

    private fun toggle(list: BasketSnippet, add: Boolean) {
        val repositories = RepositoryManager.instance(requireContext())
        val op = if (add) BasketsRepository.Utils.BasketOp.ADD else BasketsRepository.Utils.BasketOp.REMOVE
        // If the basket comes back null, no sync is requested and the listener is not told.
        repositories.baskets.updateItems(list.id, op, *ooiIds.toTypedArray()).async { basket ->
            if (basket == null) return@async
            repositories.requestSync(Repository.Type.BASKETS)
            if (isAdded) {
                BaseFragment.findCallback(this, Listener::class.java)
                    ?.onBasketSnippetToggled(this, list, basket.items.orEmpty().mapNotNull { it.id }.filter { it in ooiIds }.toSet())
            }
        }
    }

    companion object {
        private const val ARG_OOI_IDS = "ooi_ids"

        @JvmStatic
        fun newInstance(ooiIds: List<String>) = BasketSelectionDialog().apply {
            arguments = Bundle().apply { putStringArrayList(ARG_OOI_IDS, ArrayList(ooiIds)) }
        }
    }
}
