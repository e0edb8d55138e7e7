/*
 * Supplies a device id for stats that stays the same across reads. It is generated once as a
 * random UUID and kept in private shared preferences.
 */
package com.sendbird.android.auth.stat

import android.content.Context
import java.util.UUID

private const val PREFERENCE_NAME = "com.sendbird.sdk.messaging.stats_info_preference"
private const val PREFERENCE_KEY_STAT_DEVICE_ID = "PREFERENCE_KEY_STAT_DEVICE_ID"

internal class StatDeviceIdStore(context: Context) {
    /**
     * Lazy, so the preferences file is opened on the first read of deviceId and not when the
     * object is built.
     */
    private val preferencesLazy = lazy { context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE) }
    private val preferences get() = preferencesLazy.value

    val deviceId: String
        get() {
            var deviceId = preferences.getString(PREFERENCE_KEY_STAT_DEVICE_ID, null)
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString()
                preferences.edit().putString(PREFERENCE_KEY_STAT_DEVICE_ID, deviceId).apply()
            }
            return deviceId
        }
}
