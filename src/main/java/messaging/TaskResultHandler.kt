/*
 * Defines the interface for sending a request bundle, an executor that runs work on the calling
 * thread, and a continuation that turns a reply asking for the messenger into a null result.
 */
package messaging

import android.os.Bundle
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Executor

/** The caller's: sends a request bundle and answers with the reply's task. */
interface TaskResultHandler {
    fun sendRequest(bundle: Bundle): Task<Bundle?>
}

object TaskExecutors {
    @JvmField
    val direct = Executor { it.run() }
}

object TaskConstants {
    /** A reply that again asks for the messenger gives null; any other reply is the result. */
    @JvmField
    val continuation = SuccessContinuation<Bundle?, Bundle?> { r ->
        Tasks.forResult(if (r != null && r.containsKey("google.messenger")) null else r)
    }
}
