package ui

import androidx.annotation.StringRes
import app.list.decor.SnippetListFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.query.BasketsRepositoryQuery
import com.zendelix.showcase.framework.AppFragment
import com.zendelix.showcase.modules.ContentListFragmentFactory

/**
 * The user's lists (baskets of the local repository) as a list screen: editable lists can be
 * selected by a long press, deletable ones offer deleting the selection, and a creatable screen
 * offers a new list in its toolbar.
 */
object BasketsFragment {

    @JvmStatic
    fun builder(): Builder = Builder()

    class Builder {
        private var editable = false
        private var deletable = false
        private var creatable = false
        @StringRes
        private var title = 0

        fun editable(editable: Boolean) = apply { this.editable = editable }
        fun deletable(deletable: Boolean) = apply { this.deletable = deletable }
        fun creatable(creatable: Boolean) = apply { this.creatable = creatable }
        fun title(@StringRes title: Int) = apply { this.title = title }

        fun build(): AppFragment {
            val list = SnippetListFragment.newBuilder()
                .setRepositoryQuery(BasketsRepositoryQuery.builder().build())
                .setClickable(true, editable)
            if (deletable) list.setActionMenus(R.menu.delete_menu)
            return ContentListFragmentFactory.create(
                null, false,
                builder = list,
                toolbarMenu = if (creatable) R.menu.create_basket_menu else 0,
            ).apply { requireArguments().putInt(AppFragment.ARG_TITLE_ID, this@Builder.title) }
        }
    }
}
