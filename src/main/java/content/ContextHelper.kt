package content

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build

object ContextHelper {
    @Suppress("DEPRECATION")
    fun getColor(context: Context, id: Int) =
        if (Build.VERSION.SDK_INT >= 23) context.getColor(id) else context.resources.getColor(id)

    @Suppress("DEPRECATION")
    fun getColorStateList(context: Context, id: Int): ColorStateList? =
        if (Build.VERSION.SDK_INT >= 23) context.getColorStateList(id) else context.resources.getColorStateList(id)
}
