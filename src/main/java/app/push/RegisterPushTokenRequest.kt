/*
 * Builds the URL and JSON body for registering one device token. The user id is URL-encoded into
 * the path, while type is inserted as given.
 */
package app.push

import app.command.Request
import app.endpoint.ApiEndpoint
import app.util.UrlUtils.urlEncode
import app.util.toRequestBody
import com.google.gson.JsonObject
import okhttp3.RequestBody

/**
 * POST users/{user_id}/push/{type}: registers a device token of the user. [unique] drops the user's
 * other tokens; [alwaysPush] asks for pushes even while the user is connected.
 */
internal class RegisterPushTokenRequest(
    override val userId: String,
    private val type: String,
    private val token: String,
    private val unique: Boolean,
    private val alwaysPush: Boolean,
) : Request {

    override val url: String = ApiEndpoint.USERS_USERID_PUSH_TYPE.publicUrl().format(urlEncode(userId), type)

    override fun getPayload(): RequestBody = JsonObject().apply {
        // The key depends on type: with type gcm the token goes under gcm_reg_token, next to the
        // two boolean flags.
        addProperty("${type}_reg_token", token)
        addProperty("is_unique", unique)
        addProperty("always_push", alwaysPush)
    }.toRequestBody()
}
