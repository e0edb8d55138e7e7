package app.core.functions

import androidx.compose.runtime.Composable
import errors.ConfirmError

/**
 * Slot that draws an error dialog for the error; the dialog calls onDismiss when it is closed.
 */
typealias SendCallback = @Composable (error: ConfirmError, onDismiss: () -> Unit) -> Unit
