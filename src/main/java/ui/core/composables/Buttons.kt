/*
 * Draws pill-shaped buttons clipped to CircleShape: a text button and an image button that read a
 * ButtonColors and paint either a filled background or an outline. PrimaryButton and
 * SecondaryButton turn a ButtonStyle into theme colors and pass everything to the text Button.
 * PrimaryButtonWithLoader wraps PrimaryButton and lays a spinner over it. The text button shows a
 * press by recoloring its text, while the image button uses a ripple.
 */
package ui.core.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ripple
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import app.theme.AppTheme

@Composable
fun Button(
    text: String,
    modifier: Modifier = Modifier,
    colors: ButtonColors,
    size: ButtonSize = ButtonSize.Large,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // remember keeps one source across recompositions, and the clickable below feeds its presses
    // into it, which is what makes pressed true.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // When size.fillMaxWidth is false the row wraps its content instead of spanning the parent.
    val widthModifier = if (size.fillMaxWidth) Modifier.fillMaxWidth() else Modifier
    // A border color replaces the filled background
    val backgroundModifier = colors.borderColor?.let {
        // The outline width comes from the size, so the weight of the border changes with
        // ButtonSize.
        Modifier.border(size.borderWidth, it, CircleShape)
    } ?: Modifier.background(colors.backgroundColor, CircleShape)
    // Alpha comes before the background in the chain, so a disabled button fades its fill or
    // border together with its text to 0.4.
    Row(
        modifier = modifier
            .then(widthModifier)
            .height(size.height)
            .alpha(if (enabled) 1.0f else 0.4f)
            .then(backgroundModifier)
            .padding(horizontal = size.horizontalPadding, vertical = 0.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This when has no else branch, so adding a ButtonSize value forces a new branch here.
        // Large and Medium share one style, and Small and Tiny share the other.
        val textStyle = when (size) {
            ButtonSize.Large -> AppTheme.typography.buttonLarge
            ButtonSize.Medium -> AppTheme.typography.buttonLarge
            ButtonSize.Small -> AppTheme.typography.buttonSmall
            ButtonSize.Tiny -> AppTheme.typography.buttonSmall
        }
        Text(
            text,
            color = if (pressed) {
                colors.pressedColor
            } else {
                colors.contentColor
            },
            maxLines = 1,
            style = textStyle
        )
    }
}

@Composable
fun Button(
    painter: Painter,
    colors: ButtonColors,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    contentPadding: PaddingValues = PaddingValues(2.dp),
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    // The caller's modifier is extended here, so anything it already holds sits outside the
    // background, border and click area.
    val backgroundModifier = modifier.background(colors.backgroundColor, CircleShape)
    Box(
        modifier = (if (colors.borderColor != null) {
            // Unlike the text button, the border here is drawn over the background rather than
            // replacing it, and its width is fixed at 2.dp.
            backgroundModifier.border(2.dp, colors.borderColor!!, CircleShape)
        } else {
            backgroundModifier
        })
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(),
                enabled = enabled,
                onClick = onClick
            )
    ) {
        // The tint replaces the painter's own colors with contentColor, and pressedColor is never
        // used here.
        Image(
            painter = painter,
            contentDescription = contentDescription,
            modifier = Modifier
                .padding(contentPadding)
                .align(Alignment.Center),
            colorFilter = ColorFilter.tint(colors.contentColor)
        )
    }
}

@Composable
fun PrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    style: ButtonStyle = ButtonStyle.Plain,
    size: ButtonSize = ButtonSize.Large,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // For Outlined, only the border and text take primary, since Button skips the background
    // whenever borderColor is set.
    val colors = when (style) {
        ButtonStyle.Plain -> ButtonColors(
            backgroundColor = AppTheme.themeColors.primary,
            contentColor = AppTheme.themeColors.onPrimary,
        )

        ButtonStyle.Outlined -> ButtonColors(
            borderColor = AppTheme.themeColors.primary,
            contentColor = AppTheme.themeColors.primary,
        )
    }
    Button(
        text = text,
        modifier = modifier,
        colors = colors,
        size = size,
        enabled = enabled,
        onClick = onClick,
    )
}

@Composable
fun PrimaryButtonWithLoader(
    modifier: Modifier = Modifier,
    text: String,
    isLoading: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // The inner button is fully transparent while loading, so this wrapper paints the primary fill
    // that stays visible behind the spinner. The inner button always uses PrimaryButton's default
    // style and size.
    Box(
        modifier = if (isLoading) {
            modifier.background(AppTheme.themeColors.primary, CircleShape)
        } else {
            modifier
        },
        contentAlignment = Alignment.Center
    ) {
        // The button stays in place while loading so the layout keeps its size
        PrimaryButton(
            text = text,
            modifier = Modifier.alpha(if (isLoading) 0.0f else 1.0f),
            enabled = enabled && !isLoading,
            onClick = onClick
        )
        // The spinner has a fixed 28.dp size and is centered by the Box, whatever the button's
        // height.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp)
            )
        }
    }
}

@Composable
fun SecondaryButton(
    text: String,
    modifier: Modifier = Modifier,
    style: ButtonStyle = ButtonStyle.Plain,
    size: ButtonSize = ButtonSize.Large,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // Plain sets no border, so Button fills with ButtonColors' default backgroundColor and draws
    // the text in primary.
    val colors = when (style) {
        ButtonStyle.Plain -> ButtonColors(
            contentColor = AppTheme.themeColors.primary,
        )

        ButtonStyle.Outlined -> ButtonColors(
            borderColor = AppTheme.themeColors.secondaryVariant,
            contentColor = AppTheme.themeColors.secondary,
        )
    }
    // Both styles end in the same text Button, so size, enabled and press handling match
    // PrimaryButton.
    Button(
        text = text,
        modifier = modifier,
        colors = colors,
        size = size,
        enabled = enabled,
        onClick = onClick,
    )
}
