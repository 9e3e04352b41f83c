package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.zendelix.showcase.offline.PackDatabaseService

/**
 * Hears the map cache service's local broadcasts: packing started, and packing finished with an
 * error message or none.
 */
abstract class PackDatabaseReceiver : BroadcastReceiver() {

    abstract fun onCacheStarted()

    /** [errorMessage] is null on success. */
    abstract fun onCacheResult(errorMessage: String?)

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            PackDatabaseService.PACK_DATABASE_STARTED_ACTION -> onCacheStarted()
            PackDatabaseService.PACK_DATABASE_FINISHED_ACTION -> onCacheResult(intent.getStringExtra(PackDatabaseService.PACK_DATABASE_ERROR))
        }
    }

    companion object {
        @JvmStatic
        fun intentFilter(): IntentFilter = IntentFilter().apply {
            addAction(PackDatabaseService.PACK_DATABASE_STARTED_ACTION)
            addAction(PackDatabaseService.PACK_DATABASE_FINISHED_ACTION)
        }
    }
}
