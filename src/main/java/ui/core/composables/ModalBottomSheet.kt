/*
 * Lets composables under a ModalBottomSheetHost raise one bottom sheet. ModalBottomSheet puts its
 * content into a shared BottomSheetState while it is composed. The host reads that state, animates
 * the Material sheet open or closed, and renders the stored content.
 */
package ui.core.composables

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp
import app.theme.AppTheme

/**
 * With no provider, every reader gets one lazily built default instance, so the sheet and the host
 * share it.
 */
private val LocalSheetState = staticCompositionLocalOf { BottomSheetState() }

/**
 * Hands [content] to the enclosing [ModalBottomSheetHost] while in composition; a back press clears it.
 */
@Composable
fun ModalBottomSheet(
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    val state = LocalSheetState.current

    // A back press clears the shared state and does not call onDismiss.
    BackHandler(onBack = { state.clear() })

    // Keyed on the content lambda. When a new lambda arrives, the old effect is disposed first,
    // which clears the old sheet, and then the new one is shown.
    DisposableEffect(content) {
        state.show(BottomSheetState.Sheet(content, onDismiss))

        SheetDisposable(state)
    }
}

/**
 * Wraps [content] in a modal bottom sheet layout that shows the sheet set through [ModalBottomSheet].
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ModalBottomSheetHost(
    content: @Composable () -> Unit,
) {
    val state = LocalSheetState.current
    val sheet = state.sheet.value

    // Every proposed sheet value is passed to the shared state and always accepted.
    val sheetState = rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Hidden,
            confirmValueChange = {
                state.onStateChanged(it)
                true
            },
    )

    // Restarts whenever the sheet object changes, which cancels any show or hide animation still
    // running.
    LaunchedEffect(sheet) {
        if (sheet != null) {
            sheetState.show()
        } else {
            sheetState.hide()
        }
    }

    val shape = RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp)
    val scrimColor = AppTheme.colors.neutral0.copy(alpha = .86f)
    val background = AppTheme.colors.background

    ModalBottomSheetLayout(
        sheetState = sheetState,
        sheetContent = { sheet?.content?.invoke(this) },
        scrimColor = scrimColor,
        sheetShape = shape,
        sheetBackgroundColor = background,
        content = content
    )
}
