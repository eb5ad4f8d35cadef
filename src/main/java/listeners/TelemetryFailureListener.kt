/*
 * On failure, stores the time captured when the listener was created (not the time of the failure)
 * into the holder's tertiary, which must be an AtomicLong.
 */
package listeners

import app.chat.ChatHolder
import com.google.android.gms.tasks.OnFailureListener
import java.util.concurrent.atomic.AtomicLong

/** After a failed telemetry log, stores the call's time as the holder's (kind 7) refresh time. */
class TelemetryFailureListener(private val holder: ChatHolder, private val time: Long) : OnFailureListener {
    override fun onFailure(e: Exception) {
        (holder.tertiary as AtomicLong).set(time)
    }
}
