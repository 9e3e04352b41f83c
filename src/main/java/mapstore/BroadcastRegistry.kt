package mapstore

import android.content.Context
import app.detail.SyncLiveData

/**
 * The map data holders that are observed at the moment. When what the user may see changes (a new
 * membership level), [invalidate] makes each of them load again.
 */
class BroadcastRegistry private constructor() {

    private val registered = LinkedHashSet<SyncLiveData<*>>()

    fun invalidate() {
        synchronized(registered) { registered.toList() }.forEach { it.refresh() }
    }

    companion object {
        private val instance = BroadcastRegistry()

        @JvmStatic
        fun getInstance(context: Context): BroadcastRegistry = instance

        @JvmStatic
        fun register(context: Context, liveData: SyncLiveData<*>) {
            synchronized(instance.registered) { instance.registered += liveData }
        }

        @JvmStatic
        fun unregister(context: Context, liveData: SyncLiveData<*>) {
            synchronized(instance.registered) { instance.registered -= liveData }
        }
    }
}
