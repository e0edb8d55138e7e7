/*
 * Being a data class, equality compares all three fields, while identifier is the product's value
 * alone.
 */
package app.sdk

/**
 * One SDK of the client (product, platform, version). Its string form product/platform/version
 * is what the connection query carries.
 */
data class MainSdkInfo(
    val product: ProductType,
    val platform: PlatformType,
    val version: String,
) {
    /**
     * A version is accepted when it is dotted numbers, like 4.26.0.
     */
    val isSupported: Boolean
        get() = VERSION.matches(version)

    val identifier: String
        get() = product.value

    override fun toString(): String = "${product.value}/${platform.value}/$version"

    private companion object {
        /**
         * matches tests the whole string, so 4 and 4.26.0 pass while 4.26.0-beta and v4.26 fail.
         */
        val VERSION = Regex("\\d+(\\.\\d+)*")
    }
}
