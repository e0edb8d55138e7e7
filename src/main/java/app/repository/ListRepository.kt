/*
 * Returns the stored insurances, and fetches and stores a fresh list only when forced or when the
 * stored list is empty.
 */
package app.repository

import app.data.api.InsuranceRepository
import app.model.Insurance
import app.patient.InsuranceFetcher
import booking.data.Composer

internal class ListRepository(
    private val api: InsuranceFetcher,
    private val local: Composer,
) : InsuranceRepository {

    override suspend fun fetchList(forceRefresh: Boolean): List<Insurance> {
        val cached = local.getAll()
        // An empty stored list counts as a miss, so even with forceRefresh false it triggers a
        // fetch.
        if (!forceRefresh && cached.isNotEmpty()) return cached

        val fresh = api.fetchInsurances()
        local.saveAll(fresh)
        return fresh
    }

}
