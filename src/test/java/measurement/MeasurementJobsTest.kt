/*
 * Tests measurement jobs driven through ChatHolder. The cases are telemetry throttling after a
 * send, chained upload batches that delete sent rows and keep a failed row with a retry count, and
 * an SgtmUploader result reaching both the service client and a thread waiting on it.
 */
package measurement

import android.os.SystemClock
import app.chat.ChatHolder
import com.google.android.gms.common.internal.MethodInvocation
import com.google.android.gms.common.internal.TelemetryData
import java.time.Duration
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit.SECONDS
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import telemetry.TelemetryClient

@RunWith(RobolectricTestRunner::class)
class MeasurementJobsTest {

    @Test
    fun telemetryIsThrottledForThirtyMinutesAfterAFailure() {
        val ch = ChatHolder(RuntimeEnvironment.getApplication(), AppMeasurementHost("app"))
        val sent = (ch.secondary as TelemetryClient).sent
        ch.fetchIfStale(5000, 2, 10L, 20L)
        // The call's arguments land in the MethodInvocation: 5000 second, 10 and 20 fourth and
        // fifth, and 2 last.
        assertEquals(listOf(TelemetryData(0, listOf(MethodInvocation(36301, 5000, 0, 10, 20, null, null, 0, 2)))), sent)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30))
        // Worked number: exactly 30 minutes after the first send a call is still dropped; one
        // millisecond later the next one is sent, so the window ends strictly after 30 minutes.
        ch.fetchIfStale(1, 1, 1L, 1L)
        assertEquals(1, sent.size)
        SystemClock.sleep(1)
        ch.fetchIfStale(1, 1, 1L, 1L)
        assertEquals(2, sent.size)
    }

    @Test
    fun uploadResultsDeleteChainOrKeepForRetry() {
        val body = "e".repeat(32) + "TAIL"
        val server = MockWebServer()
        server.enqueue(MockResponse())
        server.enqueue(MockResponse().setResponseCode(500).setBody(body))
        server.start()
        val s = UploadQueueService(server.url("/upload").toString())
        // With chained uploads on, a successful batch starts the next one at once, so both bodies
        // arrive from a single uploadNextBatch.
        s.config().overrides[FeatureFlags.chainedUploads] = true
        s.queueStore.add("app", "one".toByteArray())
        val second = s.queueStore.add("app", "two".toByteArray())
        s.uploadNextBatch("app")
        assertEquals("one", server.takeRequest(5, SECONDS)!!.body.readUtf8())
        assertEquals("two", server.takeRequest(5, SECONDS)!!.body.readUtf8())
        // Waits for an empty task on the worker executor before any state is read.
        s.worker().executor.submit {}.get()
        val left = s.queueStore.next("app")!!
        assertEquals(second, left.id)
        // The sent row is gone; the failed row stays, with retries at 1.
        assertEquals(1, left.retries)
        assertFalse(s.uploading)
        // The logged body is cut to its first 32 characters, so TAIL is dropped.
        assertTrue(ShadowLog.getLogsForTag("UploadQueue").any { it.msg.endsWith("app, 500, " + "e".repeat(32)) })
        server.shutdown()

        s.uploading = true
        // Null arguments make onBatchUploaded throw inside the executor, yet uploading is still
        // cleared.
        val broken = s.worker().executor.submit { ChatHolder(s, "app", "no batch", 0).onBatchUploaded(null, 200, null, null, null) }
        assertThrows(ExecutionException::class.java) { broken.get() }
        assertFalse(s.uploading)
    }

    @Test
    fun sgtmResultReachesClientAndWakesWaiter() {
        val host = AppMeasurementHost("app")
        val uploader = SgtmUploader(host)
        for ((code, want) in listOf(204 to UploadStatus.SUCCESS, 503 to UploadStatus.BACKOFF, 400 to UploadStatus.FAILURE)) {
            val waiting = AtomicReference<UploadStatus>()
            val waiter = thread(isDaemon = true) { synchronized(waiting) { while (waiting.get() == null) (waiting as Object).wait() } }
            // Spins until the waiter is parked in wait, so the notify cannot come before it.
            while (waiter.state != Thread.State.WAITING) Thread.sleep(1)
            host.worker.executor.submit { ChatHolder(uploader, waiting, UploadRow(7, 1000), 0).onUploadResult(code, null, null) }.get()
            waiter.join(5000)
            assertFalse(waiter.isAlive)
            assertEquals(want, waiting.get())
            // The update carries the status code together with the row's 7 and 1000.
            assertEquals(UploadStatusUpdate(want.code, 7, 1000), host.serviceClient().delivered.last().second)
        }
    }
}
