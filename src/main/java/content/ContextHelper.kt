package content

import android.content.Context
import android.content.res.ColorStateList

object ContextHelper {
    fun getColor(context: Context, id: Int) = context.getColor(id)

    fun getColorStateList(context: Context, id: Int): ColorStateList? = context.getColorStateList(id)
}
