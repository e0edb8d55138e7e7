/*
 * Builds a vote count update for one option from a Gson JSON object, logging null input or fields
 * read back as -1.
 */
package app.vote

import app.sendbird.util.JsonUtils
import logging.Logger2
import com.google.gson.JsonObject

internal data class VoteCountUpdate(val optionId: Long, val voteCount: Long) {
    companion object {
        fun fromJson(jsonObject: JsonObject?): VoteCountUpdate? {
            // Null is returned only for null input.
            if (null == jsonObject) {
                Logger2.e("jsonObject is null")
                return null
            }
            val optionId = JsonUtils.getLong(jsonObject, "option_id", -1L)
            // An invalid value is only logged, so the returned update can still carry -1.
            if (-1L == optionId)
                Logger2.e("optionId is invalid. jsonObject=$jsonObject")

            val voteCount = JsonUtils.getLong(jsonObject, "vote_count", -1L)
            if (-1L == voteCount)
                Logger2.e("voteCount is invalid. jsonObject=$jsonObject")

            return VoteCountUpdate(optionId, voteCount)
        }
    }
}
