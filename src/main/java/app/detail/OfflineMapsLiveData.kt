/*
 * Combines two sources into one OfflineSnippetsState: a private watcher that rebuilds snippets
 * from the offline maps repository and the map regions downloaded on the device, and
 * UserMapsLiveData. A change in either source, or any shared preference change, calls refresh.
 * refresh publishes only once both sources have a value, then sends a local broadcast. While
 * rebuilding, the watcher also adds this device to, or removes it from, each offline map's device
 * list to match the downloaded regions. The companion keeps one instance per Application, and its
 * static helpers read the last published state.
 */
package app.detail

import com.zendelix.sdk.api.Block
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import mapstore.BroadcastRegistry
import util.SingletonHolder
import com.mapbox.mapboxsdk.offline.OfflineManager
import com.mapbox.mapboxsdk.offline.OfflineRegion
import com.zendelix.sdk.chain
import com.zendelix.sdk.chainCombine
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.OfflineMapsRepository
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.BoundingBox
import com.zendelix.sdk.objects.offlinemap.OfflineMap
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.project.map.MapRoyalty
import com.zendelix.sdk.utils.TimestampUtils
import com.zendelix.showcase.offline.OfflineMapManager
import snippets.OfflineSnippetFactory
import state.OfflineSnippetsState
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Publishes an [OfflineSnippetsState] with information from the offline maps store and downloaded map regions.
 * Also updates the device registration of offline maps on the backend.
 */
class OfflineMapsLiveData private constructor(application: Application) : CompositeLiveData<OfflineSnippetsState>(application),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds the last snapshot, and becomes null after a failed load because onOfflineMapsLoaded
     * publishes null too.
     */
    private val watcher: OfflineMapsWatcher = OfflineMapsWatcher(application)
    private var offlineMapsStore: UserMapsLiveData = UserMapsLiveData.getInstance(application)

    init {
        // Both callbacks ignore the emitted value and call refresh, which reads the current value
        // of each source, so the order in which they arrive does not matter.
        addSource(watcher) { refresh() }
        addSource(offlineMapsStore) { refresh() }
    }

    override fun onActive() {
        super.onActive()
        // The BroadcastRegistry registration lasts only while the LiveData has active observers,
        // and onInactive removes it.
        BroadcastRegistry.register(application, this)
    }

    override fun onInactive() {
        super.onInactive()
        BroadcastRegistry.unregister(application, this)
    }

    override fun refresh() {
        // Returns without publishing until the watcher holds a snapshot and the store yields
        // offline ids. A null snapshot after a failed load also stops here, so the previous state
        // stays in place.
        val watcher = watcher.value ?: return
        val offlineIds = offlineMapsStore.value?.offlineMapsFor(application) ?: return

        value = OfflineSnippetsState(offlineIds, watcher.snippets, watcher.offlineIdCollection)

        // Sent after every published state, so receivers registered for this exact action string
        // learn of the change without observing the LiveData.
        LocalBroadcastManager.getInstance(application).sendBroadcast(Intent("com.zendelix.showcase.api.livedata.OFFLINE_MAPS_CHANGED"))
    }

    /**
     * @suppress
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Any key change triggers a full refresh, and neither argument is inspected.
        refresh()
    }

    /**
     * Manually requests a sync-request of all current offline maps
     */
    fun reloadOfflineMaps() {
        watcher.requestSync()
    }

    /**
     * Offline map snippets together with the offline id collection they were loaded with
     */
    private class OfflineMapsSnapshot(
        val snippets: List<OoiSnippet>,
        val offlineIdCollection: OfflineMapsRepository.OfflineIdCollection
    )

    /**
     * Watches offline map repository and download broadcasts and emits an [OfflineMapsSnapshot] accordingly
     */
    private class OfflineMapsWatcher(application: Application) :
        SyncLiveData<OfflineMapsSnapshot>(
            application,
            intentFilters = arrayOf(
                Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.OFFLINE_MAPS, "*"),
                Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.OFFLINE_MAPS, "*"),
                Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.OFFLINE_MAPS, "*"),
                IntentFilter().apply {
                    addAction("com.zendelix.offline.DOWNLOAD_SUCCESS")
                    addAction("com.zendelix.offline.DOWNLOAD_CANCEL")
                    addAction("com.zendelix.offline.DOWNLOAD_FAIL")
                }
            )
        ) {
        // Main-looper handler that holds at most one pending retry, because every path that
        // schedules or starts a load clears it first.
        private val handler = Handler(Looper.getMainLooper())
        // True from requestSync until the load finishes or fails, so broadcasts that arrive during
        // a load do not start a second one.
        private val loading = AtomicBoolean(false)
        // Counts consecutive failures for the backoff in scheduleRetry and goes back to 0 after a
        // successful load.
        private var retryCount = 0

        /**
         * Reloads the offline maps unless a load is already running.
         */
        override fun requestSync() {
            // Already requested
            if (loading.get()) return

            // Drops any pending retry, since this call already starts the load that retry would
            // have started.
            handler.removeCallbacksAndMessages(null)
            loading.set(true)

            val repositoryManager = RepositoryManager.instance(api.context)
            repositoryManager.waitFullyInitialized { success -> onInitialized(success) }
        }

        private fun onInitialized(success: Boolean) {
            // A failed initialization counts as a failed load. A retry is queued and the guard is
            // released, so the later requestSync is not skipped.
            if (!success) {
                scheduleRetry()
                loading.set(false)
                return
            }

            val repositoryManager = RepositoryManager.instance(api.context)
            val offlineMapsRepository = repositoryManager.getOfflineMaps()

            // Loads the offline maps, pairs them with their offline id collection, then builds the
            // snapshot inside a Block run through api.util().block. computeSnapshot waits up to 20
            // s on a latch and calls updateBlocking.
            val offlineMapsSingle = offlineMapsRepository.loadOfflineMaps()
                .chainCombine {
                    offlineMapsRepository.loadOfflineIdCollection(it)
                }
                .chain {
                    api.util()
                        .block(Block {
                            computeSnapshot(it, this@OfflineMapsWatcher, offlineMapsRepository)
                        })
                }
            offlineMapsSingle.async {
                onOfflineMapsLoaded(it)
            }
        }

        private fun onOfflineMapsLoaded(snapshot: OfflineMapsSnapshot?) {
            // A null snapshot queues a retry, while a valid one cancels any pending retry and
            // restarts the backoff at 10 s.
            if (snapshot == null) {
                scheduleRetry()
            } else {
                // Reset retry count
                handler.removeCallbacksAndMessages(null)
                retryCount = 0
            }

            loading.set(false)
            value = snapshot
        }

        private fun scheduleRetry() {
            // retryCount is incremented before the integer division. Failures 1 to 9 wait 10 s,
            // failures 10 to 19 wait 20 s, failures 20 to 29 wait 30 s, and the delay keeps
            // growing with no cap.
            val delay = 10_000L * (1L + (++retryCount / 10L)) // 10 sec, growing by 10 sec every 10 retries
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ requestSync() }, delay)
        }

        // Blocks the caller until the region list arrives or 20 s pass. It returns null on an
        // error, a timeout or an interruption, and an empty array when the callback reports no
        // list.
        private fun listRegions(offlineManager: OfflineManager): Array<OfflineRegion>? {
            var offlineRegions: Array<OfflineRegion>? = null
            val countDownLatch = CountDownLatch(1)

            offlineManager.listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
                override fun onList(offlineRegionsRet: Array<OfflineRegion>?) {
                    offlineRegions = offlineRegionsRet ?: emptyArray()
                    countDownLatch.countDown()
                }

                override fun onError(error: String) {
                    countDownLatch.countDown()
                }
            })

            try {
                // The boolean result of await is ignored, so a timeout leaves offlineRegions null,
                // just as an error does.
                countDownLatch.await(20_000L, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            return offlineRegions
        }

        companion object {

            /**
             * Returns null only when the region list cannot be obtained. In that case no device
             * registration is changed and a retry follows.
             */
            private fun computeSnapshot(
                result: Pair<List<OfflineMap>, OfflineMapsRepository.OfflineIdCollection>,
                watcher: OfflineMapsWatcher,
                offlineMapsRepository: OfflineMapsRepository
            ): OfflineMapsSnapshot? {
                val offlineMaps = result.first
                val offlineIdCollection = result.second

                val offlineManager = OfflineManager.getInstance(watcher.application)
                val offlineRegions = watcher.listRegions(offlineManager) ?: return null

                // Create a map of ooids to sources_regexes
                val sourceRegexMatchers = mutableListOf<String>()
                // Keyed by offline map id, holding the region with that map's download and the
                // source regexes from its metadata. Only maps known to the repository that have a
                // region end up here.
                val sourceRegexMap: MutableMap<String, Pair<OfflineRegion, Set<String>>> = mutableMapOf()
                offlineRegions.forEach { offlineRegion ->
                    val metadata = OfflineMapManager.metadataFor(offlineRegion)
                    // For each region, create a meta object from the stored metadata
                    val offlineMapMetadata = metadata?.path("offline_map")
                        ?.takeIf { it.isObject }

                    // Regions whose metadata has no object under "offline_map" are skipped
                    // entirely.
                    if (offlineMapMetadata != null) {
                        val mapper = ObjectMappers.getSharedValidatingMapper()
                        val offlineMap = mapper.convertValue(
                            offlineMapMetadata,
                            OfflineMap::class.java
                        )

                        if (offlineMap != null) {
                            val correspondingEntry = offlineMaps.firstOrNull { it.id == offlineMap.id }

                            if (correspondingEntry == null) {
                                // Regions unknown to the offline maps store are collected once they are older than one day
                                val timeFromIso8601Timestamp = offlineMap.meta?.timestamp?.lastModifiedAt
                                val timestamp = TimestampUtils.millisFromIso8601Timestamp(timeFromIso8601Timestamp)
                                // For example, a lastModifiedAt 30 hours old gives 108,000,000 ms,
                                // which is above 86,400,000, so the region id is collected. At 20
                                // hours it is not.
                                if (System.currentTimeMillis() - timestamp > TimeUnit.DAYS.toMillis(1)) {
                                    sourceRegexMatchers += offlineRegion.id.toString()
                                }
                            } else {
                                // Replace an escaped "\\d+" in the stored expressions
                                val rawRegexes = metadata.path("sources_regex")
                                val set = mutableSetOf<String>()
                                rawRegexes.forEach { jsonNode ->
                                    if (jsonNode.isTextual) {
                                        // String.replace treats both arguments literally, so a
                                        // stored "tiles/\\d+" with two backslashes becomes
                                        // "tiles/\d+". Non-text entries are ignored.
                                        set += jsonNode.textValue().replace("\\\\d+", "\\d+")
                                    }
                                }
                                // If two regions carry the same map id, the later region in the
                                // list overwrites the earlier one.
                                sourceRegexMap[offlineMap.id] = (offlineRegion to set)
                            }
                        }
                    }
                }

                // Receives the ids of regions that are unknown to the store and older than one
                // day, as strings.
                OfflineMapManager.updateRegionNames(
                    watcher.api.context,
                    sourceRegexMatchers
                )

                // Registration is tracked by this id in each OfflineMap's devices list.
                val deviceId = watcher.api.util().uniqueDeviceId()

                // Add device to updated ones
                offlineMaps.filter { sourceRegexMap.containsKey(it.id) && deviceId !in it.devices }
                    .forEach {
                        // Touches only maps that have a downloaded region but lack this device, so
                        // a pass with no change writes nothing. Each update completes before the
                        // next one starts.
                        offlineMapsRepository.updateBlocking(
                            it.newBuilder()
                                .devices(it.devices + deviceId)
                                .build()
                        )
                    }

                // Remove device from dead ones
                // These are maps registered for this device that have no downloaded region
                offlineMaps.filter { it.id !in sourceRegexMap.keys && deviceId in it.devices }
                    .forEach {
                        // Removes this device from maps that list it but have no entry in
                        // sourceRegexMap.
                        offlineMapsRepository.updateBlocking(
                            it.newBuilder()
                                .devices(it.devices - deviceId)
                                .build()
                        )
                    }

                val snippets = mutableListOf<OoiSnippet>()
                offlineMaps
                    .forEach { offlineMap ->
                        val snippet = OfflineSnippetFactory.createSnippet(watcher.api.context, offlineMap, sourceRegexMap[offlineMap.id])
                        snippet?.let { snippets += it }
                    }

                return OfflineMapsSnapshot(snippets.toList(), offlineIdCollection)
            }
        }
    }

    /**
     * @suppress
     */
    companion object : SingletonHolder<OfflineMapsLiveData, Application>(::OfflineMapsLiveData) {

        @JvmStatic
        fun getInstanceFromContext(context: Context): OfflineMapsLiveData? {
            // Returns null when applicationContext is not an Application, so none of the helpers
            // below can create an instance in that case.
            val application = context.applicationContext as? Application ?: return null
            return getInstance(application)
        }

        /**
         * Looks up offline snippets in the offline maps liveData information, if present.
         *
         * @param context
         * @param templateUrl A template url for which offline information is needed
         * @param boundingBox Bounding box to filter snippets
         */
        @JvmStatic
        fun findSnippets(context: Context, templateUrl: String, boundingBox: BoundingBox): List<OoiSnippet> {
            // Each helper falls back to a neutral result (empty list, false, null or 0) when there
            // is no instance or no state has been published yet.
            return OfflineMapsLiveData.getInstanceFromContext(context)?.value?.snippetsFor(templateUrl, boundingBox) ?: listOf()
        }

        @JvmStatic
        fun findRoyalties(context: Context, templateUrl: String): List<MapRoyalty> {
            return OfflineMapsLiveData.getInstanceFromContext(context)?.value?.royaltiesFor(templateUrl) ?: listOf()
        }

        @JvmStatic
        fun containsOoi(context: Context, ooid: String): Boolean {
            return OfflineMapsLiveData.getInstanceFromContext(context)?.value?.contains(ooid) ?: false
        }

        @JvmStatic
        fun findRegionName(context: Context, ooiId: String): String? {
            return OfflineMapsLiveData.getInstanceFromContext(context)?.value?.regionName(ooiId)
        }

        @JvmStatic
        fun countMaps(context: Context, onlyDownloaded: Boolean = true): Int {
            // Without @JvmOverloads, Java callers cannot use the default of true and must pass
            // onlyDownloaded.
            return getInstanceFromContext(context)?.value?.countMaps(onlyDownloaded) ?: 0
        }
    }
}
