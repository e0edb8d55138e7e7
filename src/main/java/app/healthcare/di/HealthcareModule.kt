/*
 * Builds three Koin modules that must be loaded together. The root module holds the
 * unauthenticated HTTP client, the single Room database with its DAOs, the local stores and the
 * repositories. The session module holds the clients and fetchers bound to the signed-in scope.
 * The task module holds argument-free handlers and use cases. Most root repositories are factories
 * that resolve their first argument from the current session scope on every injection, so
 * injecting them throws while no session scope exists. The session's HTTP client is derived from
 * the root client, so both share its setup, but only the scoped client adds the bearer token.
 */
package app.healthcare.di

import androidx.room.Room
import app.auth.di.AuthDi
import app.auth.di.currentScope
import app.auth.di.uuidQualifier
import app.auth.domain.CredentialRepository
import app.core.Environment
import app.data.api.InsuranceRepository
import app.data.api.PatientRepository
import app.data.api.ProviderRepository
import app.data.api.SimpleRepository
import app.data.api.SingleRepository
import app.data.api.VisitRepository
import app.data.source.AccountHandler
import app.data.source.CacheSource
import app.data.source.ClearSource
import app.data.source.CountHandler
import app.data.source.CountSource
import app.data.source.ExportHandler
import app.data.source.ForceRefreshSource
import app.data.source.ImportHandler
import app.data.source.ListHandler
import app.data.source.LookupHandler
import app.data.source.PendingHandler
import app.data.source.ReadHandler
import app.data.source.ReasonedRequestHandler
import app.data.source.RemoveSource
import app.data.source.ReplaceSource
import app.data.source.ResetHandler
import app.data.source.StateHandler
import app.data.source.StatusSource
import app.data.source.SummaryHandler
import app.data.source.SyncSource
import app.data.source.UpdateSource
import app.network2.createApiClient
import app.patient.AppointmentRepository
import app.patient.IdentifierFetcher
import app.patient.InsuranceFetcher
import app.patient.PatientApi
import app.patient.PatientFetcher
import app.patient.VersionApi
import app.repository.ItemRepository
import app.repository.ListRepository
import app.repository.LocalRepository
import app.repository.SettingsRepository
import app.repository.SyncRepository
import app.repository.VersionRepository
import booking.data.Composer
import booking.data.DeleteAccountEvent
import com.apollographql.apollo.ApolloClient
import com.renletro.core.network.createHttpClient
import com.renletro.healthcare.data.local.HealthcareDatabase
import io.ktor.client.HttpClient
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.request.bearerAuth
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module
import usecase.ClearUseCase
import usecase.ContentUseCase
import usecase.EmailUseCase
import usecase.SessionUseCase
import booking.data.AppointmentRepository as AppointmentLocalDataSource
import booking.data.ProviderRepository as ConversationLocalDataSource

/**
 * Koin definitions of the clinic data layer: the clinic REST and GraphQL clients, the local
 * database, the repositories and the tasks that use them.
 *
 * The clinic calls of a patient need the signed-in session (its user id and token), so the
 * clients and fetchers that hold them live in the session scope; the repositories are built from
 * it each time they are asked for, and fail while nobody is signed in.
 */
object HealthcareModule {

    /**
     * The LogLevel of the clinic clients is registered under this qualifier.
     */
    val defaultLogLevelQualifier: Qualifier = named("healthcare_log_level")

    /**
     * Environment, CredentialRepository, the log level under defaultLogLevelQualifier and the uuid
     * value are resolved but not defined in these modules, so whatever starts Koin must register
     * them too.
     */
    fun getModules(): List<Module> = listOf(rootModule(), sessionModule(), taskModule())

    // The server, the database and the local stores: usable before sign-in.
    private fun rootModule() = module {
        // Without a token; the version check runs before anyone signs in.
        single<HttpClient> {
            // The base URL and the environment settings of the client both come from this one
            // Environment.
            val environment = get<Environment>()
            // The log level is resolved under defaultLogLevelQualifier; without a definition under
            // that qualifier, building the client fails.
            createHttpClient(
                baseUrl = environment.apiUrl.toString(),
                env = environment,
                logLevel = get(defaultLogLevelQualifier),
            )
        }
        single {
            // A single, so the app opens one database instance, and every DAO single below is
            // taken from it.
            Room.databaseBuilder(androidContext(), HealthcareDatabase::class.java, "healthcare.db")
                .build()
        }
        single { get<HealthcareDatabase>().getRecordDao() }
        single { get<HealthcareDatabase>().getSessionDao() }
        single { get<HealthcareDatabase>().getSampleDao() }
        single { get<HealthcareDatabase>().getSummaryDao() }
        single { get<HealthcareDatabase>().getProfileDao() }
        single { get<HealthcareDatabase>().getDeviceDao() }
        single { get<HealthcareDatabase>().getReminderDao() }
        single { get<HealthcareDatabase>().getNoteDao() }
        // Factories give a new store on every injection; each get() is resolved by type from this
        // Koin graph.
        factory { AppointmentLocalDataSource(get(), get(), get(), get()) }
        factory { ConversationLocalDataSource(get()) }
        factory { Composer(get()) }
        factory { DeleteAccountEvent(get()) }

        factory { VersionApi(get()) }
        // Needs no session, so this is the one repository that works while signed out.
        factory<SingleRepository> { VersionRepository(get()) }
        // session() is evaluated on each injection, so the repository picks up the current
        // session's object and throws "Not signed in" when there is none.
        factory<PatientRepository> { ItemRepository(session().get(), get()) }
        factory<InsuranceRepository> { ListRepository(session().get(), get()) }
        factory<ProviderRepository> { LocalRepository(session().get(), get()) }
        factory<SimpleRepository> { SyncRepository(session().get(), get()) }
        factory<VisitRepository> { SettingsRepository(session().get(), get()) }
    }

    // What holds the signed-in user's id or token.
    private fun sessionModule() = module {
        // These definitions exist only inside a scope instance created with this qualifier, and
        // they are dropped with it.
        scope(AuthDi.sessionQualifier()) {
            // The root client with the session's bearer token on every request; an expired
            // access token is refreshed first.
            scoped<HttpClient> {
                // Resolved once, when the scoped client is built, and then captured by the plugin
                // for every request.
                val credentials = get<CredentialRepository>()
                // getKoin().get resolves the root single rather than this scoped definition, which
                // would otherwise resolve itself; config returns a new client that carries the
                // root client's setup plus the plugin.
                getKoin().get<HttpClient>().config {
                    install(createClientPlugin("SessionToken") {
                        // Runs before every request; when getValidSession gives null, the request
                        // goes out without an Authorization header.
                        onRequest { request, _ ->
                            credentials.getValidSession(true)?.let { request.bearerAuth(it.accessToken.rawToken) }
                        }
                    })
                }
            }
            // The GraphQL URL is apiUrl with "graphql" appended directly, so apiUrl must end with
            // a slash; for example, a path ending in "/v1/" gives "/v1/graphql".
            scoped<ApolloClient> {
                val environment = get<Environment>()
                createApiClient(
                    baseUrl = "${environment.apiUrl}graphql",
                    environment = environment,
                    logLevel = get(defaultLogLevelQualifier),
                )
            }
            // Each of these is built once per session with the session's uuid value, resolved
            // under uuidQualifier.
            scoped { PatientApi(get(), get(uuidQualifier())) }
            scoped { PatientFetcher(get(), get(uuidQualifier())) }
            scoped { InsuranceFetcher(get(), get(uuidQualifier())) }
            scoped { IdentifierFetcher(get(), get(uuidQualifier())) }
            // Built on each request for it, so the token it sends along is a current one.
            factory {
                // runBlocking blocks the resolving thread until the session check returns, so
                // injecting this from the main thread stalls it.
                val token = runBlocking { get<CredentialRepository>().getValidSession(true) }
                // checkNotNull throws IllegalStateException when there is no valid session, so the
                // repository is never built without a token.
                AppointmentRepository(get(), get(), get(uuidQualifier()), checkNotNull(token).accessToken.rawToken)
            }
        }
    }

    // The tasks that use cases and view models inject.
    private fun taskModule() = module {
        // None of these take arguments; every injection creates a fresh instance.
        factory { AccountHandler() }
        factory { CacheSource() }
        factory { ClearSource() }
        factory { CountHandler() }
        factory { CountSource() }
        factory { ExportHandler() }
        factory { ForceRefreshSource() }
        factory { ImportHandler() }
        factory { ListHandler() }
        factory { LookupHandler() }
        factory { PendingHandler() }
        factory { ReadHandler() }
        factory { ReasonedRequestHandler() }
        factory { RemoveSource() }
        factory { ReplaceSource() }
        factory { ResetHandler() }
        factory { StateHandler() }
        factory { StatusSource() }
        factory { SummaryHandler() }
        factory { SyncSource() }
        factory { UpdateSource() }
        factory { ClearUseCase() }
        factory { ContentUseCase() }
        factory { EmailUseCase() }
        factory { SessionUseCase() }
    }

    /**
     * currentScope() returning null becomes an IllegalStateException with the message "Not signed
     * in".
     */
    private fun Scope.session(): Scope = checkNotNull(currentScope()) { "Not signed in" }
}
