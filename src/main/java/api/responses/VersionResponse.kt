/*
 * Both version strings are non-null without defaults, so both are required.
 */
package api.responses

import kotlinx.serialization.Serializable

@Serializable
data class VersionResponse(val current: String, val minimal: String)
