/*
 * A single entry, whose value string equals the constant's own name.
 */
package api.responses

/**
 * The patient preferences the app reads and writes; value is the preference's name on the server.
 */
enum class NetworkReceiver(val value: String) {
    BiometricLogin("BiometricLogin"),
}
