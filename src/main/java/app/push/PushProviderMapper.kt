/*
 * The when covers every PushProvider, so a new provider won't compile until it is given a name
 * here.
 */
package app.push

import app.result.PushProvider

/**
 * The name of a push service in the chat REST API: the last segment of users/{user_id}/push/{type}
 * and the prefix of the token's field in the body ({type}_reg_token).
 */
object PushProviderMapper {
    fun map(provider: PushProvider): String = when (provider) {
        PushProvider.GCM -> "gcm"
    }
}
