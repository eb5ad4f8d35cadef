/*
 * Lets content from an input method be read as two uris and a description, then reported finished
 * through onDone.
 */
package input

import android.content.ClipDescription
import android.net.Uri

/** Content handed over by an input method: its uri, a fallback link, its description. */
interface ChatUiCallback {
    fun getTargetUri(): Uri
    fun getFallbackUri(): Uri
    fun getDescription(): ClipDescription
    fun getDefaultValue(): Any?
    fun onDone()
}
