package permissions

import androidx.compose.runtime.Composable
import ui.core.credentials.CredentialRequester
import ui.core.credentials.rememberCredentialRequester

/**
 * The system password manager, as the login screen reads and saves the password.
 */
@Composable
fun rememberCredentialsStore(): CredentialRequester = rememberCredentialRequester()
