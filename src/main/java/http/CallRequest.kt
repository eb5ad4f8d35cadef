/*
 * Defines the callback pair an HTTP call reports to, a parser that turns a response into a
 * JSONObject, and a helper that rethrows only fatal JVM errors.
 */
package http

import java.io.IOException
import okhttp3.Response
import org.json.JSONObject

/** The caller's side of an HTTP call: exactly one of the two is called per call. */
interface RequestCallback {
    fun onFailure(request: CallRequest, error: Throwable)
    fun onResponse(request: CallRequest, body: Any?)
}

class CallRequest {
    /** The body of a 2xx response as a JSON object; any other status or a body that is not JSON throws. */
    fun parseResponse(response: Response): Any? = response.use {
        if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
        JSONObject(it.body!!.string())
    }
}

object ErrorLogger {
    /** Rethrows the errors no caller can recover from; returns for every other throwable. */
    @JvmStatic
    fun throwIfFatal(t: Throwable) {
        // OutOfMemoryError and NoClassDefFoundError are rethrown, while an IOException simply
        // returns.
        if (t is VirtualMachineError || t is ThreadDeath || t is LinkageError) throw t
    }
}
