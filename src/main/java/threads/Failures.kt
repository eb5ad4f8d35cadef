/*
 * Writes failure messages to the error log under one fixed tag.
 */
package threads

import android.util.Log

object Failures {
    // Reports a broken precondition; the caller throws next.
    fun fail(message: String) {
        Log.e("Failures", message)
    }
}
