/*
 * scope() builds one Koin module. It includes authModule() and a dedicated HttpClient built from
 * the Environment and the LogLevel registered under getQualifier(). It adds AuthService,
 * AuthRepository and AuthRepositoryImpl on top of that client, and a session scope whose only
 * definition is the user id. The singles are created lazily on first request. The Environment and
 * LogLevel must be defined elsewhere in the graph.
 */
package app.auth.di

import app.auth.AuthRepositoryImpl
import app.auth.domain.CredentialRepository
import app.auth.local.AuthRepository
import app.common.Uuid
import app.core.Environment
import auth.remote.AuthService
import com.renletro.core.network.createHttpClient
import io.ktor.client.HttpClient
import kotlinx.coroutines.runBlocking
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Koin definitions of sign-in: the auth server client, the stored credential and token, and the
 * signed-in session's scope.
 */
object AuthDi {
    /**
     * Kept private. getQualifier and sessionQualifier expose two of them, and httpClientQualifier
     * is used only inside this module.
     */
    private val logLevelQualifier = named("auth_log_level")
    private val httpClientQualifier = named("auth_http_client")
    private val sessionScopeQualifier = named("auth_session")

    /**
     * The LogLevel of the auth server client is registered under this qualifier.
     */
    fun getQualifier(): Qualifier = logLevelQualifier

    /**
     * Definitions of the signed-in session (see createAuthScope) are declared for this scope.
     */
    fun sessionQualifier(): Qualifier = sessionScopeQualifier

    /**
     * The auth definitions together with the session scope's user id.
     */
    fun scope(): Module = module {
        includes(authModule())
        // The auth calls need no token, so this client has no bearer header.
        single(httpClientQualifier) {
            val environment = get<Environment>()
            createHttpClient(
                baseUrl = environment.apiUrl.toString(),
                env = environment,
                logLevel = get(getQualifier()),
            )
        }
        // AuthService asks for the client by its qualifier, so it never gets another unqualified
        // HttpClient.
        single { AuthService(get<HttpClient>(httpClientQualifier)) }
        // Gets whatever is registered under authQualifier.
        single { AuthRepository(get(authQualifier())) }
        // Both constructor arguments are resolved by type.
        single<CredentialRepository> { AuthRepositoryImpl(get(), get()) }
        scope(sessionScopeQualifier) {
            // The user the stored token was issued for; without a token the session cannot open.
            scoped<Uuid>(uuidQualifier()) {
                // runBlocking holds the resolving thread while the token is read. With
                // forceRefresh false, an expired token is not refreshed here.
                val token = runBlocking { get<CredentialRepository>().getValidSession(false) }
                // A scoped value is created once per scope instance and then reused. A different
                // user therefore needs a new scope.
                checkNotNull(token) { "No session token" }.userId
            }
        }
    }
}
