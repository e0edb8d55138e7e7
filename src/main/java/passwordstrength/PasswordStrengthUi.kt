/*
 * Renders a password strength indicator: a label above a vertical stack of three 8dp dots.
 * toProperties maps the strength to a label string and a status colour, and gives the "none" label
 * and no colour when the strength is null. Dots take that colour step by step as the strength
 * passes each level. Any dot without a colour falls back to the theme's low colour in Dot.
 */
package passwordstrength

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.renletro.dreemhealth.R
import app.theme.AppTheme
import app.validation.PasswordStrength

@Composable
private fun Dot(color: Color?) {
    // A null colour marks an unfilled dot.
    val dotColor = color ?: AppTheme.themeColors.low
    Box(
        modifier = Modifier
            .background(dotColor, CircleShape)
            .size(8.dp)
    )
}

@Composable
fun PasswordStrength(strength: PasswordStrength?, modifier: Modifier = Modifier) {
    val properties = toProperties(strength)
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // With no matched strength the colour is null, so the label falls back to the theme's
        // plain text colour.
        Text(
            text = stringResource(properties.first),
            color = properties.second ?: AppTheme.themeColors.text,
            style = AppTheme.textStyles.label
        )
        Spacer(Modifier.height(9.dp))

        // The first dot fills for any non-null strength. The second fills only when the strength
        // compares at least Average, and the third only at Strong or above, so the filled dots
        // grow from the top.
        Dot(if (strength != null) properties.second else null)
        Spacer(Modifier.height(7.dp))

        Dot(if (strength != null && strength >= PasswordStrength.Average) properties.second else null)
        Spacer(Modifier.height(7.dp))

        Dot(if (strength != null && strength >= PasswordStrength.Strong) properties.second else null)
    }
}

/**
 * The else branch covers null and any unlisted value. It returns the "none" string with a null
 * colour, which leaves every dot unfilled.
 */
@Composable
private fun toProperties(strength: PasswordStrength?): Pair<Int, Color?> = when (strength) {
    PasswordStrength.Weak -> R.string.password_strength_weak to AppTheme.statusColors.error
    PasswordStrength.Average -> R.string.password_strength_average to AppTheme.statusColors.average
    PasswordStrength.Strong -> R.string.password_strength_strong to AppTheme.statusColors.strong
    else -> R.string.password_strength_none to null
}
