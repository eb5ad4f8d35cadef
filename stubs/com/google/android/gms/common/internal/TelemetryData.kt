// Stand-in for the Play services client-telemetry records.
package com.google.android.gms.common.internal

data class TelemetryLoggingOptions(val api: String)

data class MethodInvocation(
    val methodKey: Int, val resultStatusCode: Int, val connectionResultStatusCode: Int,
    val startTimeMillis: Long, val endTimeMillis: Long, val callingModuleId: String?,
    val callingEntryPoint: String?, val serviceId: Int, val latencyMillis: Int
)

data class TelemetryData(val telemetryConfigVersion: Int, val methodInvocations: List<MethodInvocation>)
