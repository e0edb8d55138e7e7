package documents2

import androidx.compose.runtime.Composable

/**
 * The tutorial graph's entry for the documents tutorial.
 */
@Composable
fun documentsScreen() = DocumentsScreen()
