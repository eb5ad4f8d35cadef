// Stand-in for WorkManager's Room database: an in-memory SQLite database holding the WorkTag table.
package androidx.work.impl

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import room.RoomStatement

abstract class WorkDatabase {
    @JvmField
    val database: SQLiteDatabase = SQLiteDatabase.create(null).apply {
        // Only the WorkTag table is created, while WorkManager's schema has many more.
        execSQL("CREATE TABLE WorkTag(tag TEXT NOT NULL, work_spec_id TEXT NOT NULL, PRIMARY KEY(tag, work_spec_id))")
    }

    /** Asserts that no suspending transaction is open; this database never opens one. */
    fun b() {}

    fun m(statement: RoomStatement): Cursor = database.rawQuery(statement.sql, statement.args)
}

class WorkDatabase_Impl : WorkDatabase()
