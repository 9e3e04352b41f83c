package com.zendelix.sdk.api.sync.workmanager.queue.queues

import android.app.Application
import com.zendelix.sdk.OA
import android.os.Looper
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.workmanager.queue.QueueError
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.stubs.apiserver.ApiServerStandIn
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.idleUntil

/**
 * Content reach tracked by the app: batched into the queue, kept while the server can't be
 * reached, sent and dropped once it can.
 */
@RunWith(RobolectricTestRunner::class)
// A plain application: the app's own would open the repositories before the server is set.
@Config(application = Application::class)
class ContentReachQueueTest {

    private var server = ApiServerStandIn()

    @After
    fun tearDown() {
        server.close()
    }

    companion object {
        /** The server's port is chosen before the application (OAApplication) sets up the SDK. */
        private val port = java.net.ServerSocket(0).use { it.localPort }

        @JvmStatic
        @BeforeClass
        fun pointTheSdkAtTheServer() {
            System.setProperty("sdk.api_server", "http://127.0.0.1:$port")
        }

        @JvmStatic
        @AfterClass
        fun clear() {
            System.clearProperty("sdk.api_server")
        }
    }

    @Test
    fun trackedAspectsAreKeptUntilTheServerTakesThem() {
        server.start(port)
        // an earlier test's application may have left its configuration behind
        OA.sharedConfiguration = null
        val queue = RepositoryManager.instance(RuntimeEnvironment.getApplication()).contentReach

        queue.track(ContentReachReportQueue.InternalAspect.PAGE, OoiType.TOUR, "300100")
        queue.track(ContentReachReportQueue.InternalAspect.TEASER, OoiType.TOUR, "300100")
        server.close()
        var error: QueueError? = null
        flushBatch { error = runBlocking { queue.sync() }; error != null }
        assertEquals(QueueError.FAILED_CONTINUE_SYNC, error)

        server = ApiServerStandIn().also { it.start(port) }
        assertNull(runBlocking { queue.sync() })
        assertEquals(2, reported("300100"))

        // Sent objects left the queue: a further sync reports nothing twice.
        assertNull(runBlocking { queue.sync() })
        assertEquals(2, reported("300100"))
    }

    @Test
    fun aSyncAskedForByAnyTrackCallOfABatchIsRequested() {
        server.start(port)
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val queue = RepositoryManager.instance(app).contentReach

        queue.track(ContentReachReportQueue.InternalAspect.TEASER, OoiType.TOUR, "300100")
        queue.track(ContentReachReportQueue.InternalAspect.PAGE, OoiType.TOUR, "300100", true)
        flushBatch { WorkManager.getInstance(app).getWorkInfosForUniqueWork("queue_manager_work_name").get().isNotEmpty() }
    }

    /** The batch goes into the queue one second after the first track() call, and [added] tells when it is there. */
    private fun flushBatch(added: () -> Boolean) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        idleUntil(added)
    }

    private fun reported(id: String): Int {
        val answer: JsonNode = URL("${server.baseUrl}/contentreach/$id").openStream().use { ObjectMapper().readTree(it) }
        return answer.path("contents").path(0).path("aspects").sumOf { it.path("count").asInt() }
    }
}
