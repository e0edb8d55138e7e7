/*
 * Wraps the backend's auth endpoints on a shared Ktor client: password activation, an email status
 * check, a DELETE on the user resource, and fetching and refreshing tokens. Each method builds one
 * request and passes the response to ApiResponses.check with the statuses it accepts. Accepted
 * non-success statuses are then turned into domain values or into typed auth errors through
 * ErrorMapper. refreshToken needs an AuthToken, such as one returned by fetchToken, and keeps all
 * of it except the access token.
 */
package auth.remote

import app.auth.model.AuthCredential
import app.auth.model.AuthToken
import app.auth.model.EmailStatus
import app.common.parseJwtToken
import auth.RefreshTokenResponse
import auth.TokenResponse
import auth.toDomain
import com.renletro.auth.domain.error.AuthError
import errors.ErrorMapper
import com.renletro.core.error.ErrorException
import com.renletro.core.network.ApiResponses
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.encodeURLQueryComponent
import requests.DeletionRequest
import requests.RefreshTokenRequest
import requests.toActivationRequest
import requests.toTokenRequest

class AuthService(private val client: HttpClient) {

    suspend fun activatePassword(credentials: AuthCredential.EmailPassword) {
        val response = client.request {
            method = HttpMethod.Post
            url("auth/password/activate/")
            contentType(ContentType.Application.Json)
            setBody(credentials.toActivationRequest())
        }
        // Created returns normally, while NotFound and BadRequest both become
        // InvalidEmailPassword, so callers cannot tell an unknown email from a bad password. Any
        // other status is left to ApiResponses.check.
        ApiResponses.check(response, HttpStatusCode.Created, HttpStatusCode.NotFound, HttpStatusCode.BadRequest).let {
            if (it.status in listOf(HttpStatusCode.NotFound, HttpStatusCode.BadRequest)) {
                throw ErrorMapper.map(AuthError.InvalidEmailPassword)
            }
        }
    }

    suspend fun checkEmail(email: String): EmailStatus {
        val response = client.request {
            url("auth/user/check/")
            // The email goes in as a query parameter, which Ktor's URL builder encodes.
            url { parameters.append("email", email) }
            method = HttpMethod.Get
        }
        return ApiResponses.check(
            response,
            HttpStatusCode.Accepted,
            HttpStatusCode.NoContent,
            HttpStatusCode.NotFound
        ).let {
            // The status alone carries the answer and no body is read: 202 gives NotValidated, 204
            // gives Validated and 404 gives NotFound.
            when (it.status) {
                HttpStatusCode.Accepted -> EmailStatus.NotValidated
                HttpStatusCode.NoContent -> EmailStatus.Validated
                HttpStatusCode.NotFound -> EmailStatus.NotFound
                else -> throw IllegalStateException("Status code unsupported")
            }
        }
    }

    suspend fun changePassword(token: AuthToken, email: String) {
        val response = client.request {
            method = HttpMethod.Delete
            url("auth/user/${token.userId}/")
            // The path uses the token's userId, and the access token is sent as the bearer
            // credential.
            bearerAuth(token.accessToken.rawToken)
            contentType(ContentType.Application.Json)
            setBody(DeletionRequest(email))
        }
        // Only Accepted is passed to the check, and nothing from the response is returned.
        ApiResponses.check(response, HttpStatusCode.Accepted)
    }

    @Throws(ErrorException::class)
    suspend fun fetchToken(credentials: AuthCredential.EmailPassword): AuthToken {
        val response = client.request {
            method = HttpMethod.Post
            url("auth/token/")
            contentType(ContentType.Application.Json)
            setBody(credentials.toTokenRequest())
        }

        // BadRequest and TooManyRequests are accepted alongside OK so that wrong credentials and a
        // locked account become typed auth errors below instead of a generic failure.
        val token = ApiResponses.check(
            response,
            HttpStatusCode.OK,
            HttpStatusCode.BadRequest,
            HttpStatusCode.TooManyRequests,
        )
        // The else branch is reached only for OK, so the body is parsed only on success.
        when (token.status) {
            HttpStatusCode.BadRequest -> throw ErrorMapper.map(AuthError.InvalidEmailPassword)
            HttpStatusCode.TooManyRequests -> throw ErrorMapper.map(AuthError.MultiAttemptsFailure)
            else -> Unit
        }

        return token.body<TokenResponse>().toDomain()
    }

    suspend fun refreshToken(token: AuthToken): AuthToken {
        val response = client.request {
            method = HttpMethod.Post
            url("auth/token/refresh/")
            contentType(ContentType.Application.Json)
            setBody(RefreshTokenRequest(refreshToken = token.refreshToken.toString()))
        }

        // Only OK is accepted here, so there is no typed error mapping as in fetchToken.
        val refreshresponse = ApiResponses.check(response, HttpStatusCode.OK)
            .body<RefreshTokenResponse>()
        // copy keeps the userId and refresh token and replaces only the access token, which is
        // parsed from the returned JWT string.
        return token.copy(accessToken = refreshresponse.accessToken.parseJwtToken())
    }
}
