/*
 * A fun interface, so any lambda with this signature can act as the provider.
 */
package app.auth2

import api.client.ApiClient
import com.sendbird.android.auth.stat.StatManager

/**
 * Builds the REST client of one AuthMain; the base url and the stat manager come from that AuthMain.
 */
internal fun interface ApiClientProvider {
    fun createApiClient(main: AuthMain, baseUrl: String, statCollectorManager: StatManager): ApiClient
}
