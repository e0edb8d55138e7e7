/*
 * Has no local store; getVersion hands the call straight to VersionApi and returns its result.
 */
package app.repository

import app.data.api.SingleRepository
import app.model.Version
import app.patient.VersionApi

/**
 * The current and minimal app versions that the server announces; always read afresh.
 */
internal class VersionRepository(
    private val api: VersionApi,
) : SingleRepository {

    override suspend fun getVersion(): Version = api.fetchVersion()
}
