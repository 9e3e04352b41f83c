/*
 * Buffers content-reach events in memory, moves them in one-second batches into a persisted queue,
 * and later sends the queued entries to the backend. The constructor hands Queue a five-minute
 * periodic interval and an after-repository-sync interval. When no flush is pending, track records
 * an aspect under the object lock and posts a runnable on the main looper one second later. That
 * runnable takes the pending list and sync flag under the same lock and waits for
 * RepositoryManager to finish initializing. It then calls addAspectsToQueue on
 * Dispatchers.Default, and handleQueue later turns the queued JSON back into ContentReachAspect
 * objects and reports them through oa.contentReach().
 */
package com.zendelix.sdk.api.sync.workmanager.queue.queues

import android.os.Handler
import android.os.Looper
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.workmanager.queue.AfterSyncRepositoriesInterval
import com.zendelix.sdk.api.sync.workmanager.queue.PeriodicInterval
import com.zendelix.sdk.api.sync.workmanager.queue.Queue
import com.zendelix.sdk.api.sync.workmanager.queue.QueueError
import com.zendelix.sdk.api.sync.workmanager.queue.QueueObject
import com.zendelix.sdk.objects.contentreach.ContentReachAspect
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.utils.TimestampUtils
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.node.ObjectNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

/**
 * Collects content reach aspects, batches them and reports them to the backend.
 *
 * On the [track] method we drop everything with type [OoiType.IMAGE] and aspect
 * [InternalAspect.TEASER]/[InternalAspect.PAGE].
 */
public class ContentReachReportQueue(
    public val oa: OAX
) : Queue(
    oa.context,
    listOf(
        PeriodicInterval(TimeUnit.MINUTES.toMillis(5)),
        AfterSyncRepositoriesInterval
    )
) {

    /**
     * Aspects tracked since the last flush, read and changed only while holding this object's
     * monitor.
     */
    private val pendingAspects = mutableListOf<InternalContentReachAspect>()
    /**
     * Main-looper handler, so the flush runnable runs on the main thread whichever thread called
     * track.
     */
    private val batchHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null while a flush is posted and not yet started; the runnable clears it first, so the
     * next track call schedules a new flush.
     */
    private var batchAddRunnable: Runnable? = null
    private var batchSyncAfterAdd = false

    /**
     * rawValue becomes ContentReachAspect.name in convert, e.g. APP_STARTED is sent as
     * "appStarted".
     */
    public enum class InternalAspect(public val rawValue: String) {
        TEASER("teaser"),

        PAGE("page"),

        MAP_OFFLINE("mapOffline"),

        OFFLINE("offline"),

        PDF("pdf"),

        SHARE("share"),

        ADS_CAMPAIGN_CLICK("adscampaignClick"),

        APP_INSTALLED("appInstalled"),
        APP_UPDATED("appUpdated"),
        APP_STARTED("appStarted")
    }

    public override val type: Type
        get() = Type.CONTENT_REACH_REPORT

    override val batchSize: Int?
        get() = 100

    internal suspend fun addAspectsToQueue(
        aspects: List<InternalContentReachAspect>,
        syncAfterAdd: Boolean = false
    ): Boolean {
        val validatingMapper = ObjectMappers.getSharedValidatingMapper()

        // One lookup for the whole batch using only distinct non-null ids; the returned map is
        // keyed by local id.
        val idsMapped = RepositoryManager.instance(oa.context).mapLocalIdsToBackendIds(
            aspects.mapNotNull { it.id }.distinct()
        )

        // -- aspects with a local id that has no backend id yet are skipped
        val objectNodes = aspects.mapNotNull { aspectObject ->
            if (aspectObject.id != null) {
                idsMapped[aspectObject.id]?.let { id ->
                    validatingMapper.convertValue(
                        aspectObject.convert(id = id),
                        ObjectNode::class.java
                    )
                }
            } else {
                validatingMapper.convertValue(
                    aspectObject.convert(),
                    ObjectNode::class.java
                )
            }
        }

        // A sync is requested if the caller asked for one or any aspect is important; track's
        // runnable re-adds the batch when this returns false.
        return addToQueue(
            objectNodes,
            syncAfterAdd || aspects.any { it.isImportant }
        )
    }

    /**
     * Synchronized because it runs from a coroutine while track may be adding to the same list; it
     * schedules no flush, so these aspects leave with the next flush posted by track.
     */
    @Synchronized
    internal fun readdAfterFailedAdd(aspects: List<InternalContentReachAspect>) {
        pendingAspects.addAll(aspects)
    }

    public override fun syncShouldStart(): Boolean {
        return super.syncShouldStart()
    }

    override suspend fun handleQueue(unprocessedItems: List<QueueObject>): QueueError? {
        if (unprocessedItems.isEmpty()) return null
        val validatingMapper = ObjectMappers.getSharedValidatingMapper()
        val aspects = validatingMapper.convertValue(
            unprocessedItems.map { it.json },
            object : TypeReference<List<ContentReachAspect>>() {}
        )

        // async() yields a nullable Boolean, so all three cases are handled: true returns no
        // error, false returns FAILED_CONTINUE_SYNC_CLEAR_QUEUE and null returns
        // FAILED_CONTINUE_SYNC.
        return when (oa.contentReach().track(aspects).async()) {
            true -> null /* success */
            false -> {
                QueueError.FAILED_CONTINUE_SYNC_CLEAR_QUEUE
            }
            null -> {
                QueueError.FAILED_CONTINUE_SYNC
            }
        }
    }

    @JvmOverloads
    @Synchronized
    public fun track(
        aspect: InternalAspect,
        type: OoiType?,
        id: String?,
        syncAfterAdd: Boolean = false
    ) {
        // -- image teasers and pages are not reported
        if (type == OoiType.IMAGE && (aspect == InternalAspect.TEASER || aspect == InternalAspect.PAGE)) {
            return
        }

        pendingAspects.add(
            InternalContentReachAspect(
                aspect = aspect,
                type = type,
                id = id,
                timestamp = TimestampUtils.iso8601Timestamp()
            )
        )

        // Only one flush is scheduled at a time; aspects tracked while it is pending join the same
        // batch instead of posting another runnable, and a sync asked for by any of them is kept.
        batchSyncAfterAdd = batchSyncAfterAdd || syncAfterAdd
        // Example: three track calls within one second add three aspects but post one runnable,
        // and if only the second passed syncAfterAdd = true, the whole batch is still queued with
        // a sync.
        if (batchAddRunnable != null) {
            return
        }

        batchAddRunnable = Runnable {
            val pendingReports: List<InternalContentReachAspect>
            val syncAfterBatch: Boolean
            // Taking the list and flag under the lock means an aspect tracked during the swap
            // lands in exactly one batch, this one or the next.
            synchronized(this@ContentReachReportQueue) {
                batchAddRunnable = null

                pendingReports = pendingAspects.toList()
                pendingAspects.clear()
                syncAfterBatch = batchSyncAfterAdd
                batchSyncAfterAdd = false
            }

            if (pendingReports.isEmpty()) {
                return@Runnable
            }

            // Any initialization result other than true puts the batch back into pendingAspects.
            RepositoryManager.instance(oa.context).waitFullyInitialized {
                if (it == true) {
                    oa.launch {
                        // Mapping ids and inserting into the queue run off the main thread, and a
                        // false result puts the batch back.
                        if (!withContext(Dispatchers.Default) {
                                addAspectsToQueue(
                                    aspects = pendingReports,
                                    syncAfterAdd = syncAfterBatch
                                )
                            }) {
                            // re-add to batch
                            readdAfterFailedAdd(pendingReports)
                        }
                    }
                } else {
                    // re-add to batch
                    readdAfterFailedAdd(pendingReports)
                }
            }
        }.also {
            batchHandler.postDelayed(it, 1000)
        }
    }

    @JvmOverloads
    @Synchronized
    public fun track(aspect: InternalAspect, syncAfterAdd: Boolean = false) {
        track(aspect, null, null, syncAfterAdd)
    }

    public class InternalContentReachAspect(
        public val aspect: InternalAspect,
        public val type: OoiType? = null,
        public val id: String? = null,
        public val timestamp: String
    ) {
        /**
         * APP_INSTALLED and APP_UPDATED make addAspectsToQueue request a sync for their batch.
         */
        public val isImportant: Boolean = aspect == InternalAspect.APP_INSTALLED ||
            aspect == InternalAspect.APP_UPDATED

        public fun convert(
            aspect: InternalAspect = this.aspect,
            type: OoiType? = this.type,
            id: String? = this.id,
            timestamp: String = this.timestamp
        ): ContentReachAspect {
            // Every aspect is reported with count 1, and convert's parameters let
            // addAspectsToQueue replace the local id with the backend id while keeping the other
            // fields.
            return ContentReachAspect.builder()
                .name(aspect.rawValue)
                .count(1)
                .type(type)
                .id(id)
                .timestamp(timestamp)
                .build()
        }
    }
}
