// Stand-in for the obfuscated Play services string helper: concatenation.
package com.google.android.gms.internal.measurement

object a_2 {
    fun j(text: String, value: Any?) = text + value
}
