// Stand-in for AppCompat's shared drawable manager (AppCompatDrawableManager).
package androidx.appcompat.widget

import android.content.Context
import android.graphics.drawable.Drawable

class z_2 {
    @JvmField
    val a = Loader()

    class Loader {
        /** Loads drawable [id]; an unknown id throws Resources.NotFoundException either way. */
        fun d(context: Context, id: Int, failIfNotKnown: Boolean): Drawable? = context.getDrawable(id)
    }

    companion object {
        private val shared = z_2()

        @JvmStatic
        fun a(): z_2 = shared
    }
}
