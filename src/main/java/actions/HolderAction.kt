/*
 * Looks up the system service on the context of the holder's primary view; the cast throws
 * ClassCastException when primary is not a View.
 */
package actions

import android.content.Context
import android.view.View
import app.chat.ChatHolder

// Kind 20's lazy value: the input method manager of the holder's view.
class HolderAction(private val holder: ChatHolder, @Suppress("UNUSED_PARAMETER") id: Int) : () -> Any? {
    override fun invoke(): Any? = (holder.primary as View).context.getSystemService(Context.INPUT_METHOD_SERVICE)
}
