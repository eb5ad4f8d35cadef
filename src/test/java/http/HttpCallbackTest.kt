/*
 * Runs MultiHandler as an okhttp Callback against a loopback MockWebServer and records which
 * RequestCallback method each outcome reaches. The call helper waits for each request to finish on
 * a one-thread executor and returns whatever escaped the callback. That lets the tests tell
 * callback exceptions that are swallowed from ones that propagate.
 */
package http

import app.taxi.support.MultiHandler
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit.SECONDS
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test

class HttpCallbackTest {
    /**
     * Port 0 lets the system pick a free port.
     */
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    private val events = mutableListOf<String>()

    @After
    fun stop() = server.shutdown()

    /**
     * Records the event, then throws toThrow if one was given, so tests can see where callback
     * exceptions end up.
     */
    private fun recorder(toThrow: Throwable? = null) = object : RequestCallback {
        override fun onFailure(request: CallRequest, error: Throwable) = record("failure " + error.javaClass.simpleName)
        override fun onResponse(request: CallRequest, body: Any?) = record("response $body")
        fun record(event: String) {
            events += event
            toThrow?.let { throw it }
        }
    }

    // null body: refused connection; returns what escaped to okhttp
    private fun call(callback: RequestCallback, body: String?, code: Int = 200): Throwable? {
        val url = "http://127.0.0.1:${server.port}/"
        body?.let { server.enqueue(MockResponse().setResponseCode(code).setBody(it)) } ?: server.shutdown()
        var escaped: Throwable? = null
        val executor = object : ThreadPoolExecutor(1, 1, 0, SECONDS, LinkedBlockingQueue()) {
            // afterExecute receives any throwable that escaped the task's run.
            override fun afterExecute(r: Runnable?, t: Throwable?) { escaped = t }
        }
        OkHttpClient.Builder().dispatcher(Dispatcher(executor)).build().newCall(Request.Builder().url(url).build())
            .enqueue(MultiHandler(1, callback, CallRequest(), true))
        // Shutdown followed by await ensures the call and its callback are done before escaped is
        // read.
        executor.shutdown()
        assertTrue(executor.awaitTermination(10, SECONDS))
        return escaped
    }

    @Test
    fun goodBodyReachesOnResponseParsed() {
        assertNull(call(recorder(), """{"fare":120}"""))
        assertEquals(listOf("response {\"fare\":120}"), events)
    }

    @Test
    fun failuresReachOnFailureOnlyAndCallbackErrorsStayInside() {
        val thrower = recorder(IllegalStateException())
        assertNull(call(thrower, "not json"))
        assertNull(call(thrower, "{}", 500))
        assertNull(call(thrower, "{}"))
        // An Error thrown by the callback escapes to the executor, unlike the
        // IllegalStateException above.
        assertTrue(call(recorder(LinkageError()), "{}") is LinkageError)
        assertNull(call(thrower, null))
        val f = "failure "
        // Trace: bad JSON fails with JSONException and a 500 with IOException; both 200 bodies
        // give responses even though the callback throws; the closed server gives
        // ConnectException.
        assertEquals(listOf(f + "JSONException", f + "IOException", "response {}", "response {}", f + "ConnectException"), events)
    }
}
