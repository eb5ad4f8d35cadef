/*
 * Sets up a measurement host with a logger that has verbose, info and warning channels, a single
 * daemon worker thread, and a ServiceClient that records status updates. ServiceTask carries one
 * metadata and update pair and hands it to the client when it runs. The upload row, status and
 * callback types describe how a row upload turned out. The worker-thread checks pass only on the
 * thread the executor created.
 */
package measurement

import android.util.Log
import java.io.IOException
import java.util.concurrent.Executors

/** The measurement host: its log, its worker thread and its client of the measurement service. */
class AppMeasurementHost(val appId: String) {
    val logger = MeasurementLogger("AppMeasurement")
    val worker = Worker("measurement")
    private val client = ServiceClient(this)

    fun serviceClient() = client

    companion object {
        @JvmStatic
        fun ensureInitialized(component: Any?) {
            checkNotNull(component) { "Component not created" }
        }
    }
}

/** One thread on which a component's work runs in order. */
class Worker(name: String) {
    @Volatile
    private var thread: Thread? = null
    /**
     * The factory records each thread it creates, so thread names the executor's thread; daemon
     * threads do not keep the JVM alive.
     */
    val executor = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, name).also { it.isDaemon = true; thread = it } }

    /**
     * Until the executor has started its thread, thread is null, so every call fails with
     * IllegalStateException.
     */
    fun checkOnWorkerThread() = check(Thread.currentThread() === thread) { "Call expected from worker thread" }
}

class LogChannel(private val tag: String, private val priority: Int) {
    /**
     * The argument comes before msg here, but the message is still printed first.
     */
    fun logOne(arg: Any?, msg: String) = out(msg, arg)
    fun logTwo(arg: Any?, msg: String, arg2: Any?) = out(msg, arg, arg2)
    fun logThree(msg: String, arg1: Any?, arg2: Any?, arg3: Any?) = out(msg, arg1, arg2, arg3)
    private fun out(msg: String, vararg args: Any?) {
        // logThree("Sent", 1, 2, 3) prints "Sent: 1, 2, 3"; the ": " prefix is added even when
        // there are no arguments.
        Log.println(priority, tag, msg + args.joinToString(", ", ": "))
    }
}

class MeasurementLogger(tag: String) {
    val verbose = LogChannel(tag, Log.VERBOSE)
    val info = LogChannel(tag, Log.INFO)
    val warning = LogChannel(tag, Log.WARN)
}

data class AppMetadata(val appId: String, val full: Boolean)

/** The host's client of the measurement service; it keeps the status updates it is handed. */
class ServiceClient(private val host: AppMeasurementHost) {
    val delivered = ArrayList<Pair<AppMetadata, UploadStatusUpdate>>()

    fun checkOnWorkerThread() = host.worker.checkOnWorkerThread()
    /**
     * Fails once the host's worker executor has been shut down.
     */
    fun checkInitialized() = check(!host.worker.executor.isShutdown) { "Not initialized" }
    fun buildMetadata(full: Boolean) = AppMetadata(host.appId, full)
    fun runTask(task: ServiceTask) = task.run()
    fun deliver(metadata: AppMetadata, update: UploadStatusUpdate) {
        // Locks on the list itself, so deliveries from several threads do not interleave; anyone
        // reading delivered must hold the same lock.
        synchronized(delivered) { delivered.add(metadata to update) }
    }
}

class ServiceTask(
    private val client: ServiceClient, private val metadata: AppMetadata,
    private val update: UploadStatusUpdate, val kind: Int
) : Runnable {
    override fun run() = client.deliver(metadata, update)
}

class SgtmUploader(val host: AppMeasurementHost) {
    fun checkOnWorkerThread() = host.worker.checkOnWorkerThread()
}

data class UploadRow(val rowId: Long, val timestamp: Long)

/**
 * Each status has a fixed numeric code from 1 to 3.
 */
enum class UploadStatus(val code: Int) { SUCCESS(1), BACKOFF(2), FAILURE(3) }

data class UploadStatusUpdate(val status: Int, val rowId: Long, val timestamp: Long)

interface UploadResultCallback {
    fun onUploadResult(responseCode: Int, exception: IOException?, body: ByteArray?)
}
