package support

import jobs.JobConstraints
import jobs.JobData

/** A work request's specification; defaults are those of a fresh one-time request. */
class JobSpec(
    var id: String,
    var state: String = "ENQUEUED",
    var workerClassName: String,
    var inputMergerClassName: String = "androidx.work.OverwritingInputMerger",
    var input: JobData = JobData(),
    var output: JobData = JobData(),
    var initialDelay: Long = 0L,
    var intervalDuration: Long = 0L,
    var flexDuration: Long = 0L,
    var constraints: JobConstraints = JobConstraints(),
    var runAttemptCount: Int = 0,
    var backoffPolicy: String = "EXPONENTIAL",
    var backoffDelayDuration: Long = 30_000L,
    var lastEnqueueTime: Long = -1L,
    var minimumRetentionDuration: Long = 0L,
    var scheduleRequestedAt: Long = -1L,
    var expedited: Boolean = false,
    var outOfQuotaPolicy: String = "RUN_AS_NON_EXPEDITED_WORK_REQUEST",
    var periodCount: Int = 0,
    var nextScheduleTimeOverride: Long = Long.MAX_VALUE,
    var nextScheduleTimeOverrideGeneration: Int = 0,
    var stopReason: Int = -256,
    var traceTag: String? = null
)
