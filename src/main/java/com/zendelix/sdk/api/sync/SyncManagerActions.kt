package com.zendelix.sdk.api.sync

/** Local broadcast sent after [RepositoryManager.reset]: every repository was emptied. */
const val ACTION_SYNC_MANAGER_RESET: String = "com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"

/** Local broadcast sent after [RepositoryManager.safeReset]: the synced objects were dropped. */
const val ACTION_SYNC_MANAGER_SAFE_RESET: String = "com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"
