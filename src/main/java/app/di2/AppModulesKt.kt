/*
 * Registers services in a Koin module, each built from a dependency that Koin resolves with get();
 * all but one are shared singletons.
 */
package app.di2

import app.biometric.BiometricAuthenticator
import app.prefs.PrefsStore
import app.ui.compose.ZoomAppDetector
import notification.Notifier
import org.koin.core.module.Module
import org.koin.dsl.module
import permissions.PermissionRequester

fun createAppModule(): Module = module {
    single { PermissionRequester(context = get()) }
    single(qualifier = appPrefsQualifier()) {
        PrefsStore(get(), "app")
    }
    // A factory gives each injection its own BiometricAuthenticator instead of one shared
    // instance.
    factory { BiometricAuthenticator(get()) }
    single { ZoomAppDetector(get()) }
    single { Notifier(get()) }
}
