package app.taxi.support

import androidx.work.impl.WorkDatabase_Impl

/** A task of the given kind on the work database. */
class WorkDatabaseTask(val database: WorkDatabase_Impl, val kind: Int)
