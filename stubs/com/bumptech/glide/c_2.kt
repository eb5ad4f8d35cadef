// Stand-in for Glide's obfuscated precondition helper: reports a broken precondition and returns.
package com.bumptech.glide

import android.util.Log

object c_2 {
    @JvmStatic
    fun l0(message: String) {
        Log.e("Preconditions", message)
    }
}
