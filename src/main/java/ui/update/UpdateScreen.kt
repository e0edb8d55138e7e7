/*
 * Renders the update prompt screen: a centred icon, a title and a message, with a single update
 * button, on the category background color. UpdateScreen forces the light theme and paints the
 * system navigation bar in that same background color. It then passes the view model's
 * onUserAction to the stateless content, so tapping the button sends UpdateUserAction.UpdateNow to
 * the view model.
 */
package ui.update

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.theme.AppTheme
import app.theme.Theme
import app.ui.screen.Screen
import com.renletro.dreemhealth.R as Res
import org.koin.androidx.compose.koinViewModel
import ui.core.composables.PrimaryButton
import ui.core.composables.ButtonSize

@Composable
private fun UpdateContent(onUserAction: (UpdateUserAction) -> Unit = {}) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.categoryColors.background),
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(AppTheme.dimensions.screenPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This spacer and the one above the button take equal shares of the spare height. The
            // text block therefore sits between two equal gaps, and the button is pushed to the
            // bottom.
            Spacer(Modifier.weight(1f))
            Image(
                painter = painterResource(Res.drawable.update_icon),
                contentDescription = null
            )
            Spacer(Modifier.height(24.dp))
            Text(
                text = stringResource(Res.string.update_title),
                color = AppTheme.textColors.primary,
                style = AppTheme.textStyles.title,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = stringResource(Res.string.update_message),
                color = AppTheme.textColors.secondary,
                style = AppTheme.textStyles.body,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.weight(1f))
            PrimaryButton(
                text = stringResource(Res.string.update_now),
                onClick = { onUserAction(UpdateUserAction.UpdateNow) },
                size = ButtonSize.Large,
            )
        }
    }
}

@Composable
fun UpdateScreen(
    viewModel: UpdateViewModel = koinViewModel(),
) = Theme(darkTheme = false) {
    val view = LocalView.current
    // Requires the view's context to be the Activity itself; any other context type makes this
    // cast throw.
    val window = (view.context as Activity).window
    // The color is read during composition, where AppTheme is available, and then applied in
    // SideEffect after each successful recomposition.
    val color = AppTheme.categoryColors.background.toArgb()
    SideEffect {
        window.navigationBarColor = color
    }
    // Screen gets the view model, while the content gets only its action callback, which keeps
    // UpdateContent free of view model references.
    Screen(
        viewModel = viewModel,
        content = { UpdateContent(viewModel::onUserAction) }
    )
}
