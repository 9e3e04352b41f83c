package com.zendelix.sdk.api.sync

import android.content.Context
import android.os.Bundle
import com.zendelix.navigation.R
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.Block
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.objects.category.Category
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet
import com.zendelix.sdk.objects.ooi.verbose.Basket

/**
 * The user's baskets (lists of content ids), among them the system baskets of [BasketId], which
 * have fixed local ids and are made when they are first written.
 */
public class BasketsRepository(oa: OAX, syncLogger: Logger) :
    ContentRepository<Basket>(oa, Type.BASKETS, syncLogger, Basket::class.java) {

    /** The baskets every user has. */
    public enum class BasketId {
        DEFAULT, PLANNED, DONE, MY_MAP, RECENTLY_VIEWED;

        public val localId: String get() = SyncEngine.generateId(Type.BASKETS, name.lowercase())

        public companion object {
            @JvmStatic
            public fun asBasketId(id: String?): BasketId? = values().firstOrNull { it.localId == id }

            @JvmStatic
            public fun allLocalIds(): List<String> = values().map { it.localId }
        }
    }

    private companion object {
        /** The titles of the system baskets, which are made on the device. */
        val SYSTEM_TITLES = mapOf(
            BasketId.DEFAULT to R.string.basket_selection_bookmarks, BasketId.PLANNED to R.string.basket_planned_short,
            BasketId.DONE to R.string.basket_done_short, BasketId.MY_MAP to R.string.myMap, BasketId.RECENTLY_VIEWED to R.string.recentlyViewed,
        )
    }

    public object Utils {
        public enum class BasketOp { ADD, REMOVE, TOGGLE, SET }

        /** The basket with its items changed by [op]; SET makes [ooiIds] its items. */
        @JvmStatic
        public fun updateItems(context: Context, basket: Basket, op: BasketOp, vararg ooiIds: String): Basket {
            val builder = basket.newBuilder().let { it.items(ArrayList(it.items)) }
            if (op == BasketOp.SET) builder.clearItems()
            for (id in ooiIds) {
                val contained = builder.items.any { it.id == id }
                when {
                    op == BasketOp.REMOVE || (op == BasketOp.TOGGLE && contained) -> builder.removeItem(id)
                    else -> builder.addItem(id)
                }
            }
            return builder.build()
        }
    }

    /** Changes the items of the basket (a system basket is made if it is missing). */
    public fun updateItems(basketLocalId: String, op: Utils.BasketOp, vararg ooiIds: String): BaseRequest<Basket> =
        oa.util().block(Block {
            val basket = loadBlocking(basketLocalId)
            when {
                basket != null -> updateBlocking(Utils.updateItems(oa.context, basket, op, *ooiIds))
                BasketId.asBasketId(basketLocalId) != null -> createBlocking(Utils.updateItems(oa.context,
                    Basket.builder().id(basketLocalId).title(oa.context.getString(SYSTEM_TITLES.getValue(BasketId.asBasketId(basketLocalId)!!))).category(listCategory()).build(), op, *ooiIds))
                else -> null
            }
        })

    /** A new list, in the lists' category: a list is valid only with a category ([BasketSnippet.isValid]). */
    override fun newItem(arguments: Bundle?): Basket =
        super.newItem(arguments).let { if (it.category == null) it.newBuilder().category(listCategory()).build() else it }

    private fun listCategory(): Category = Category.builder().id(OoiType.BASKET.mRawValue).title(oa.context.getString(R.string.list)).build()

    /** Whether the basket (of a local id, or the server's id once it is synced) holds the id; no basket holds nothing. */
    public fun isContainedIn(basketLocalId: String, ooiId: String?): Boolean =
        ooiId != null && load(basketLocalId)?.sync()?.items?.any { it.id == ooiId } == true

    public fun loadBasketSnippets(query: RepositoryQuery): BaseRequest<List<BasketSnippet>> =
        oa.util().block(Block {
            val ids = syncEngine.queryLocalIds(query).ids
            syncEngine.loadJsonsByLocalIds(ids, true).mapNotNull { dbJson.fromJson(it.json, BasketSnippet::class.java, true) }
        })

    private fun loadBlocking(id: String): Basket? =
        syncEngine.loadJsonsByLocalIds(listOf(id), true).firstOrNull()?.let { dbJson.fromJson(it.json, Basket::class.java, true) }
}
