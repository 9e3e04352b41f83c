package com.zendelix.sdk.api.sync.store.keyvalue

/**
 * One string value stored under its key, such as an object id and its timestamp.
 */
class KeyValuePair(val key: String, val value: String)
