/*
 * Holds a job's id, spec and tags, its device constraints and its data, and offers copy
 * constructors for both.
 */
package jobs

import android.net.Uri
import java.util.UUID
import support.JobSpec

class JobRequest(val id: UUID, val spec: JobSpec, val tags: Set<String>)

class JobConstraints(
    var requiresCharging: Boolean = false,
    var requiresDeviceIdle: Boolean = false,
    var requiresBatteryNotLow: Boolean = false,
    var contentUriTriggers: Set<Uri> = emptySet()
) {
    constructor(other: JobConstraints) :
        this(other.requiresCharging, other.requiresDeviceIdle, other.requiresBatteryNotLow, other.contentUriTriggers)

    fun hasContentUriTriggers() = contentUriTriggers.isNotEmpty()
}

/** Input or output values of a job. */
class JobData(val values: Map<String, Any?> = emptyMap()) {
    /**
     * A new HashMap gives the copy its own map, but the value objects are shared with other.
     */
    constructor(other: JobData) : this(HashMap(other.values))
}
