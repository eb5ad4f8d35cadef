// Stand-in for the Play services API client: keeps each call it is sent and fails it, as a device without Google Play services does.
package com.google.android.gms.common.api

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class Api<O>(val name: String)

open class GoogleApi<O>(context: Context, activity: Activity?, val api: Api<O>, val options: O, settings: Settings) {
    val sent = ArrayList<Any>()

    protected fun <T> call(request: Any): Task<T> {
        synchronized(sent) { sent.add(request) }
        return Tasks.forException(IllegalStateException("${api.name}: Google Play services not available"))
    }

    class Settings {
        companion object {
            @JvmField
            val DEFAULT_SETTINGS = Settings()
        }
    }
}
