/*
 * Robolectric tests that each build ChatHolder through a different constructor and check one
 * behaviour: view model caching, lifecycle events posted to a registry, work request preparation,
 * per-thread values, a cached locale list, and change detection up a parent chain. The tests share
 * no state.
 */
package app.chat

import android.os.LocaleList
import android.os.Looper
import androidx.lifecycle.A0_2
import androidx.lifecycle.I_2
import androidx.lifecycle.J_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.u_2
import androidx.lifecycle.viewmodel.CreationExtras
import java.util.Locale
import java.util.concurrent.CyclicBarrier
import kotlin.jvm.internal.ClassReference
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import state.ValueState
import support.JobSpec
import viewmodel.ModelKey

@RunWith(RobolectricTestRunner::class)
class ChatHolderStateTest {
    /**
     * Records onCleared so a test can see this model cleared when another class replaces it under
     * the same key.
     */
    class First : ViewModel() {
        var cleared = false
        override fun onCleared() { cleared = true }
    }
    class Second : ViewModel()
    /**
     * A mutable ValueState: tests change v to make the holder see a new value.
     */
    class Box(var v: Any?) : ValueState { override fun getValue() = v }

    @Test
    fun viewModelIsCreatedOnceAndReplacedForAnotherClass() {
        val seen = ArrayList<CreationExtras>()
        val reused = ArrayList<ViewModel>()
        // create records the extras it gets and builds the model through its no-arg constructor; a
        // records every model handed to it.
        val factory = object : ViewModelProvider.Factory, A0_2 {
            override fun create(modelClass: Class<*>, extras: CreationExtras): ViewModel {
                seen += extras
                return modelClass.getDeclaredConstructor().newInstance() as ViewModel
            }
            override fun a(viewModel: ViewModel) { reused += viewModel }
        }
        // The base extras must stay untouched; the holder passes create a copy with the store key
        // added, as checked below.
        val base = CreationExtras().apply { a["user"] = "u1" }
        val holder = ChatHolder(ViewModelStore(), factory, base)
        val first = holder.getOrCreateViewModel("k", First::class as ClassReference) as First
        assertSame(first, holder.getOrCreateViewModel("k", First::class as ClassReference))
        assertEquals(listOf(first), reused)
        assertEquals(1, seen.size)
        assertEquals(mapOf("user" to "u1", ModelKey.INSTANCE to "k"), seen[0].a)
        assertFalse(base.a.containsKey(ModelKey.INSTANCE))
        assertFalse(first.cleared)
        // Same key but another class: the stored First is cleared and a Second is made through a
        // second create call.
        assertTrue(holder.getOrCreateViewModel("k", Second::class as ClassReference) is Second)
        assertTrue(first.cleared)
        assertEquals(2, seen.size)
    }

    @Test
    fun postedEventsReachTheRegistryInOrder() {
        val holder = ChatHolder(object : J_2 {})
        val registry = holder.primary as I_2
        // Trace: after ON_CREATE is posted the state is still INITIALIZED; posting ON_START brings
        // it to CREATED; ON_START itself lands only once the main looper is idled.
        holder.postUpdate(u_2.ON_CREATE)
        assertEquals(I_2.State.INITIALIZED, registry.state)
        holder.postUpdate(u_2.ON_START)
        assertEquals(I_2.State.CREATED, registry.state)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(I_2.State.STARTED, registry.state)
    }

    @Test
    fun workRequestGetsFreshIdsTraceTagAndExpeditedRules() {
        val holder = ChatHolder(Thread::class.java)
        val first = holder.prepareWorkSpec()
        val second = holder.prepareWorkSpec()
        assertNotEquals(first.id, second.id)
        assertEquals(second.id.toString(), second.spec.id)
        assertEquals(setOf("java.lang.Thread"), second.tags)
        assertEquals("Thread", first.spec.traceTag)
        assertEquals("Thread", second.spec.traceTag)
        // Worked number: the simple name after the last dot is 130 characters, so the tag keeps
        // only its last 127, dropping the x and two w.
        val long = "x" + "w".repeat(129)
        (holder.secondary as JobSpec).apply { workerClassName = "a.$long"; traceTag = null }
        assertEquals(long.takeLast(127), holder.prepareWorkSpec().spec.traceTag)
        val spec = holder.secondary as JobSpec
        // An expedited request is refused with a charging constraint, then with an initial delay;
        // only with neither does it pass.
        spec.expedited = true
        spec.constraints.requiresCharging = true
        assertThrows(IllegalArgumentException::class.java) { holder.prepareWorkSpec() }
        spec.constraints.requiresCharging = false
        spec.initialDelay = 1000L
        assertThrows(IllegalArgumentException::class.java) { holder.prepareWorkSpec() }
        spec.initialDelay = 0L
        assertTrue(holder.prepareWorkSpec().spec.expedited)
    }

    @Test
    fun threadValueIsKeptPerThread() {
        val holder = ChatHolder(19)
        holder.setThreadLocalValue("main")
        val barrier = CyclicBarrier(2)
        val read = arrayOfNulls<Any>(2)
        // Each thread overwrites its own value once, then both meet at the barrier, so both values
        // exist at the same time before they are read back.
        val threads = (0..1).map { i ->
            Thread {
                holder.setThreadLocalValue("old$i")
                holder.setThreadLocalValue("t$i")
                barrier.await()
                read[i] = holder.getThreadLocalValue()
            }.apply { start() }
        }
        threads.forEach { it.join() }
        assertEquals(listOf("t0", "t1"), read.toList())
        assertEquals("main", holder.getThreadLocalValue())
    }

    @Test
    fun localeListIsReusedUntilTheDefaultChanges() {
        // LocaleList.setDefault also changes the default Locale, so the saved one is restored in
        // finally.
        val saved = Locale.getDefault()
        try {
            LocaleList.setDefault(LocaleList(Locale.US))
            val holder = ChatHolder(21)
            val first = holder.getLocales()
            assertSame(first, holder.getLocales())
            LocaleList.setDefault(LocaleList(Locale.FRANCE, Locale.GERMANY))
            val next = holder.getLocales()
            assertEquals(listOf(Locale.FRANCE, Locale.GERMANY), next.locales.map { it.locale })
            assertSame(next, holder.getLocales())
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun valueIsResolvedWhenChangedOrByItsParent() {
        val p = Box("p")
        val c = Box("c")
        val parent = ChatHolder(p, null)
        val child = ChatHolder(c, parent)
        assertFalse(parent.isResolved())
        assertFalse(child.isResolved())
        // Changing only the parent's value resolves the child too.
        p.v = "p2"
        assertTrue(child.isResolved())
        // Trace: putting p back to its first value makes the parent unresolved again, so the check
        // is against that first value, not a one-way flag.
        p.v = "p"
        c.v = "c2"
        // Changing only the child's value leaves the parent unresolved: the check runs up the
        // chain, never down.
        assertFalse(parent.isResolved())
        assertTrue(child.isResolved())
    }
}
