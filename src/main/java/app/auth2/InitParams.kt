/*
 * Bundles the arguments AuthRegistry.openSession needs: appId keys the registry, provider builds
 * the AuthMain, and the remaining fields seed its AuthContext.
 */
package app.auth2

import android.content.Context
import app.sdk.MainSdkInfo

data class InitParams(
    val context: Context,
    val appId: String,
    val appVersion: String?,
    val useLocalCache: Boolean,
    val useDnsFallback: Boolean,
    val mainSdkInfo: MainSdkInfo,
    val provider: ConnectionFactory
) {
    /**
     * Prints every property in declaration order under a fixed label.
     */
    override fun toString(): String {
        return "SendbirdAuthInitParams(context=" + context + ", appId=" + appId + ", appVersion=" + appVersion +
            ", useLocalCache=" + useLocalCache + ", useDnsFallback=" + useDnsFallback + ", mainSdkInfo=" +
            mainSdkInfo + ", provider=" + provider + ")"
    }
}
