/*
 * Decodes a response carrying two identifier strings, the second read from a snake_case JSON key.
 */
package api.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.renletro.healthcare.data.api.responses.IdentifierResponse")
internal data class IdentifierResponse(
    val sendbird: String,
    @SerialName("sendbird_channel") val sendbirdChannel: String,
)
