/*
 * Each section's path is home/ plus its value, e.g. home/contact-details; only AttachmentPreview
 * passes arguments, a single messageId entry. SettingsRoute is nested in Route but is still a
 * SettingsSection, with path home/settings.
 */
package home

import app.navigation.NavRoute

/**
 * The destinations of the home graph that open from the settings overview, the profile and the
 * chat. Each path sits under the home graph's route; [value] names the destination (also the
 * screen name that analytics reports).
 */
sealed class SettingsSection(
    val value: String,
    override val arguments: Map<String, Any?> = emptyMap(),
) : NavRoute {
    override val path: String get() = HomeRoute.route + "/" + value

    data object ProfileSection : SettingsSection("profile")

    data object ContactSection : SettingsSection("contact-details")

    data object LoginSecuritySection : SettingsSection("login-and-security")

    data object DeleteAccountSection : SettingsSection("delete-account")

    data object Documents : SettingsSection("documents")

    /**
     * The preview of a file or image sent in the chat; the default id is the registration form.
     */
    class AttachmentPreview(messageId: Long = 0L) :
        SettingsSection("attachment-preview", mapOf("messageId" to messageId))

    object Route {
        data object SettingsRoute : SettingsSection("settings")
    }
}
