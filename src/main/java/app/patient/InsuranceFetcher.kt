/*
 * Loads the insurance records for the user id given at construction and maps each API response
 * into the app's Insurance model.
 */
package app.patient

import api.responses.InsuranceResponse
import api.responses.toInsurance
import app.common.Uuid
import app.model.Insurance
import com.renletro.core.network.handleWith
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode

class InsuranceFetcher(
    private val client: HttpClient,
    private val userId: Uuid,
) {
    suspend fun fetchInsurances(): List<Insurance> {
        val response = client.get("/profile/patient/$userId/insurances/")
            .handleWith(HttpStatusCode.OK).body<List<InsuranceResponse>>()

        // Each item is mapped with toInsurance in the order received, so an empty response list
        // gives an empty result.
        return response.map { it.toInsurance() }
    }
}
