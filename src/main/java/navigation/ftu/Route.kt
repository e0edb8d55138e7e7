/*
 * Gives each destination a full path, with ApiEnvironment.route in front, and an argument map,
 * both required by NavRoute. Destinations without arguments are data objects whose toString
 * returns a short name. Login and activate-account are classes that carry string arguments under
 * the keys "email" and "password", which the lambdas in FtuComposableSingletons read back.
 */
package navigation.ftu

import app.auth.model.AuthCredential
import app.navigation.NavRoute

internal sealed class Route(
    path: String,
    override val arguments: Map<String, Any> = emptyMap()
) : NavRoute {

    /**
     * Computed once for each instance. For example, "intro" becomes ApiEnvironment.route +
     * "/intro".
     */
    override val path: String = ApiEnvironment.route + "/" + path

    data object IntroRoute : Route(path = "intro") {
        override fun toString(): String = "Intro"
    }

    data object HelpRoute : Route(path = "intro/help") {
        override fun toString(): String = "Help"
    }

    data object CheckAccountRoute: Route(path = "auth/check-account") {
        override fun toString(): String = "CheckAccount"
    }

    data object AccountNotFoundRoute : Route(path = "auth/account-not-found") {
        override fun toString(): String = "AccountNotFound"
    }

    /**
     * The private constructor makes callers use one of the two public constructors.
     */
    class LoginRoute private constructor(params: Map<String, String>) :
        Route(path = "auth/login", arguments = params) {

        /**
         * Sets both keys to empty strings. FtuNavGraph uses this form when it registers the
         * destination.
         */
        constructor() : this(params = mapOf("email" to "", "password" to ""))

        /**
         * A null request gives an empty map, so neither key is present.
         */
        constructor(loginRequest: AuthCredential.EmailPassword?) : this(
            params = loginRequest?.let { mapOf("email" to it.email, "password" to it.password) } ?: emptyMap()
        )
    }

    /**
     * The map always has an "email" key, empty by default. This class keeps the default toString,
     * unlike the data objects.
     */
    class ActivateAccountRoute(email: String = "") :
        Route(path = "auth/activate-account", arguments = mapOf("email" to email))

    data object VerifyAccountRoute: Route(path = "auth/verify-account") {
        override fun toString(): String = "VerifyAccount"
    }

    data object AccountActivatedRoute : Route(path = "auth/account-activated") {
        override fun toString(): String = "AccountActivated"
    }

    data object AvatarRoute : Route(path = "avatar") {
        override fun toString(): String = "Avatar"
    }
}
