/*
 * Small SQLite helpers: one runs a single SQL statement through a compiled statement, the other
 * raises an SQLException built from an error code and an optional message.
 */
package app.database2

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

object SqlStatements {
    fun SQLiteDatabase.executeSql(sql: String) {
        // use closes the statement even when execute throws.
        compileStatement(sql).use { statement ->
            statement.execute()
        }
    }

    fun throwSqlError(code: Int, message: String?): Nothing {
        val sb = StringBuilder();
        sb.append("Error code: " + code);
        if (message != null) {
            sb.append(", message: " + message);
        }
        val errorMessage = sb.toString();
        // For code 42 and message "x" the text is "Error code: 42, message: x"; a null message
        // gives "Error code: 42".
        throw SQLException(errorMessage);
    }
}
