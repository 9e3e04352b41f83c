/*
 * Pairs a deleted object's id with its parent id, which may be absent.
 */
package com.zendelix.sdk.api.sync.engine

class DeleteResultObject(val id: String, val parentId: String?)
