// Stand-in for androidx.lifecycle's owner, registry, event and dispatch runnable (obfuscated names kept).
package androidx.lifecycle

/** Lifecycle owner. */
interface J_2

/** Lifecycle event, with the state it moves the registry to. */
enum class u_2(val target: I_2.State) {
    ON_CREATE(I_2.State.CREATED), ON_START(I_2.State.STARTED), ON_RESUME(I_2.State.RESUMED),
    ON_PAUSE(I_2.State.STARTED), ON_STOP(I_2.State.CREATED), ON_DESTROY(I_2.State.DESTROYED)
}

/** Lifecycle registry of [owner]. */
class I_2(val owner: J_2) {
    enum class State { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED }

    var state = State.INITIALIZED
        private set

    fun handleLifecycleEvent(event: u_2) {
        // This only sets the state. Unlike LifecycleRegistry, it notifies no observers and makes
        // no main-thread check.
        state = event.target
    }
}

/** Applies [event] to [registry] the first time it runs only. */
class v0_2(private val registry: I_2, private val event: u_2) : Runnable {
    private var done = false

    override fun run() {
        if (!done) {
            registry.handleLifecycleEvent(event)
            done = true
        }
    }
}
