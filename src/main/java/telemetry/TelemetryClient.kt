/*
 * Wraps a GoogleApi client for client telemetry: construction passes every argument to GoogleApi,
 * and log forwards each TelemetryData to call and hands back its Task unchanged.
 */
package telemetry

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.common.internal.TelemetryLoggingOptions
import com.google.android.gms.tasks.Task

/** Client-telemetry logger: each log call goes to the Google API behind it. */
class TelemetryClient(
    context: Context, activity: Activity?, api: Api<TelemetryLoggingOptions>,
    options: TelemetryLoggingOptions, settings: GoogleApi.Settings
) : GoogleApi<TelemetryLoggingOptions>(context, activity, api, options, settings) {

    fun log(data: TelemetryData): Task<Void?> = call(data)

    companion object {
        // One Api instance, built from the fixed API name, shared by all clients.
        @JvmField
        val API = Api<TelemetryLoggingOptions>("ClientTelemetry.API")
    }
}
