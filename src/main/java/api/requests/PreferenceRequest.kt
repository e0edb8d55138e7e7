/*
 * Serializable body setting one named boolean preference within a category, with keys matching the
 * property names.
 */
package api.requests

import kotlinx.serialization.Serializable

@Serializable
data class PreferenceRequest(
    val category: String,
    val name: String,
    val value: Boolean
)
