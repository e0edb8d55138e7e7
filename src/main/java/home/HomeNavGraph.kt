/*
 * Builds the home part of the navigation graph: a nested destination under HomeRoute holding the
 * main screen, the notification prompt and every settings screen, each with the transition it
 * opens with, then the appointment and video-call graphs. HomeRoute.startRoute picks which child
 * opens first.
 */
package home

import androidx.navigation.NavGraphBuilder
import app.appointments.cancel.addNavigationGraph
import app.appointments.confirm.addRoutes
import app.contactdetails.ContactDetailsScreen
import app.contactdetails.DeleteAccountScreen
import app.contactdetails.LoginAndSecurityScreen
import app.contactdetails.ProfileScreen
import app.fullscreen.drawScreen
import documents.DocumentsScreen
import app.navigation.NavTransition
import app.navigation.composable
import app.navigation.navDestination
import app.permissions.GrantNotificationScreen
import app.settings.SettingsScreen
import app.videocall.addVideoCallGraph

/**
 * The signed-in part of the app: the home screen with its tabs, the notification permission
 * request, the settings screens that open from the profile, and the appointment graphs (booking,
 * cancelling, the video call).
 */
fun NavGraphBuilder.registerHomeGraph() {
    navDestination(HomeRoute) {
        composable(HomeRoute.Main) { HomeScreen() }
        composable(HomeRoute.GrantNotification, NavTransition.CoverVertical) { GrantNotificationScreen() }
        composable(SettingsSection.Route.SettingsRoute, NavTransition.CoverHorizontal) { SettingsScreen() }
        composable(SettingsSection.ProfileSection, NavTransition.CoverHorizontal) { ProfileScreen() }
        composable(SettingsSection.ContactSection, NavTransition.CoverHorizontal) { ContactDetailsScreen() }
        composable(SettingsSection.LoginSecuritySection, NavTransition.CoverHorizontal) { LoginAndSecurityScreen() }
        composable(SettingsSection.DeleteAccountSection, NavTransition.CoverHorizontal) { DeleteAccountScreen() }
        composable(SettingsSection.Documents, NavTransition.CoverHorizontal) { DocumentsScreen() }
        // Reads the chat message id from the entry's argument bundle, which must exist;
        // Bundle.getLong gives 0 for an absent key.
        composable(SettingsSection.AttachmentPreview(), NavTransition.CoverHorizontal) { drawScreen(it.arguments!!.getLong("messageId")) }
    }
    // Called on this builder outside the home block, so these graphs sit beside the home graph
    // rather than inside it.
    addRoutes()
    addNavigationGraph()
    addVideoCallGraph()
}
