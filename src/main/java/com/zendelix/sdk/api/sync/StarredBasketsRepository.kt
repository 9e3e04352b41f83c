/*
 * Keeps the user's list of starred baskets. Each method hands its basket straight to the contains,
 * add or remove it inherits, always on the STARRED_BASKETS list, and keeps no state of its own.
 */
package com.zendelix.sdk.api.sync

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.objects.ooi.snippet.BasketSnippet

/**
 * Other users' baskets the user has starred.
 */
public class StarredBasketsRepository(oa: OAX, syncLogger: Logger) :
    RelationRepository<BasketSnippet>(oa, Type.STARRED_BASKETS, syncLogger, BasketSnippet::class.java) {

    public fun isStarred(basket: BasketSnippet?): Boolean = contains(basket)

    public fun star(basket: BasketSnippet): BaseRequest<Boolean> = add(basket)

    public fun unstar(basket: BasketSnippet): BaseRequest<Boolean> = remove(basket)
}
