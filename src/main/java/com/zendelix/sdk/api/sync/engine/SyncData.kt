package com.zendelix.sdk.api.sync.engine

/**
 * A repository's answer to the sync engine: the data, or the error that stopped it.
 */
class SyncData<T>(val data: T?, val error: SyncError?)
