// Stand-in for AppCompat's resource helper (AppCompatResources.getDrawable).
package android.support.v4.media.session

import android.content.Context
import android.graphics.drawable.Drawable

object a_2 {
    @JvmStatic
    fun G(context: Context, id: Int): Drawable? = context.getDrawable(id)
}
