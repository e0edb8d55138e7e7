package api

import kotlinx.serialization.Serializable

/**
 * The answer of POST clinic/zoom/token/: the video SDK's JWT.
 */
@Serializable
data class ZoomTokenResponse(val token: String)
