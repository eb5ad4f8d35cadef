/*
 * Robolectric tests for small MultiHandler and ChatHolder roles. They cover a continuation that
 * resends a request once when a result carries the messenger key, a per-package string lookup, and
 * backend factories read from the manifest. A builder that names every missing required property
 * is tested too.
 */
package messaging

import android.os.Bundle
import app.chat.ChatHolder
import app.taxi.support.MultiHandler
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import config.ResourceMap
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import priorities.PriorityLevel

@RunWith(RobolectricTestRunner::class)
class SupportJobsTest {

    @Test
    fun messengerReplyIsResentOnce() {
        val again = Bundle().apply { putString("google.messenger", "m") }
        val plain = Bundle().apply { putString("k", "v") }
        val request = Bundle()
        val sent = ArrayList<Bundle>()
        var reply: Bundle? = plain
        val mh = MultiHandler(0, object : TaskResultHandler {
            override fun sendRequest(bundle: Bundle): Task<Bundle?> = Tasks.forResult(reply).also { sent += bundle }
        }, request, true)
        // Trace: the incoming result has google.messenger, so the request is resent and the plain
        // reply is returned.
        assertSame(plain, (mh.then(Tasks.forResult(again)) as Task<*>).getResult())
        reply = again
        // A resent reply that again carries the key yields null, and no third send follows.
        assertNull((mh.then(Tasks.forResult(again)) as Task<*>).getResult())
        assertEquals(listOf(request, request), sent)
        val failed = Tasks.forException<Any>(Exception())
        // A failed task comes back unchanged, and nothing is sent.
        assertSame(failed, mh.then(failed))
        assertEquals(2, sent.size)
    }

    @Test
    fun configLookupFindsAndMisses() {
        val map = ResourceMap(mapOf("pkg" to mapOf("a" to "1")))
        assertEquals("1", MultiHandler(0, "pkg", map, true).zza("a"))
        assertNull(MultiHandler(0, "pkg", map, true).zza("b"))
        assertNull(MultiHandler(0, "other", map, true).zza("a"))
    }

    @Test
    fun backendsComeFromTheManifest() {
        val mh = MultiHandler(RuntimeEnvironment.getApplication())
        val first = mh.findBackendFactory("cct")
        assertNotNull(first)
        // Each lookup makes a new factory instance.
        assertNotSame(first, mh.findBackendFactory("cct"))
        assertNull(mh.findBackendFactory("gcs"))
    }

    @Test
    fun buildNamesEachMissingProperty() {
        val ch = ChatHolder(null, null, null, 0)
        // The missing names follow the prefix, separated by spaces.
        assertEquals("Missing required properties: backendName priority", assertThrows(IllegalStateException::class.java) { ch.build() }.message)
        ch.setBackendName("cct")
        assertEquals("Missing required properties: priority", assertThrows(IllegalStateException::class.java) { ch.build() }.message)
        // tertiary holds the priority.
        ch.tertiary = PriorityLevel.HIGHEST
        assertEquals("cct", ch.build().backendName)
    }
}
