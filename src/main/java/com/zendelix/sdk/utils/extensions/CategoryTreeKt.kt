package com.zendelix.sdk.utils.extensions

import com.zendelix.sdk.objects.category.CategoryTree

/** The category of this id in the tree (the tree itself or any level below it), or null. */
fun CategoryTree.findCategory(id: String): CategoryTree? =
    if (this.id == id) this else categories.orEmpty().firstNotNullOfOrNull { it.findCategory(id) }
