/*
 * Parses the login reply's settings at construction and again on each update. Every member is
 * synchronized, so the checks never see a half-applied update.
 */
package app.chat2

import app.auth2.AuthToken
import app.sendbird.util.JsonUtils

/**
 * The app settings the chat keeps from the login reply (the json the auth side holds as
 * AuthToken): how long, in seconds, the settings stay fresh (ttl) and the time, in epoch ms,
 * at which they expire (expiresAt). A key missing from the reply keeps the value held before;
 * the defaults are a ttl of 30 seconds and no expiry.
 */
class ReplyInfo(authToken: AuthToken) {
    var ttl: Int = 30
        private set
    var expiresAt: Long = Long.MAX_VALUE
        private set

    // Whether the reply says the app configs changed since the client last fetched them.
    private var configSyncNeeded: Boolean = false

    // When the settings were last read from a reply; isStale counts the ttl from here.
    private var updatedAt: Long = 0L

    init {
        update(authToken)
    }

    @Synchronized
    fun update(authToken: AuthToken) {
        val json = authToken.json
        JsonUtils.getNumber(json, "ttl")?.let { ttl = it.toInt() }
        JsonUtils.getNumber(json, "expires_at")?.let { expiresAt = it.toLong() }
        JsonUtils.getBoolean(json, "app_config_sync_needed")?.let { configSyncNeeded = it }
        // Set even when the reply holds none of the keys, so any update restarts the stale clock.
        // Example: ttl 30 and an update at 1,000 ms make isStale true after 31,000 ms. ttl * 1000L
        // is a Long product, so a large ttl cannot overflow.
        updatedAt = System.currentTimeMillis()
    }

    /**
     * With the default Long.MAX_VALUE expiry this stays false.
     */
    @Synchronized
    fun isExpired(): Boolean = System.currentTimeMillis() >= expiresAt

    /**
     * True once more than ttl seconds have passed since the settings were last updated.
     */
    @Synchronized
    fun isStale(): Boolean = System.currentTimeMillis() - updatedAt > ttl * 1000L

    /** Whether the app configs (app settings) are to be fetched again after this connect. */
    @Synchronized
    fun configSyncNeeded(): Boolean = configSyncNeeded
}
