/*
 * Passes current then minimal positionally, so Version's parameter order must match.
 */
package api.responses

import app.model.Version

fun VersionResponse.toVersion() = Version(current, minimal)
