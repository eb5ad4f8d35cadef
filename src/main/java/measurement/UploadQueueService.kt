/*
 * Queues byte payloads per app and uploads them by HTTP POST, one at a time, on a single worker
 * thread. upload() takes the app's oldest row, posts it, and always hands the code, error, body
 * and headers to ChatHolder.onBatchUploaded. onBatchResult then deletes or keeps each batch, logs
 * failures, can schedule the next attempt after retryDelayMs, and always clears uploading and
 * closes the connection. The uploading flag and the connection field are shared between a running
 * upload and its result handling, so onBatchResult must follow an upload().
 */
package measurement

import app.chat.ChatHolder
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/** Uploads queued rows, one app's row at a time, on its worker thread; results come back through ChatHolder. */
class UploadQueueService(@Volatile var uploadUrl: String) {
    val queueStore = QueueStore()
    val uploadGate = UploadGate()
    private val cfg = UploadConfig()
    private val log = MeasurementLogger("UploadQueue")
    private val worker = Worker("upload-queue")
    @Volatile
    var uploading = false
    @Volatile
    var retryDelayMs = 15 * 60_000L
    private var connection: HttpURLConnection? = null
    private var next: ScheduledFuture<*>? = null

    fun config() = cfg
    fun logger() = log
    fun worker() = worker

    /** A result may only arrive for an upload in progress. */
    fun verifyState() = check(uploading) { "No upload in progress" }

    fun uploadNextBatch(appId: String) {
        worker.executor.execute { upload(appId) }
    }

    private fun upload(appId: String) {
        // When the app has no queued row nothing happens, and uploading is left as it was.
        val row = queueStore.next(appId) ?: return
        // Set before connecting, so verifyState passes while the result is being handled.
        uploading = true
        var code = 0
        var err: IOException? = null
        var body: ByteArray? = null
        var headers: Map<*, *>? = null
        try {
            // uploadUrl is read once per attempt, so a change takes effect on the next upload.
            val c = URL(uploadUrl).openConnection() as HttpURLConnection
            // Kept open until finishUpload disconnects it.
            connection = c
            c.requestMethod = "POST"
            c.doOutput = true
            c.outputStream.use { it.write(row.data) }
            code = c.responseCode
            headers = c.headerFields
            // Codes of 400 and above read errorStream, which may be null and then leaves body
            // null.
            body = (if (code < 400) c.inputStream else c.errorStream)?.use { it.readBytes() }
        } catch (e: IOException) {
            err = e
        }
        // The handler runs on failure too, with code 0 when no response code was read.
        ChatHolder(this, appId, row, 0).onBatchUploaded(null, code, err, body, headers)
    }

    /** Arranges the next upload after the retry delay while any row waits. */
    fun scheduleNext() {
        // cancel(false) lets an upload that is already running finish, so at most one attempt
        // waits in the schedule.
        next?.cancel(false)
        // This is the app of the oldest row of any app, not necessarily the app that was just
        // uploaded.
        val app = queueStore.pendingApp() ?: return
        next = worker.executor.schedule({ upload(app) }, retryDelayMs, TimeUnit.MILLISECONDS)
    }

    /** Ends the upload in progress by closing its connection. */
    fun finishUpload() {
        connection?.disconnect()
        connection = null
    }

    /** Result of a multi-row upload (ChatHolder kind 9): rows go on 200/204, otherwise stay for retry. */
    fun onBatchResult(scheduleAfter: Boolean, code: Int, err: IOException?, body: ByteArray?, appId: String, batches: List<*>) {
        worker.checkOnWorkerThread()
        try {
            // Only 200 or 204 with no error succeeds; a 201 or a 500 keeps every batch and adds a
            // retry to each.
            val ok = err == null && (code == 200 || code == 204)
            // Each element must be a QueuedBatch, or a ClassCastException is thrown before any
            // flag is reset.
            for (b in batches) (b as QueuedBatch).id.let { if (ok) queueStore.deleteEntry(it) else queueStore.markForRetry(it) }
            // Logs the error, or else the first 32 characters of the body decoded with the default
            // charset.
            if (!ok) log.info.logThree("Network upload failed. Will retry later. appId, status, error", appId, code, err ?: body?.let { String(it).take(32) })
            if (scheduleAfter) scheduleNext()
        } finally {
            uploading = false
            finishUpload()
        }
    }

    companion object {
        @JvmStatic
        fun ensureInitialized(component: Any?) = AppMeasurementHost.ensureInitialized(component)
    }
}

class QueuedBatch(val id: Long, val appId: String, val data: ByteArray) {
    var retries = 0
}

/** Queued rows by app, oldest first. */
class QueueStore {
    /**
     * Insertion order makes the first matching value the oldest row.
     */
    private val rows = LinkedHashMap<Long, QueuedBatch>()
    private var lastId = 0L

    @Synchronized
    fun add(appId: String, data: ByteArray): Long {
        // The index is evaluated before the constructor, so the key equals the id and the first id
        // is 1.
        rows[++lastId] = QueuedBatch(lastId, appId, data)
        return lastId
    }

    @Synchronized
    fun next(appId: String) = rows.values.firstOrNull { it.appId == appId }

    fun hasPendingEntries(appId: String) = next(appId) != null

    @Synchronized
    fun pendingApp() = rows.values.firstOrNull()?.appId

    @Synchronized
    fun deleteEntry(id: Long) {
        rows.remove(id)
    }

    @Synchronized
    fun markForRetry(id: Long) {
        // Unknown ids are ignored; retries only counts attempts and never limits them.
        rows[id]?.let { it.retries++ }
    }
}

class UploadGate {
    @Volatile
    var open = true

    fun isOpen() = open
}

class Flag<T>(private val default: T) {
    /** The given value, or the default when null. */
    fun get(value: T?): T = value ?: default
}

object FeatureFlags {
    @JvmField
    val chainedUploads = Flag(false)

    @JvmField
    val sgtmBackoffCodes = Flag("429,503")
}

class UploadConfig {
    val overrides = HashMap<Flag<*>, Any>()

    /**
     * appId is not used; with no override a flag gives its default, such as false for
     * chainedUploads, and an override that is not a Boolean throws ClassCastException.
     */
    fun isEnabled(appId: String?, flag: Flag<Boolean>) = flag.get(overrides[flag] as Boolean?)
}

interface BatchUploadCallback {
    fun onBatchUploaded(uploadUuid: String?, responseCode: Int, err: IOException?, body: ByteArray?, headers: Map<*, *>?)
}
