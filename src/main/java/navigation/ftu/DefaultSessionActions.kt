package navigation.ftu

import app.navigation.start.StartRoute

/**
 * Where the app goes once the session has ended (its data cleared by the sign-out task).
 */
object DefaultSessionActions {

    /**
     * After a log-out the first-time flow opens at its start destination.
     */
    fun loggedOut(): app.navigation.Route = ApiEnvironment.startRoute

    /**
     * After the account is gone the app starts over, signed out.
     */
    fun changeEnvironment(): app.navigation.Route = StartRoute
}
