@file:JvmName("CategoryTreeExtensionsKt")

package com.zendelix.sdk.utils.extensions

import com.zendelix.sdk.objects.category.Category
import com.zendelix.sdk.objects.category.CategoryTree

/** The node of the id in the tree (the tree itself included), depth first; null if none. */
fun CategoryTree.findCategory(id: String?): CategoryTree? {
    if (id == null) return null
    if (this.id == id) return this
    for (child in categories.orEmpty()) {
        child.findCategory(id)?.let { return it }
    }
    return null
}

/** The nodes of the ids that the tree holds, in the order of the ids. */
fun CategoryTree.findCategories(ids: Collection<String>?): List<Category> =
    ids.orEmpty().mapNotNull { findCategory(it) }
