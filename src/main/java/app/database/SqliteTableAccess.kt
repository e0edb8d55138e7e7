/*
 * Gives subclasses short helpers to delete, query, count, update and insert rows in named SQLite
 * tables. Deletes, updates and inserts go through the writer handle, and queries and counts go
 * through the reader handle.
 */
package app.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

abstract class SqliteTableAccess(
    val writer: SQLiteDatabase,
    val reader: SQLiteDatabase
) {
    /**
     * A null selection deletes every row; the result is the number of rows removed.
     */
    fun deleteRows(
        tableName: String,
        selection: String? = null,
        selectionArgs: Array<String>? = null
    ): Int {
        return writer.delete(
            tableName,
            selection,
            selectionArgs
        )
    }

    fun queryRows(
        tableName: String,
        columns: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor {
        // Grouping and having are passed as null. The caller owns the returned cursor and must
        // close it.
        return reader.query(
            tableName,
            columns,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder
        )
    }

    fun countRows(
        tableName: String,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        // With no selection, the WHERE clause and selectionArgs are dropped. Otherwise the ?
        // placeholders are bound in order, e.g. "age > ?" with ["30"] counts rows over 30.
        val query: Cursor = when (selection) {
            null -> reader.rawQuery(
                "SELECT COUNT(*) FROM $tableName",
                null
            )
            else -> reader.rawQuery(
                "SELECT COUNT(*) FROM $tableName WHERE $selection",
                selectionArgs
            )
        } ?: return 0
        // use closes the cursor on every path, and an empty result gives 0.
        query.use {
            return when {
                query.moveToFirst() -> query.getInt(0)
                else -> 0
            }
        }
    }

    fun updateRows(
        tableName: String,
        values: ContentValues,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        // A row whose update breaks a constraint is skipped. The return counts only the rows
        // changed.
        return writer.updateWithOnConflict(
            tableName,
            values,
            selection,
            selectionArgs,
            SQLiteDatabase.CONFLICT_IGNORE
        )
    }

    fun insertRow(
        tableName: String,
        values: ContentValues
    ): Long {
        // Returns the new row ID and throws if the insert fails.
        return writer.insertOrThrow(
            tableName,
            null,
            values
        )
    }

    companion object {
        fun joinQuoted(args: List<Any?>): String {
            // Each value is quoted by its string form, e.g. ["a", 1, null] gives ("a","1","null");
            // an empty list gives ().
            return args.joinToString(
                separator = ",",
                prefix = "(",
                postfix = ")",
                transform = { "\"$it\"" }
            )
        }
    }
}
