/*
 * Two display modes, each paired with a lowercase string value.
 */
package app.message

enum class DisplayMode(val value: String) {
    DEFAULT("default"),
    SUPPRESS("suppress");

    companion object
}
