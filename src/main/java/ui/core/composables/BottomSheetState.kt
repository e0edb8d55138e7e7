/*
 * Keeps at most one bottom sheet request in Compose state; show replaces it, clear empties it, and
 * anything reading sheet recomposes after either.
 */
package ui.core.composables

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material.ModalBottomSheetValue as SheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

@OptIn(ExperimentalMaterial3Api::class)
internal class BottomSheetState {
	val sheet: MutableState<Sheet?> = mutableStateOf(null)

	data class Sheet(
		val content: @Composable ColumnScope.() -> Unit,
		val onDismiss: () -> Unit
	)

	@OptIn(ExperimentalMaterial3Api::class)
	fun onStateChanged(value: SheetValue) {
		when (value) {
			// Only Hidden triggers onDismiss, and the sheet value is left set here, so clear is
			// still needed to empty it.
			SheetValue.Hidden -> sheet.value?.onDismiss?.invoke()
			else -> {}
		}
	}

	fun show(sheet: Sheet) {
		this.sheet.value = sheet
	}

	fun clear() {
		sheet.value = null
	}
}
