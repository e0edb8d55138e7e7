package home

import androidx.compose.runtime.Composable
import app.chat.action.MessagesScreen

/**
 * The second home tab: the conversation with the care team.
 */
@Composable
fun ProgressScreen() = MessagesScreen()
