/*
 * Routes SDK statistics into one persistent repository per config type and uploads them only while
 * the shared state allows it. Connection and login commands arrive through onCommand and onEvent
 * and move the state among PENDING, ENABLED, DISABLED and COLLECT_ONLY. Each actual change is
 * pushed to every repository on the single worker thread. append stores an allowed stat and asks
 * its repository to send. The repository then calls back onStatFlushed, which builds the request
 * and counts consecutive failures.
 */
package com.sendbird.android.auth.stat

import app.sendbird.util.ExecutorFactory
import app.sendbird.util.ApiResult as Response
import app.sendbird.util.ApiResult.ApiError
import com.sendbird.android.auth.internal.utils.submitSafely
import com.sendbird.android.auth.internal.utils.toFuture
import com.sendbird.android.exception.SendbirdException
import app.command.Command
import app.command.CommandListener
import events.ConnectedEvent
import app.command2.ConnectingState
import events.DisconnectedEvent
import app.auth2.AuthContext
import app.auth2.AuthToken
import app.auth2.SessionUser
import logging.Logger2
import commands.LoginCommand
import repository.DailyStatRepository
import repository.DefaultStatRepository
import repository.FlushingRepository
import repository.NotificationStatRepository
import repository.StatRepository
import statistics.NotificationStatistics
import statistics.SdkStatistics
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * allowedStatTypes starts as every type named by any publish rule. After login, applyAppInfo
 * narrows it to the types of features the app has enabled.
 */
class StatManager internal constructor(
    private val context: AuthContext,
    private val allowedStatTypes: MutableSet<StatEventType> =
        SdkLogPublishRules.publishAllowedEvents.values.flatten().toMutableSet(),
    private val sendStat: (SdkStatistics) -> Response
) : CommandListener {
    /**
     * Every repository call and state application is submitted here, so they run one at a time in
     * submission order.
     */
    private val executor = ExecutorFactory.createSingleThreadExecutor("st-bw") // statistics background worker
    private val sender: StatDeviceIdStore by lazy {
        StatDeviceIdStore(context.applicationContext)
    }
    /**
     * Counts consecutive failed uploads. It is reset on success and on login; once it exceeds 20,
     * onStatFlushed switches to COLLECT_ONLY.
     */
    private val retryCount = AtomicInteger(0)

    private var state: StatState = StatState.PENDING

    /**
     * A stat whose config type has no entry here makes append return false. Each repository
     * reports uploads through onStatFlushed.
     */
    private val repositories = mapOf(
        StatConfigType.DAILY to FlushingRepository(
            StatConfigType.DAILY,
            DailyStatRepository(context.applicationContext, context.appId),
            ::onStatFlushed,
            true
        ),
        StatConfigType.DEFAULT to FlushingRepository(
            StatConfigType.DEFAULT,
            DefaultStatRepository(context.applicationContext, context.appId),
            ::onStatFlushed
        ),
        StatConfigType.NOTIFICATION to FlushingRepository(
            StatConfigType.NOTIFICATION,
            NotificationStatRepository(context.applicationContext, context.appId),
            ::onStatFlushed
        )
    )

    /**
     * DAILY waits at least 86400 seconds between sends by default. onLogin overwrites these
     * entries in place with copyFrom.
     */
    private val statConfigs: Map<StatConfigType, StatConfig> = mapOf(
        StatConfigType.DEFAULT to StatConfig(),
        StatConfigType.DAILY to StatConfig(defaultMinIntervalSec = TimeUnit.DAYS.toSeconds(1L)),
        StatConfigType.NOTIFICATION to StatConfig()
    )

    private var onFlushedOverride: ((stats: List<Stat>) -> Response?)? = null

    /**
     * Queued before any append, so stored stats are flushed before new ones are handled.
     */
    init {
        executor.submitSafely {
            repositories.forEach { it.value.repo.flush() }
        }
    }

    private fun getStatConfig(type: StatConfigType) = statConfigs[type] ?: StatConfig()

    override fun onCommand(data: Command) = onEvent(data)

    /**
     * ConnectingState sets PENDING and DisconnectedEvent sets DISABLED. ConnectedEvent triggers
     * pending sends and a login success applies the session; other commands are ignored.
     */
    fun onEvent(command: Command) {
        when (command) {
            is ConnectingState -> setState(StatState.PENDING)
            is ConnectedEvent -> onAuthenticated()
            is LoginCommand.Success -> onLogin(command.session)
            is DisconnectedEvent -> setState(StatState.DISABLED)
        }
    }

    /**
     * Returns a future telling whether the stat was stored. It is false when a StatEvent arrives
     * with local cache off, the type is not allowed, no repository matches, or submitSafely yields
     * null. A stored stat triggers a non-forced send with zero delay.
     */
    fun append(stat: Stat): Future<Boolean> {
        Logger2.verbose("append(stat: $stat) state: $state")
        // Runs on the caller thread before any filtering, so it also sees stats that are later
        // dropped.
        onAppend?.invoke(stat)
        if (stat is StatEvent && !context.isUseLocalCache) {
            Logger2.verbose("ignoring local cache event stat because useLocalCache is false.")
            return false.toFuture()
        }

        return executor.submitSafely {
            Logger2.verbose("append(stat: $stat) in worker. state: $state, allowedStatTypes: $allowedStatTypes")
            if (!allowedStatTypes.contains(stat.statType)) {
                return@submitSafely false
            }

            val result = repositories[stat.statType.statConfigType]?.let { repo ->
                repo.append(state, stat).also {
                    Logger2.verbose("append to repo: ${repo.repo::class.java.simpleName}, appended: $it")
                    if (it) {
                        sendStatsIfPossible(
                            getStatConfig(stat.statType.statConfigType),
                            repo,
                            forceSend = false,
                            delayMs = 0
                        )
                    }
                }
            } ?: false

            return@submitSafely result
        } ?: false.toFuture()
    }

    private var onAppend: ((stat: Stat) -> Unit)? = null

    fun destroy() {
        Logger2.verbose("destroy")
        // shutdownNow drops tasks still queued, so appends not yet run are never stored.
        executor.shutdownNow()
        repositories.forEach { (_, wrapper) ->
            wrapper.destroy()
        }
    }

    /**
     * With no publish-allowed feature enabled the state becomes DISABLED. Otherwise it is ENABLED
     * if isUseStatV2 is set, else COLLECT_ONLY.
     */
    fun onLogin(loginInfo: SessionUser) {
        val appInfo = loginInfo.authAppInfo
        setState(
            if (SdkLogPublishRules.hasPublishAllowedEvent(appInfo.enabledFeatures)) {
                if (appInfo.isUseStatV2) {
                    StatState.ENABLED
                } else {
                    StatState.COLLECT_ONLY
                }
            } else {
                StatState.DISABLED
            }
        )
        retryCount.set(0)

        // Queued after the state-change task that setState dispatches, so repositories get the new
        // state before the new allowed types.
        executor.submitSafely {
            applyAppInfo(appInfo)
        }
        // Runs on the caller thread. A type with no entry under its value in logPublishTypes keeps
        // its current config.
        statConfigs.keys.forEach { type ->
            loginInfo.logPublishTypes[type.value]?.let {
                statConfigs[type]?.copyFrom(it)
            }
        }
    }

    fun onAuthenticated() {
        Logger2.verbose("onAuthenticated. state: $state")
        executor.submitSafely {
            sendPendingStats()
        }
    }

    /**
     * Returns an error with code 800220 unless ENABLED. A retry count of 21 or more returns 800270
     * and falls back to COLLECT_ONLY.
     */
    @Synchronized
    private fun onStatFlushed(stats: List<Stat>): Response {
        Logger2.debug(">> onStatFlushed() stats: ${stats.size}, retryCount: $retryCount")
        if (state != StatState.ENABLED) {
            return ApiError(
                SendbirdException(
                    "The upload request failed due to the state is not enabled",
                    800220
                )
            )
        }

        if (retryCount.get() > 20) {
            setState(StatState.COLLECT_ONLY)
            return ApiError(
                SendbirdException(
                    "The upload request failed due to the retry count being exceeded.",
                    800270
                )
            )
        }

        // first() throws on an empty list. The first stat's config type picks the request
        // container for the whole batch.
        val configType = stats.first().statType.statConfigType
        val deviceId = sender.deviceId
        val requestContainer: SdkStatistics = when (configType) {
            StatConfigType.NOTIFICATION -> NotificationStatistics(deviceId, stats.map { it.toJsonObject() })
            else -> SdkStatistics(deviceId, stats.map { it.toJsonObject() })
        }
        val result = onFlushedOverride?.invoke(stats) ?: sendStat(requestContainer)
        if (result is ApiError) {
            // A 403200 error stops uploads but keeps collection. Every error, including this one,
            // adds one to retryCount.
            if (result.exception.code == 403200) {
                setState(StatState.COLLECT_ONLY)
            }
            retryCount.incrementAndGet()
        } else {
            retryCount.set(0)
        }
        return result
    }

    /**
     * Does nothing unless ENABLED. It passes a copy of the allowed types, so a later applyAppInfo
     * clear does not change a send in progress.
     */
    private fun sendStatsIfPossible(
        statConfig: StatConfig,
        repo: FlushingRepository,
        forceSend: Boolean = true,
        delayMs: Long? = null
    ) {
        Logger2.debug(">> sendStatsIfPossible() state: $state, statConfig: $statConfig, delayMs: $delayMs")
        if (state != StatState.ENABLED) {
            return
        }
        repo.sendIfPossible(statConfig, allowedStatTypes.toSet(), forceSend = forceSend, delayMs = delayMs)
    }

    /**
     * Dispatches only on a real change, so repeated PENDING commands do not re-apply the state to
     * repositories.
     */
    @Synchronized
    internal fun setState(value: StatState) {
        val logEnabled = state != value
        state = value
        if (logEnabled) {
            dispatchState(value)
        }
    }

    private fun dispatchState(value: StatState) {
        executor.submitSafely { applyState(value) }
    }

    private fun applyState(value: StatState) {
        repositories.forEach { (type, wrapper) ->
            wrapper.setState(value, getStatConfig(type))
        }
    }

    /**
     * Keeps only types of features that are both enabled and in the rules. For example, features
     * {A, B} with rule keys {A, C} leave just A's types. Each repository is then given the new
     * set.
     */
    private fun applyAppInfo(appInfo: AuthToken) {
        allowedStatTypes.clear()
        allowedStatTypes.addAll((appInfo.enabledFeatures intersect SdkLogPublishRules.publishAllowedEvents.keys).mapNotNull {
            SdkLogPublishRules.publishAllowedEvents[it]
        }.flatten())
        repositories.forEach { (_, wrapper) ->
            wrapper.applyAllowedStats(allowedStatTypes)
        }
    }

    /**
     * Forces a send from every repository, but only while ENABLED.
     */
    private fun sendPendingStats() {
        if (state != StatState.ENABLED) {
            return
        }
        repositories.keys.forEach { type ->
            val config = getStatConfig(type)
            repositories[type]?.let {
                sendStatsIfPossible(config, it)
            }
        }
    }

    internal enum class StatState {
        PENDING, ENABLED, DISABLED, COLLECT_ONLY
    }
}
