/*
 * Gives the id of the main looper's thread, looked up again on every read.
 */
package threads

import android.os.Looper

object MainThread {
    val id: Long
        get() = Looper.getMainLooper().thread.id
}
