/*
 * A named boolean preference whose property names are also its JSON keys.
 */
package api.responses

import kotlinx.serialization.Serializable

@Serializable
data class PreferenceResponse(
    val name: String,
    val value: Boolean
)
