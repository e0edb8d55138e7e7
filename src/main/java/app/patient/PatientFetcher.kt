/*
 * Reads, updates and sets the avatar of a patient profile over HTTP, each call addressing
 * profile/patient/<id>/ and mapping the PatientResponse body to a Patient. getPatient uses the id
 * given at construction, while the update and upload take the id from their arguments. The avatar
 * upload builds a multipart form with one part named avatar. That part carries the file name in
 * its Content-Disposition header and the file contents with a declared length.
 */
package app.patient

import api.requests.toDomain
import api.responses.PatientResponse
import api.responses.toPatient
import app.common.Uuid
import app.model.Patient
import app.text.extensions.toKotlinType
import com.renletro.core.network.handleWith
import com.renletro.healthcare.domain.errors.HealthcareError
import errors.toException
import app.storage2.FilePath
import app.storage2.RandomFile
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.FormBuilder
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.headers
import kotlinx.io.Source

class PatientFetcher(
    private val client: HttpClient,
    private val userId: Uuid,
) {
    suspend fun getPatient(): Patient {
        // Not Found is let through so it can be reported as a missing patient
        val response = client.get("profile/patient/$userId/")
            .handleWith(HttpStatusCode.OK, HttpStatusCode.NotFound)
        // With only OK and Not Found allowed through, anything past this check is OK and is parsed
        // as a PatientResponse.
        if (response.status == HttpStatusCode.NotFound) {
            throw HealthcareError.PatientNotFound.toException()
        }
        val patientResponse = response.body<PatientResponse>()
            .toPatient()
        return patientResponse
    }

    suspend fun getPatientByFilter(patient: Patient): Patient {
        val patientResponse = client.request {
            method = HttpMethod.Patch
            url("profile/patient/${patient.id}/")
            setBody(patient.toDomain())
            contentType(ContentType.Application.Json)
        }.handleWith(HttpStatusCode.OK).body<PatientResponse>()
            .toPatient()
        return patientResponse
    }

    suspend fun uploadAvatar(patientId: Uuid, file: FilePath): Patient {
        val formData = formData {
            buildAvatarForm(file)
        }
        // The multipart form is sent as a PATCH instead of the default POST
        val patientResponse = client.submitFormWithBinaryData("profile/patient/$patientId/", formData) {
            method = HttpMethod.Patch
        }.handleWith(HttpStatusCode.OK).body<PatientResponse>()
            .toPatient()

        return patientResponse
    }

    private fun FormBuilder.buildAvatarForm(file: FilePath) {
        // The part length is read by opening the file read-only. The body lambda then supplies the
        // same file's contents as a Source.
        appendInput(
            "avatar",
            headers { buildAvatarHeaders(file) },
            RandomFile(file, RandomFile.AccessMode.ReadOnly).length().toLong()
        ) { createAvatarBody(file) }
    }

    /**
     * Only the filename goes into Content-Disposition, taken from the path's name.
     */
    private fun HeadersBuilder.buildAvatarHeaders(file: FilePath) {
        append(
            HttpHeaders.ContentDisposition,
            "filename=\"${file.name}\""
        )
    }

    private fun createAvatarBody(file: FilePath): Source =
        file.toKotlinType()
}
