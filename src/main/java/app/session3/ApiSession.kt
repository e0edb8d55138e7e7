/*
 * Describes the request for a user's session key. It targets the session-key endpoint for
 * currentUserId and sends the app id, plus the access token when one is present, as headers. Its
 * JSON body names the requested services and may flag an expiring session.
 */
package app.session3

import okhttp3.RequestBody
import app.endpoint.ApiEndpoint
import com.google.gson.JsonObject
import app.command.Request
import model.ServiceType as Service
import utils.addCollection
import utils.addIf
import app.util.toRequestBody
import app.util.UrlUtils.urlEncode

class ApiSession(
    private val appId: String,
    private val accessToken: String?,
    private val services: List<Service>,
    private val expiringSession: Boolean,
    val currentUserId: String,
) : Request {

    private var connected = false
    private var ready = false
    private var cached = false

    /**
     * The user id is URL-encoded before it is substituted into the endpoint's format pattern.
     */
    override val url = ApiEndpoint.USERS_USERID_SESSION_KEY.publicUrl().run { format(urlEncode(currentUserId)) }

    override val isRefreshable: Boolean get() = connected

    override val isSessionKeyRequired: Boolean get() = ready

    override val customHeader: Map<String, String?> get() = buildMap {
        put("App-Id", appId)
        // A null or empty token leaves the header out entirely rather than sending a blank value.
        if (!accessToken.isNullOrEmpty()) put("Access-Token", accessToken)
    }

    override val isCached: Boolean get() = cached

    override fun getPayload(): RequestBody {
        val base = JsonObject()

        // isExpiringSession() is the condition that governs the expiring_session entry.
        base.addIf("expiring_session", true) { isExpiringSession() }

        // Services are sent by their value property, in the order given.
        base.addCollection("services", services.map(Service::value))

        return base.toRequestBody()
    }

    fun isExpiringSession(): Boolean = expiringSession
}
