package com.zendelix.sdk.api.sync.engine

import android.content.Context
import com.zendelix.sdk.utils.ConnectivityUtils
import resources.StringResources

/**
 * ## Sync Errors ##
 *
 * [START_ABORTED]: Sync cannot be started right now (no network, can be triggered automatically without user interaction)
 * [CONTINUE_WITH_OBJECT_ERROR]: The object could once not be found (ignore and continue)
 * [CONTINUE_BUT_REMOVE_OBJECT]: local object should be removed and set a new cleanup marker for it (ignore and continue)
 * [NEEDS_RESYNC]: When the error is critical and needs a resync
 * [FETCH_FROM_SERVER_FAILED]: something went wrong during fetching from server
 * [CREATE_OR_UPDATE_ON_SERVER_FAILED]: create or updating remotely failed (main sync needs to continue with another object)
 * [DELETE_ON_SERVER_FAILED]: delete remotely failed (main sync needs to continue with another object)
 * [QUEUE_FAILED_CONTINUE_SYNC]: Failed to queue the item (main sync needs to continue with another object)
 * [QUEUE_FAILED_CONTINUE_SYNC_CLEAR_KEY]: Failed to queue the item (main sync needs to continue with another object, but clear the QueueManager's key)
 * [NOT_LOGGED_IN]: More or less cancels the full sync
 * [NETWORK_ERROR]: More or less cancels the full sync and will need a resync
 * [SYNC_CANCELLED]: Cancellation of the sync, can happen anytime
 * [UNKNOWN_ERROR]: For errors that are not defined which stops the sync and requires a resync
 */
enum class SyncError {
    START_ABORTED,
    CONTINUE_WITH_OBJECT_ERROR,
    CONTINUE_BUT_REMOVE_OBJECT,
    NEEDS_RESYNC,
    FETCH_FROM_SERVER_FAILED,
    CREATE_OR_UPDATE_ON_SERVER_FAILED,
    DELETE_ON_SERVER_FAILED,
    QUEUE_FAILED_CONTINUE_SYNC,
    QUEUE_FAILED_CONTINUE_SYNC_CLEAR_KEY,
    NOT_LOGGED_IN,
    NETWORK_ERROR,
    SYNC_CANCELLED,
    UNKNOWN_ERROR;

    /**
     * Only NOT_LOGGED_IN, NETWORK_ERROR, SYNC_CANCELLED and UNKNOWN_ERROR produce a user message.
     * Every other error returns null, so callers must handle a missing message.
     */
    fun userErrorMessage(context: Context): String? = when (this) {
        NOT_LOGGED_IN -> context.getString(StringResources.notLoggedIn)
        NETWORK_ERROR -> {
            context.getString(
                if (ConnectivityUtils.isNetworkAvailable(context)) {
                    StringResources.networkAvailable
                } else {
                    StringResources.networkUnavailable
                }
            )
        }
        SYNC_CANCELLED -> context.getString(StringResources.syncCancelled)
        UNKNOWN_ERROR -> context.getString(StringResources.unknownError)
        else -> null
    }
}
