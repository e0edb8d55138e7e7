package app.network2

/**
 * Hands the clinic API client the access token of the signed-in user for its requests.
 */
abstract class ApiClientProvider {
    /**
     * The current access token; empty when no one is signed in.
     */
    abstract fun getAccessToken(): String
}
