/*
 * Fetches the chat identifiers for the user id given at construction and turns them into a
 * Conversation.
 */
package app.patient

import api.responses.IdentifierResponse
import app.common.Uuid
import app.common.parseUuid
import app.model.Conversation
import com.renletro.core.network.handleWith
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode

class IdentifierFetcher(
    private val client: HttpClient,
    private val userId: Uuid,
) {
    suspend fun fetchIdentifiers(): Conversation {
        // Only OK is passed to handleWith as the expected status, and the body is read as an
        // IdentifierResponse.
        val response = client.get("profile/patient/$userId/identifiers/")
            .handleWith(HttpStatusCode.OK).body<IdentifierResponse>()

        // The channel value is passed through unchanged, while the sendbird field is converted
        // with parseUuid.
        return Conversation(response.sendbirdChannel, response.sendbird.parseUuid())
    }
}
