/*
 * GCM is the only case; PushProviderMapper gives it the name gcm.
 */
package app.result

/**
 * The push service a device token belongs to.
 */
enum class PushProvider {
    GCM
}
