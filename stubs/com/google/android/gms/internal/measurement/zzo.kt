// Stand-in for the measurement library's package-resource lookup interface.
package com.google.android.gms.internal.measurement

interface zzo {
    fun zza(pkgName: String): String?
}
