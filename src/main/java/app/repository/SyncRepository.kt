/*
 * Returns the first locally stored conversation. Only when there is none does it fetch from the
 * remote source and save the result.
 */
package app.repository

import app.data.api.SimpleRepository
import app.model.Conversation
import app.patient.IdentifierFetcher
import booking.data.ProviderRepository

internal class SyncRepository(
    private val api: IdentifierFetcher,
    private val local: ProviderRepository,
) : SimpleRepository {

    override suspend fun syncLocal() {
        local.fetchAll()
    }

    override suspend fun fetch(): Conversation = local.findFirst()
        ?: api.fetchIdentifiers().also { local.saveProvider(it) }

}
