/*
 * Provides the app update page address from a string resource; EventChannel is a type alias for
 * the same class.
 */
package ui.update

import android.content.Context
import com.renletro.dreemhealth.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Where the app is updated: the page the update screen and the recommended update dialog open.
 * The address is an app setting (string resource app_update_url), read through the Context that
 * Koin holds.
 */
class EventType : KoinComponent {
    /**
     * Reads the resource on every call through the Context registered in Koin; url() returns the
     * same value.
     */
    fun updateUrl(): String = get<Context>().getString(R.string.app_update_url)

    fun url(): String = updateUrl()
}

/**
 * The name the splash view model gives the same source.
 */
typealias EventChannel = EventType
