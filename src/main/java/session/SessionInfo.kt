/*
 * Holds the session key and service list in volatile fields that any thread may read, while
 * updateKey, the only writer after construction, runs under the object's lock. create and
 * updateKey both write the key through to SessionStateHolder, so the saved token follows the held
 * one.
 */
package session

import model.ServiceType

/**
 * The open session: its key and the services the key opens. Every new key is also saved in the
 * state holder.
 */
class SessionInfo private constructor(
    sessionKey: String?,
    services: List<ServiceType>,
    private val stateHolder: SessionStateHolder,
) {
    @Volatile
    var sessionKey: String? = sessionKey
        private set

    @Volatile
    var services: List<ServiceType> = services
        private set

    /**
     * Takes a refreshed key. A key without services is not taken, and false is returned.
     */
    @Synchronized
    fun updateKey(sessionKeyInfo: SessionKeyInfo): Boolean {
        // An empty service list leaves the key, the services and the saved token unchanged.
        if (sessionKeyInfo.services.isEmpty()) return false
        sessionKey = sessionKeyInfo.sessionKey
        services = sessionKeyInfo.services
        stateHolder.saveToken(sessionKeyInfo.sessionKey)
        return true
    }

    override fun toString(): String = "SessionInfo(hasKey=${!sessionKey.isNullOrEmpty()}, services=$services)"

    companion object {
        fun create(sessionKey: String?, stateHolder: SessionStateHolder, services: List<ServiceType> = emptyList()): SessionInfo {
            stateHolder.saveToken(sessionKey)
            return SessionInfo(sessionKey, services, stateHolder)
        }
    }
}
