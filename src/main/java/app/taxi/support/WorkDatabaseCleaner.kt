package app.taxi.support

import androidx.work.impl.WorkDatabase_Impl

/** A clean-up statement of the given kind on the work database. */
class WorkDatabaseCleaner(val database: WorkDatabase_Impl, val kind: Int)
