package ui.core.composables

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

/**
 * The icon form of [Button] under the name the screens use: a round button showing [icon] tinted in
 * the colours' content colour.
 */
@Composable
fun IconButton(
    icon: Painter,
    colors: ButtonColors,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    contentPadding: PaddingValues = PaddingValues(2.dp),
    enabled: Boolean = true,
    onClick: () -> Unit,
) = Button(
    painter = icon,
    colors = colors,
    modifier = modifier,
    contentDescription = contentDescription,
    contentPadding = contentPadding,
    enabled = enabled,
    onClick = onClick,
)

/**
 * The colours of an [IconButton]: the icon's tint, the filled circle behind it and, when given, a
 * border drawn over the circle's edge.
 */
fun IconButtonColors(
    contentColor: Color,
    containerColor: Color = Color.Unspecified,
    borderColor: Color? = null,
) = ButtonColors(
    backgroundColor = containerColor,
    borderColor = borderColor,
    contentColor = contentColor,
)
