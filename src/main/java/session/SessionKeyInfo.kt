package session

import model.ServiceType

/**
 * A session key and the services it opens.
 */
data class SessionKeyInfo(val sessionKey: String, val services: List<ServiceType>)
