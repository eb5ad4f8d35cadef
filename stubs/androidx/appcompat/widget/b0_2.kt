// Stand-in for AppCompat's font callback (ResourcesCompat.FontCallback).
package androidx.appcompat.widget

import android.graphics.Typeface

fun interface b0_2 {
    /** The loaded typeface, or null when loading failed. */
    fun onFont(typeface: Typeface?)
}
