/*
 * Renders the avatar-picking screen and turns each user choice into an AvatarUserAction passed to
 * the view model's onUserAction. Screen supplies the current uiState to AvatarContent and is given
 * navigationFor as a function reference. The only local state is sheetVisible: the picker icon
 * sets it, the sheet's dismiss clears it, and a picked image is sent as UploadAvatar. A null or
 * non-null avatarUrl decides which done button appears, and both send Done. navigationFor asks for
 * a cleared stack when the route is a SettingsSection.
 */
package avatar

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.renletro.dreemhealth.R
import app.common.Uri2
import app.navigation.Route
import app.navigation.RouteOptions
import app.navigation.RouteOptions.NavAction
import app.theme.AppTheme
import app.ui.screen.Screen
import home.SettingsSection
import org.koin.androidx.compose.koinViewModel
import ui.core.composables.Avatar as AvatarImage
import ui.core.composables.IconButton
import ui.core.composables.IconButtonColors
import ui.core.composables.ImagePickerBottomSheet
import ui.core.composables.NavigationBar
import ui.core.composables.PrimaryButton
import ui.core.composables.SecondaryButton

/**
 * Avatar selection screen.
 */
@Composable
fun AvatarScreen(viewModel: AvatarViewModel = koinViewModel()) {
  // The content lambda gets uiState from Screen and sends actions straight to the view model.
  Screen(viewModel = viewModel, navigationFor = ::navigationFor) { uiState ->
    AvatarContent(uiState = uiState, onUserAction = viewModel::onUserAction)
  }
}

/**
 * Content implementation for the Avatar screen.
 */
@Preview
@Composable
private fun AvatarContent(
  uiState: AvatarState = AvatarState(),
  onUserAction: (AvatarUserAction) -> Unit = ::ignoreAction
) {
  // remember keeps this flag across recompositions of this composable, and the bottom sheet is
  // composed only while it is true.
  val sheetVisible = remember { mutableStateOf(false) }

  Column(
    modifier = Modifier.fillMaxSize(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    /* Top bar with back navigation */
    NavigationBar(onBackClick = { onBackClick(onUserAction) })

    /* Title and subtitle */
    Column(
      modifier = Modifier
        .padding(horizontal = AppTheme.dimensions.screenPadding),
      verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
      Text(
        text = stringResource(R.string.avatar_title),
        style = AppTheme.textStyles.title,
        color = AppTheme.themeColors.text
      )
      Text(
        text = stringResource(R.string.avatar_subtitle),
        style = AppTheme.textStyles.body,
        color = AppTheme.themeColors.textSecondary
      )
    }

    // weight(1f) gives this Box all the Column height left below the title block, so the button
    // aligned to BottomCenter sits at the bottom of the screen.
    Box(modifier = Modifier.weight(1f)) {
      Box(
        modifier = Modifier.align(Alignment.Center),
        contentAlignment = Alignment.Center
      ) {
        // The background is decorative, so contentDescription is null. FillWidth scales it to the
        // full width, and its height follows the image's aspect ratio.
        Image(
          painter = painterResource(R.drawable.avatar_background),
          contentDescription = null,
          modifier = Modifier.fillMaxWidth(),
          contentScale = ContentScale.FillWidth
        )

        /* 156dp avatar preview with the image picker button on its corner */
        Box(modifier = Modifier.align(Alignment.TopCenter).size(156.dp)) {
          AvatarImage(
            uri = uiState.avatarUrl,
            modifier = Modifier.fillMaxSize()
          )

          /* Tap to open picker */
          IconButton(
            icon = painterResource(R.drawable.avatar_pick_image),
            colors = IconButtonColors(
              AppTheme.themeColors.accent,
              AppTheme.themeColors.background,
              AppTheme.themeColors.textSecondary
            ),
            modifier = Modifier.align(Alignment.BottomEnd).size(40.dp),
            onClick = { showSheet(sheetVisible) }
          )
        }
      }

      // Both done buttons share this modifier, so whichever one is shown lands in the same
      // bottom-centred, padded spot.
      val buttonModifier = Modifier
        .align(Alignment.BottomCenter)
        .padding(horizontal = AppTheme.dimensions.screenPadding)
        .padding(bottom = AppTheme.dimensions.screenPadding)

      /* Done button once an avatar is set, otherwise the secondary done action */
      if (uiState.avatarUrl != null) {
        // A non-null avatarUrl selects this button. Both branches emit Done and differ only in
        // label and style.
        PrimaryButton(
          text = stringResource(R.string.avatar_done),
          onClick = { onDoneButtonClick(onUserAction) },
          modifier = buttonModifier
        )
      } else {
        SecondaryButton(
          text = stringResource(R.string.avatar_done_text),
          onClick = { onDoneTextClick(onUserAction) },
          modifier = buttonModifier
        )
      }
    }
  }

  /* Image Picker Bottom Sheet */
  if (sheetVisible.value) {
    // onImage only emits the upload action and leaves sheetVisible unchanged. Only onDismiss sets
    // it back to false.
    ImagePickerBottomSheet(
      onDismiss = { hideSheet(sheetVisible) },
      onImage = { emitUploadAvatar(onUserAction, it) }
    )
  }
}

private fun showSheet(sheetVisible: MutableState<Boolean>) {
  sheetVisible.value = true
}

private fun hideSheet(sheetVisible: MutableState<Boolean>) {
  sheetVisible.value = false
}

/**
 * The picked Uri2 becomes the url of UploadAvatar.
 */
private fun emitUploadAvatar(onUserAction: (AvatarUserAction) -> Unit, it: Uri2) {
  onUserAction(AvatarUserAction.UploadAvatar(url = it))
}

private fun onDoneTextClick(onUserAction: (AvatarUserAction) -> Unit) {
  onUserAction(AvatarUserAction.Done)
}

private fun onDoneButtonClick(onUserAction: (AvatarUserAction) -> Unit) {
  onUserAction(AvatarUserAction.Done)
}

private fun onBackClick(onUserAction: (AvatarUserAction) -> Unit) {
  onUserAction(AvatarUserAction.Back)
}

/**
 * This is the preview default, so AvatarContent can render without a view model.
 */
private fun ignoreAction(it: AvatarUserAction) {
  // no-op
}

/**
 * A SettingsSection route gets NavAction.ClearStack, and any other route gets a default
 * RouteOptions().
 */
private fun navigationFor(route: Route): RouteOptions =
  when (route) {
    is SettingsSection -> RouteOptions(action = NavAction.ClearStack)
    else -> RouteOptions()
  }
