/*
 * Clears the sheet state when the owning DisposableEffect leaves or rekeys.
 */
package ui.core.composables

import androidx.compose.runtime.DisposableEffectResult

internal class SheetDisposable(private val sheet: BottomSheetState) : DisposableEffectResult {
    override fun dispose() {
        sheet.clear()
    }
}
