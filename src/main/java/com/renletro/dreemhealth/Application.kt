/*
 * Starts Koin when the process starts, with a module that registers navigation, preferences,
 * analytics and crash reporting as singletons and a chat message source built per request.
 * Preferences are then initialized through a lazily resolved AppPrefs, which can only be read
 * after startKoin has returned.
 */
package com.renletro.dreemhealth

import app.di2.serverConfigQualifier
import app.di2.startKoin
import app.navigation.AppNavigator
import app.prefs.PrefsStore
import app.storage.AppPrefs
import app.telemetry.AnalyticsApi
import app.telemetry.CrashReportApi
import app.telemetry.PostHogAnalytics
import app.telemetry.SentryCrashReporter
import chat.messages.cache.MessageEventSource
import chat.messages.cache.SupportChatRepository
import config.ServerConfigs
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.android.getKoin
import org.koin.dsl.module
import kotlin.LazyThreadSafetyMode

class Application : android.app.Application() {
    /**
     * Synchronized lazy resolves a single instance even if first touched from several threads.
     */
    private val prefs: AppPrefs by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<AppPrefs>() }

    override fun onCreate() {
        super.onCreate()
        startKoin(
            this,
            "1.8.9",
            10809,
            false,
            module {
                single { AppNavigator(get()) }
                single {
                    AppPrefs(get())
                }
                // A factory builds a new repository for every injection, so the server config is
                // read each time.
                factory<MessageEventSource> {
                    val prefsStore = get<PrefsStore>(serverConfigQualifier())
                    // Koin definitions are synchronous, so runBlocking waits for the stored config
                    // before the repository is built.
                    val config = runBlocking { ServerConfigs.getServerConfig(prefsStore) }
                    SupportChatRepository(
                        context = get(),
                        appId = config.appId,
                        authToken = config.fingerprint,
                    )
                }
                single<AnalyticsApi> {
                    PostHogAnalytics(get())
                }
                // createdAtStart makes Koin build the crash reporter as soon as it starts instead
                // of on first use.
                single<CrashReportApi>(createdAtStart = true) {
                    SentryCrashReporter(get())
                }
            },
        )
        // Must follow startKoin, because the lazy prefs lookup goes through Koin.
        prefs.init()
    }
}
