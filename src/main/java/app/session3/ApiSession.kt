package app.session3

import Bb.A_2
import api.ApiEndpoint
import com.google.gson.JsonObject
import command.DataStore
import model.ServiceType as Service
import utils.addCollection
import utils.addIf
import utils.toRequestBody
import utils.urlEncode

class ApiSession(
    private val appId: String,
    private val accessToken: String?,
    private val services: List<Service>,
    private val expiringSession: Boolean,
    override val currentUserId: String,
) : DataStore {

    private var connected = false
    private var ready = false
    private var cached = false

    /**
     * The user id is URL-encoded before being formatted into the endpoint path, so ids with
     * reserved characters stay one path segment.
     */
    override val url = ApiEndpoint.USERS_USERID_SESSION_KEY.publicUrl().run { format(urlEncode(currentUserId)) }

    override fun isConnected(): Boolean = connected

    override fun isReady(): Boolean = ready

    override fun getHeaders(): Map<String, String?> = buildMap {
        put("App-Id", appId)
        // The header is omitted when the token is null or empty.
        if (!accessToken.isNullOrEmpty()) put("Access-Token", accessToken)
    }

    override fun isCached(): Boolean = cached

    override fun toParams(): A_2 {
        val base = JsonObject()

        // The flag is added only when the session is expiring; otherwise the key is absent.
        base.addIf("expiring_session", true) { isExpiringSession() }

        base.addCollection("services", services.map(Service::value))

        return base.toRequestBody()
    }

    fun isExpiringSession(): Boolean = expiringSession
}
