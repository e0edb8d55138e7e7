/*
 * Wraps the JSON of a received command that carried an unread_cnt field.
 */
package commands

import com.google.gson.JsonObject
import app.command.Command

class ReceiveUnreadCountCommand(val json: JsonObject): Command {
    override fun toString(): String {
        return "ReceiveUnreadCountCommand(json=$json)"
    }
}
