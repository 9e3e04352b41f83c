/*
 * Holds an object's id and timestamp; Java callers may omit forceUpdate, which defaults to false.
 */
package com.zendelix.sdk.api.sync.store.objects

class ResultIdObject @JvmOverloads constructor(val id: String, val timestamp: String, val forceUpdate: Boolean = false)
