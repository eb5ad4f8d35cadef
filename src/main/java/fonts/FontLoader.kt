/*
 * Loads a font resource through the platform Resources, applies the requested style, and reports
 * the result to an optional callback as well as returning it.
 */
package fonts

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.util.TypedValue
import androidx.appcompat.widget.b0_2

object FontLoader {
    /**
     * Loads font resource [id] (a file or a font family; Resources.getFont, API 26+) in [style];
     * [value] receives the resource's value. [callback] hears the typeface, or null for a
     * resource that is not a font. The flags (from a layout, cached only) are ResourcesCompat's;
     * the platform caches fonts itself.
     */
    @JvmStatic
    fun loadFont(
        context: Context, id: Int, value: TypedValue, style: Int, callback: b0_2?,
        fromLayout: Boolean, cachedOnly: Boolean
    ): Typeface? {
        val res = context.resources
        val font = try {
            // Resolving references (true) leaves value describing the final resource, and it is
            // filled before the font is loaded.
            res.getValue(id, value, true)
            Typeface.create(res.getFont(id), style)
        } catch (e: Resources.NotFoundException) {
            null
        }
        callback?.onFont(font)
        return font
    }
}
