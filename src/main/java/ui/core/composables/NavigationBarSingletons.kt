/*
 * Holds shared composable lambdas for NavigationBar: empty or single-action content for its
 * actions slot, plus a preview that renders one bar for each mix of back button, description,
 * actions and ScrollMode. Each lambda is an object property, so it is created once when the object
 * is first used, and every caller shares that same instance.
 */
package ui.core.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal object NavigationBarSingletons {
    // Default for the bar's actions slot: shows nothing.
    val defaultActions: @Composable RowScope.() -> Unit = {}

    /**
     * One NavigationBarAction whose click does nothing, paired with a back button in the preview.
     */
    val backWithActionContent: @Composable RowScope.() -> Unit = {
        NavigationBarAction(onClick = {})
    }

    /**
     * The same single no-op action, used on a bar without a back button.
     */
    val actionOnlyContent: @Composable RowScope.() -> Unit = {
        NavigationBarAction(onClick = {})
    }

    /**
     * Empty slots for the Overlay and Scroll samples, kept as separate values even though they
     * show nothing.
     */
    val overlayActions: @Composable RowScope.() -> Unit = {}

    val scrollActions: @Composable RowScope.() -> Unit = {}

    val scrollWithDescriptionActions: @Composable RowScope.() -> Unit = {}

    // Sample bars in every style, stacked in a column.
    val previewContent: @Composable () -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Bar with only a title: no back button, description or actions.
            NavigationBar(title = "Title")
            NavigationBar(title = "Title", description = "Description", onBackClick = {})
            NavigationBar(title = "Title", onBackClick = {}, actions = backWithActionContent)
            NavigationBar(title = "Title", actions = actionOnlyContent)
            // The Overlay and Scroll samples all pass a back handler and empty actions, so the
            // scroll mode is what differs between them.
            NavigationBar(
                scrollMode = ScrollMode.Overlay,
                title = "Title",
                onBackClick = {},
                actions = overlayActions
            )
            NavigationBar(
                scrollMode = ScrollMode.Scroll,
                title = "Title",
                onBackClick = {},
                actions = scrollActions
            )
            // Scroll mode with a description line under the title.
            NavigationBar(
                scrollMode = ScrollMode.Scroll,
                title = "Title",
                description = "Description",
                onBackClick = {},
                actions = scrollWithDescriptionActions
            )
        }
    }
}
