package app.di2

import android.content.Context
import app.logging.AndroidLogger
import app.migrate.MigrationRunner
import com.renletro.core.log.Log
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.module.Module

/**
 * Starts Koin with the Android context and the app modules, then runs the
 * migration for the given build number.
 */
fun startKoin(
    context: Context,
    appVersion: String,
    buildNumber: Int,
    debug: Boolean,
    extraModule: Module?,
) {
    // Added before Koin starts so that startup and migration logs reach the Android logger.
    // Without debug, no logger is added here.
    if (debug) {
        Log.loggers.add(AndroidLogger())
    }

    // Starts the global Koin context; Koin throws if a global context is already running, so this
    // must run once per process.
    val app = startKoin {
        configureKoin(context, appVersion, buildNumber, extraModule, this)
    }

    // Blocks the calling thread until the migration finishes, so callers only continue with
    // migrated data.
    runBlocking {
        val migrationRunner = app.koin.get<MigrationRunner>()
        migrationRunner(MigrationRunner.BuildNumberParams(buildNumber))
    }
}

private fun configureKoin(
    context: Context,
    appVersion: String,
    buildNumber: Int,
    extraModule: Module?,
    koinApp: KoinApplication
) {
    // Must be set before modules resolve, so that definitions calling get() for a Context can find
    // it.
    koinApp.androidContext(context)

    // App modules for the given version and build number
    koinApp.modules(createAppModules(appVersion, buildNumber))

    // Optional extra module
    if (extraModule != null) {
        // Loaded after the app modules, so its definitions can replace app definitions of the same
        // type when overriding is allowed.
        koinApp.modules(extraModule)
    }
}
