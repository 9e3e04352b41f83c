package helpers

import android.content.Context
import android.view.MenuItem
import androidx.annotation.MenuRes
import com.zendelix.navigation.R
import com.zendelix.sdk.api.sync.BasketsRepository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/**
 * The action menu of a detail page: every content gets the same items, and the page keeps those
 * whose action is available for it; an item's title tells the content's state (bookmarked, on My
 * Map).
 */
object OoiMenus {

    @JvmStatic
    @MenuRes
    fun getMenuResource(context: Context, ooi: OoiSnippet?): Int = if (ooi != null) R.menu.ooi_detail_menu else 0

    @JvmStatic
    fun configureItem(context: Context, item: MenuItem, ooi: OoiSnippet) {
        val baskets = RepositoryManager.instance(context).baskets
        when (item.itemId) {
            R.id.ooi_menu_bookmark -> item.setTitle(
                if (baskets.isContainedIn(BasketsRepository.BasketId.DEFAULT.localId, ooi.id)) R.string.footer_bookmarked else R.string.footer_bookmark)
            R.id.ooi_menu_add_to_my_map -> item.setTitle(
                if (baskets.isContainedIn(BasketsRepository.BasketId.MY_MAP.localId, ooi.id)) R.string.menu_remove_from_my_map else R.string.menu_add_to_my_map)
        }
    }
}
