/*
 * Fetches the clinic app version over HTTP, reading it as a VersionResponse and converting it with
 * toVersion.
 */
package app.patient

import api.responses.VersionResponse
import api.responses.toVersion

import io.ktor.client.HttpClient
import io.ktor.client.request.get

class VersionApi(
    private val client: HttpClient,
) {

    suspend fun fetchVersion() = client.get("clinic/version/app/")
        .await<VersionResponse>()
        .toVersion()

}
