/*
 * Assembles the Koin module list the app starts with: the app module (after `withScope` with the
 * auth scope), the healthcare modules, and one more module filled in by `registerDefinitions`.
 * Every definition there delegates to a private `create…` function that receives the resolving
 * `Scope` and the call-site `ParametersHolder`. Most of these functions construct with no
 * arguments. Some take values the caller passes at injection time, and a few resolve a dependency
 * from the container. Building `Environment` blocks on a preferences read to pick the API host, so
 * it costs more to resolve than the other definitions.
 */
package app.di2

import account.flow.EmailEntryViewModel
import account.flow.BiometricLoginViewModel
import account.flow.EmailVerificationViewModel
import app.login.LoginViewModel
import account.flow.PasswordSetupViewModel
import account.flow.VerifyAccountNavigator
import app.appointments.AppointmentsViewModel
import app.appointments.cancel.CancelAppointmentViewModel
import app.appointments.cancel.CancelReasonViewModel
import app.appointments.confirm.ConfirmViewModel
import app.appointments.confirm.NewAppointmentViewModel
import app.appointments.confirm.SlotSelectionViewModel
import app.appointments.confirm.SlotsViewModel
import app.auth.di.AuthDi
import app.chat.action.MessagesViewModel
import app.common.parseUri
import app.contactdetails.ContactDetailsViewModel
import app.contactdetails.DeleteAccountViewModel
import app.contactdetails.LoginAndSecurityViewModel
import app.contactdetails.PatientProfileViewModel
import app.core.Environment
import app.fullscreen.FullscreenViewModel
import app.healthcare.di.HealthcareModule
import app.migrate.ContentLoadUseCase
import app.migrate.CredentialRemover
import app.migrate.FlagUpdater
import app.migrate.MigrationRunner
import app.migrate.PageLoader
import app.migrate.PagePipeline
import app.migrate.PageRepositoryLoader
import app.migrate.SecondarySyncUseCase
import app.migrate.StoredCredentialCheck
import app.migrate.TokenVerifyUseCase
import app.migrate.VersionRequirement
import app.permissions.GrantNotificationViewModel
import app.prefs.PrefsStore
import app.settings.SettingsViewModel
import app.jalletia.JalleTiaViewModel
import app.telemetry.AnalyticsTracker
import appointment.join.JoinAppointmentViewModel
import avatar.AvatarViewModel
import chat.messages.cache.ConversationRepository
import config.ServerConfigs
import documents.DocumentsViewModel
import I8.HelpViewModel
import home.HomeViewModel
import intro.IntroViewModel
import kotlinx.coroutines.runBlocking
import io.ktor.client.plugins.logging.LogLevel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module
import serverconfig.ServerConfigViewModel
import ui.joincall.JoinCallViewModel
import ui.update.UpdateViewModel

/**
 * The list is ordered: the scoped app module first, then the healthcare modules, then the module
 * built here. The `false` passed to `module` is its createdAtStart flag, so singles declared here
 * are built on first request unless they set the flag themselves.
 */
fun createAppModules(appVersion: String, buildNumber: Int): List<Module> {
    val appModule = createAppModule().withScope(AuthDi.scope())
    return appModule + HealthcareModule.getModules() + module(false) {
        registerDefinitions(appVersion, buildNumber, this)
    }
}

/**
 * Koin keys each definition by the type the lambda returns, not by the `create…` function's name,
 * so `createBlankRepository` registers `SettingsViewModel`. A `factory` builds a new instance on
 * every resolution, a `single` builds one shared instance, and a `viewModel` is tied to the
 * Android ViewModel lifecycle of its owner. Each lambda forwards its receiver scope as `this` and
 * the call-site parameters as `it`.
 */
private fun registerDefinitions(appVersion: String, buildNumber: Int, module: Module) {
    // `appVersion` and `buildNumber` are captured from `createAppModules`. Because this is a
    // factory, every injection of `Environment` builds a fresh instance and repeats the blocking
    // server-config lookup.
    module.factory { createEnvironmentFromParams(appVersion, buildNumber, this, it) }
    // Both log-level definitions return `LogLevel`, so only their qualifiers tell them apart.
    // Without the qualifiers the two would register under the same key.
    module.factory(AuthDi.getQualifier()) { createInfoLogLevel(this, it) }
    module.factory(HealthcareModule.defaultLogLevelQualifier) { createDefaultLogLevel(this, it) }
    module.factory { createMigrationRunner(this, it) }
    module.factory { createBlankFactoryProduct(this, it) }
    module.factory { createPageRepositoryLoader(this, it) }
    module.factory { createPagePipeline(this, it) }
    module.factory { createContentLoadUseCase(this, it) }
    module.factory { createTokenVerifyUseCase(this, it) }
    module.factory { createCredentialRemover(this, it) }
    module.factory { createFlagUpdater(this, it) }
    module.factory { createPageLoader(this, it) }
    module.factory { createSecondarySyncUseCase(this, it) }
    module.factory { createVersionRequirement(this, it) }
    // `ConversationRepository` is built once, on first request, and every consumer then shares
    // that instance.
    module.single { createBackendClient(this, it) }
    // Always created eagerly, whatever the module's own setting
    module.single(createdAtStart = true) { createDualDependencyService(this, it) }
    // `ui.splash.UpdateViewModel` here and `ui.update.UpdateViewModel` further down share a simple
    // name but sit in different packages. Koin therefore treats them as two separate keys, and the
    // same holds for the two `DocumentsViewModel` classes.
    module.viewModel { createBlankSessionViewModel(this, it) }
    module.viewModel { createServerConfigViewModel(this, it) }
    module.viewModel { createIntroViewModel(this, it) }
    module.viewModel { createHelpViewModel(this, it) }
    module.viewModel { createEmailEntryViewModel(this, it) }
    module.viewModel { createAuthParamsHolder(this, it) }
    module.viewModel { createVerifyAccountNavigator(this, it) }
    module.viewModel { createStringParamHolder(this, it) }
    module.viewModel { createEmailVerificationViewModel(this, it) }
    module.viewModel { createBiometricLoginViewModel(this, it) }
    module.viewModel { createAvatarViewModel(this, it) }
    module.viewModel { createHomeViewModel(this, it) }
    module.viewModel { createAppointmentsViewModel(this, it) }
    module.viewModel { createClientParamHolder(this, it) }
    module.viewModel { createMessagesViewModel(this, it) }
    module.viewModel { createBlankViewModel(this, it) }
    module.viewModel { createLongParamViewModel(this, it) }
    module.viewModel { createBlankRepository(this, it) }
    module.viewModel { createBlankService(this, it) }
    module.viewModel { createBlankStore(this, it) }
    module.viewModel { createBlankController(this, it) }
    module.viewModel { createBlankSession(this, it) }
    module.viewModel { createBlankMonitor(this, it) }
    module.viewModel { createBlankCache(this, it) }
    module.viewModel { createBlankPresenter(this, it) }
    module.viewModel { createClientScopedTask(this, it) }
    module.viewModel { createClientBoundTask(this, it) }
    module.viewModel { createClientBoundRequest(this, it) }
    module.viewModel { createClientParamTask(this, it) }
    module.viewModel { createClientNamedRequest(this, it) }
    module.viewModel { createBlankEntity(this, it) }
    module.viewModel { createBlankSignal(this, it) }
    module.viewModel { createBlankAdapter(this, it) }
}

// ── Environment ───────────────────────────────────────────────────────────
private fun createEnvironmentFromParams(appVersion: String, buildNumber: Int, scope: Scope, parameters: ParametersHolder): Environment = createEnvironment(scope, appVersion, buildNumber)

private fun createEnvironment(scope: Scope, appVersion: String, buildNumber: Int): Environment {
    val baseUrl = runBlocking {
        val prefs: PrefsStore = scope.get(prefsQualifier())
        ServerConfigs.getServerConfig(prefs).host
    }
    return Environment(
        apiUrl = parseUri("https://$baseUrl/")!!,
        appName = "Acme Care",
        appVersion = appVersion,
        appBuildCode = buildNumber,
    )
}

// ── Log levels ─────────────────────────────────────────────────────────────
private fun createInfoLogLevel(scope: Scope, parameters: ParametersHolder): LogLevel = LogLevel.INFO

/**
 * Returns the same `INFO` level as `createInfoLogLevel`, so both qualified `LogLevel` definitions
 * currently resolve to equal values.
 */
private fun createDefaultLogLevel(scope: Scope, parameters: ParametersHolder): LogLevel = LogLevel.INFO

// ── Definitions ──────────────────────────────────────────────────────────────────
private fun createBlankFactoryProduct(scope: Scope, parameters: ParametersHolder): StoredCredentialCheck = StoredCredentialCheck()

private fun createHelpViewModel(scope: Scope, parameters: ParametersHolder): HelpViewModel = HelpViewModel()

private fun createVersionRequirement(scope: Scope, parameters: ParametersHolder): VersionRequirement = VersionRequirement()

private fun createBlankViewModel(scope: Scope, parameters: ParametersHolder): DocumentsViewModel = DocumentsViewModel()

/**
 * `parameters.get()` takes its value from what the injection site passes, so the caller must
 * supply one of the constructor's type. If none is passed, resolution fails instead of falling
 * back to the container.
 */
private fun createLongParamViewModel(scope: Scope, parameters: ParametersHolder): FullscreenViewModel = FullscreenViewModel(parameters.get())

private fun createBlankRepository(scope: Scope, parameters: ParametersHolder): SettingsViewModel = SettingsViewModel()

private fun createBlankService(scope: Scope, parameters: ParametersHolder): PatientProfileViewModel = PatientProfileViewModel()

private fun createBlankStore(scope: Scope, parameters: ParametersHolder): ContactDetailsViewModel = ContactDetailsViewModel()

private fun createBlankController(scope: Scope, parameters: ParametersHolder): LoginAndSecurityViewModel = LoginAndSecurityViewModel()

private fun createBlankSession(scope: Scope, parameters: ParametersHolder): DeleteAccountViewModel = DeleteAccountViewModel()

private fun createBlankMonitor(scope: Scope, parameters: ParametersHolder): GrantNotificationViewModel = GrantNotificationViewModel()

private fun createBlankCache(scope: Scope, parameters: ParametersHolder): JalleTiaViewModel = JalleTiaViewModel()

private fun createBlankPresenter(scope: Scope, parameters: ParametersHolder): NewAppointmentViewModel = NewAppointmentViewModel()

/**
 * Unlike the parameter-driven view models, this one gets its constructor argument from
 * `scope.get()`. A definition of that type must be visible from the resolving scope, or creation
 * fails.
 */
private fun createClientScopedTask(scope: Scope, parameters: ParametersHolder): SlotsViewModel = SlotsViewModel(scope.get())

/**
 * Resolves its dependency from the container the same way as `SlotsViewModel`, so it has the same
 * requirement that a matching definition exists.
 */
private fun createClientBoundTask(scope: Scope, parameters: ParametersHolder): SlotSelectionViewModel = SlotSelectionViewModel(scope.get())

/**
 * Needs a container definition for its constructor argument, just like the two slot view models
 * above.
 */
private fun createClientBoundRequest(scope: Scope, parameters: ParametersHolder): ConfirmViewModel = ConfirmViewModel(scope.get())

/**
 * The reason screen's input comes from the call site, not the container, so whoever injects it
 * must pass that value.
 */
private fun createClientParamTask(scope: Scope, parameters: ParametersHolder): CancelReasonViewModel = CancelReasonViewModel(parameters.get())

/**
 * Each `parameters.get()` is typed by its constructor position, so the injection site must pass
 * values for both arguments.
 */
private fun createClientNamedRequest(scope: Scope, parameters: ParametersHolder): CancelAppointmentViewModel = CancelAppointmentViewModel(parameters.get(),
    parameters.get())

private fun createBlankEntity(scope: Scope, parameters: ParametersHolder): JoinCallViewModel = JoinCallViewModel()

/**
 * Builds `documents2.DocumentsViewModel`, a different class from the
 * `documents.DocumentsViewModel` registered by `createBlankViewModel`. Each one is injected by its
 * fully qualified type.
 */
private fun createBlankSignal(scope: Scope, parameters: ParametersHolder): documents2.DocumentsViewModel = documents2.DocumentsViewModel()

private fun createBlankAdapter(scope: Scope, parameters: ParametersHolder): UpdateViewModel = UpdateViewModel()

private fun createPageRepositoryLoader(scope: Scope, parameters: ParametersHolder): PageRepositoryLoader = PageRepositoryLoader()

private fun createPagePipeline(scope: Scope, parameters: ParametersHolder): PagePipeline = PagePipeline()

private fun createContentLoadUseCase(scope: Scope, parameters: ParametersHolder): ContentLoadUseCase = ContentLoadUseCase()

private fun createTokenVerifyUseCase(scope: Scope, parameters: ParametersHolder): TokenVerifyUseCase = TokenVerifyUseCase()

private fun createCredentialRemover(scope: Scope, parameters: ParametersHolder): CredentialRemover = CredentialRemover()

private fun createFlagUpdater(scope: Scope, parameters: ParametersHolder): FlagUpdater = FlagUpdater()

private fun createPageLoader(scope: Scope, parameters: ParametersHolder): PageLoader = PageLoader()

private fun createSecondarySyncUseCase(scope: Scope, parameters: ParametersHolder): SecondarySyncUseCase = SecondarySyncUseCase()

/**
 * The constructor argument is resolved from the container the first time the repository is
 * requested. That argument is then held by the single shared instance for as long as it lives.
 */
private fun createBackendClient(scope: Scope, parameters: ParametersHolder): ConversationRepository = ConversationRepository(scope.get())

// ── AnalyticsTracker ─────────────────────────────────────
private fun createDualDependencyService(scope: Scope, parameters: ParametersHolder): AnalyticsTracker = AnalyticsTracker(scope.getOrNull(), scope.getOrNull())

private fun createBlankSessionViewModel(scope: Scope, parameters: ParametersHolder): ui.splash.UpdateViewModel = ui.splash.UpdateViewModel()

private fun createServerConfigViewModel(scope: Scope, parameters: ParametersHolder): ServerConfigViewModel = ServerConfigViewModel()

private fun createIntroViewModel(scope: Scope, parameters: ParametersHolder): IntroViewModel = IntroViewModel()

private fun createEmailEntryViewModel(scope: Scope, parameters: ParametersHolder): EmailEntryViewModel = EmailEntryViewModel()

/**
 * `getOrNull` makes the call-site parameter optional. If the caller passes no matching value,
 * `LoginViewModel` receives null instead of resolution failing.
 */
private fun createAuthParamsHolder(scope: Scope, parameters: ParametersHolder): LoginViewModel = LoginViewModel(parameters.getOrNull())

private fun createVerifyAccountNavigator(scope: Scope, parameters: ParametersHolder): VerifyAccountNavigator = VerifyAccountNavigator()

/**
 * The password-setup screen needs a value from the injection site. Unlike the login view model, it
 * uses `get`, so a missing parameter makes resolution fail.
 */
private fun createStringParamHolder(scope: Scope, parameters: ParametersHolder): PasswordSetupViewModel = PasswordSetupViewModel(parameters.get())

private fun createEmailVerificationViewModel(scope: Scope, parameters: ParametersHolder): EmailVerificationViewModel = EmailVerificationViewModel()

private fun createBiometricLoginViewModel(scope: Scope, parameters: ParametersHolder): BiometricLoginViewModel = BiometricLoginViewModel()

private fun createAvatarViewModel(scope: Scope, parameters: ParametersHolder): AvatarViewModel = AvatarViewModel()

private fun createHomeViewModel(scope: Scope, parameters: ParametersHolder): HomeViewModel = HomeViewModel()

private fun createAppointmentsViewModel(scope: Scope, parameters: ParametersHolder): AppointmentsViewModel = AppointmentsViewModel()

/**
 * The constructor argument is required from the call site, not resolved from the container.
 */
private fun createClientParamHolder(scope: Scope, parameters: ParametersHolder): JoinAppointmentViewModel = JoinAppointmentViewModel(parameters.get())

/**
 * Stateless construction; because this is a factory, each injection receives its own
 * `MigrationRunner`.
 */
private fun createMigrationRunner(scope: Scope, parameters: ParametersHolder): MigrationRunner = MigrationRunner()

private fun createMessagesViewModel(scope: Scope, parameters: ParametersHolder): MessagesViewModel = MessagesViewModel()
