/*
 * Reads mute status from a JSON object: is_muted defaults to false, and the start, end and
 * remaining_duration fields default to -1 when absent. Only muted and remainingDuration are
 * public.
 */
package app.channel.sync

import app.sendbird.util.JsonUtils
import com.google.gson.JsonObject

class MutedInfoResult(obj: JsonObject) {
    val muted = JsonUtils.getBoolean(obj, "is_muted", false)
    private val description = JsonUtils.getString(obj, "description")
    private val startAt = JsonUtils.getLong(obj, "start_at", -1L)
    private val endAt = JsonUtils.getLong(obj, "end_at", -1L)
    val remainingDuration = JsonUtils.getLong(obj, "remaining_duration", -1L)
    override fun toString() = "MutedInfoResult(isMuted=$muted, description=${description}, startAt=${startAt}, endAt=${endAt}, remainingDuration=$remainingDuration)"
}
