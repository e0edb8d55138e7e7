/*
 * Derives the chat API base URL for an app id from the app's settings through UrlUtils.
 */
package utils

import app.cache.PreferenceStore
import app.util.UrlUtils
import com.renletro.dreemhealth.R

/**
 * generateId returns exactly the value of defaultApiHost for the same app id.
 */
object IdGenerator {
    /**
     * The API base URL of the chat service for [appId], from the app's settings.
     */
    fun defaultApiHost(appId: String): String =
        UrlUtils.settingsHost(PreferenceStore.context, R.string.chat_api_host, appId)

    /**
     * The first base URL of a new client; the same [appId] gives the same URL.
     */
    fun generateId(appId: String): String = defaultApiHost(appId)
}
