/*
 * A clickable overload whose indication defaults to none. When no interaction source is passed, it
 * creates one inside composed and remembers it, so the same source persists across recompositions
 * of the element.
 */
package ext

import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

fun Modifier.clickable(
    interactionSource: MutableInteractionSource? = null,
    indication: Indication? = null,
    enabled: Boolean = true,
    onClick: () -> Unit,
) =
    composed {
        val resolvedInteractionSource = remember {
            interactionSource ?: MutableInteractionSource()
        }

        clickable(
            resolvedInteractionSource,
            indication,
            enabled,
            onClick = onClick
        )
    }
