/*
 * Builds a query string describing the SDKs and the device platform, joining name=value pairs with
 * &. Callers fill the public extension and extra-parameter maps before calling toQueryString.
 */
package app.sdk.params

import app.auth2.AuthRegistry
import app.sdk.MainSdkInfo
import app.sdk.PlatformType
import app.sdk.ProductType

internal class SdkQueryBuilder(val mainSdkInfo: MainSdkInfo) {

    private val authSdkInfo =
        MainSdkInfo(
            product = ProductType.AUTH,
            platform = PlatformType.ANDROID,
            version = AuthRegistry.getVersion()
        )

    val extensions: MutableMap<PlatformType, MainSdkInfo> = mutableMapOf()

    private val platform = "android"

    val extraParams: MutableMap<String, String> = mutableMapOf()

    fun toQueryString(): String = buildList<Pair<String, String>> {
        add("main_sdk_info" to mainSdkInfo.toString())
        add("device_os_platform" to platform)
        add("os_version" to AuthRegistry.getOsVersion())
        // Extension infos are comma-joined into one value, and the key is left out entirely when
        // the map is empty.
        if (extensions.isNotEmpty()) add("extension_sdk_info" to extensions.values.joinToString(","))
        add("auth_sdk_info" to authSdkInfo.toString())
        addAll(extraParams.toList())
    }.joinToString("&") { it.first + "=" + it.second }
}
