/*
 * Shows a screen whose top half plays a bundled video with a close button over it, and whose lower
 * part shows the helperTips composable, two centred lines of text and a large done button.
 * DocumentsScreen binds the view model's state and onUserAction to the stateless DocumentsContent,
 * which reports only DocumentsUserAction.Close, from either button.
 */
package documents2

import android.content.ContentResolver
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.renletro.dreemhealth.R
import app.theme.AppTheme
import app.ui.screen.Screen
import org.koin.androidx.compose.koinViewModel
import com.renletro.dreemhealth.R as StringsR
import com.renletro.dreemhealth.ui.common.AppLogo as helperTips
import ui.core.composables.ButtonColors
import ui.core.composables.ButtonSize
import ui.core.composables.IconButton
import ui.core.composables.PrimaryButton
import ui.core.composables.VerticalSpacer
import ui.core.composables.VideoPlayer

/**
 * The view model comes from Koin unless one is passed in; Screen hands each state to the content.
 */
@Composable
fun DocumentsScreen(viewModel: DocumentsViewModel = koinViewModel()) {
    Screen(viewModel) { state ->
        DocumentsContent(state, viewModel::onUserAction)
    }
}

/**
 * Defaults on both parameters let it render without a view model, as in a preview.
 */
@Composable
private fun DocumentsContent(
    state: DataStore = DataStore(),
    onAction: (DocumentsUserAction) -> Unit = {}, /* actions that may be performed by the user */
) {
    Column(
        modifier = Modifier.background(AppTheme.themeColors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // fillMaxHeight(0.5f) gives this area half of the column's height; the close button is
        // aligned to its bottom centre, on top of the video.
        Box(
            modifier = Modifier
                .background(Color(0xFF34275B))
                .fillMaxWidth()
                .fillMaxHeight(0.5f),
            contentAlignment = Alignment.Center
        ) {
            // The video player is not shown in inspection mode
            if (!LocalInspectionMode.current) {
                // The URI has scheme android.resource, the app's package name as authority and the
                // raw video's numeric resource id as its path.
                VideoPlayer(
                    uri = Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                        .authority(LocalContext.current.packageName)
                        .appendPath(R.raw.tutorial_video.toString())
                        .build(),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Sends the same Close action as the done button.
            IconButton(
                icon = painterResource(R.drawable.tutorial_icon),
                colors = ButtonColors(
                    backgroundColor = AppTheme.themeColors.primary,
                    contentColor = AppTheme.themeColors.onPrimary,
                    borderColor = AppTheme.themeColors.outline
                ),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(20.dp)
                    .height(40.dp),
                contentPadding = PaddingValues(10.dp),
                onClick = { onAction(DocumentsUserAction.Close) },
            )

        }

        VerticalSpacer(48.dp)
        helperTips()
        VerticalSpacer(20.dp)
        Text(
            text = stringResource(id = StringsR.string.documents_first_line),
            modifier = Modifier.padding(horizontal = AppTheme.dimensions.horizontalPadding),
            color = AppTheme.themeColors.textPrimary,
            style = AppTheme.textStyles.title,
            textAlign = TextAlign.Center
        )
        VerticalSpacer(8.dp)
        Text(
            text = stringResource(id = StringsR.string.documents_second_line),
            modifier = Modifier.padding(horizontal = AppTheme.dimensions.horizontalPadding),
            color = AppTheme.themeColors.textSecondary,
            style = AppTheme.textStyles.body,
            textAlign = TextAlign.Center
        )
        // The weighted spacer takes all leftover height, pushing the done button to the bottom
        // edge.
        Spacer(Modifier.weight(1f))
        // Bottom padding reuses the horizontal padding dimension, so the gap below matches the gap
        // at the sides.
        PrimaryButton(
            text = stringResource(id = StringsR.string.documents_done),
            modifier = Modifier
                .padding(horizontal = AppTheme.dimensions.horizontalPadding)
                .padding(bottom = AppTheme.dimensions.horizontalPadding),
            size = ButtonSize.Large
        ) { onAction(DocumentsUserAction.Close) }
    }
}
