/*
 * Draws the profile editing screen from a ProfileViewState and turns typing, taps and picks into
 * ProfileUserAction values sent to the view model's onUserAction. ProfileScreen binds the view
 * model through Screen, ProfileContent lays out the form, and GenderTextField wraps a dropdown for
 * the gender choice. Data flows one way: every field shows what the state holds, so typed text or
 * a picked value appears only after the view model emits an updated state. Only UI-local flags
 * live in remembered state here: whether the image picker or the gender menu is open, and the
 * scroll offset.
 */
package app.contactdetails

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import org.koin.androidx.compose.koinViewModel
import com.renletro.dreemhealth.R
import com.renletro.dreemhealth.R as DesignR
import app.ui.screen.Screen
import ui.core.composables.TextField as AppTextField
import ui.core.composables.Avatar
import ui.core.composables.ButtonSize
import ui.core.composables.DateTextField as DatePickerField
import ui.core.composables.ImagePickerBottomSheet as ImagePickerDialog
import ui.core.composables.PrimaryButtonWithLoader as PrimaryButton
import ui.core.composables.SecondaryButton
import ui.core.composables.NavigationBar as TopBar
import ui.core.composables.ScrollMode as TopBarStyle
import ui.core.composables.VerticalSpacer as VerticalSpace
import ui.core.composables.default as create
import app.model.Gender
import ext.clickable as clickableItem
import app.theme.AppTheme

/**
 * The view model defaults to one resolved by Koin, and Screen supplies the ProfileViewState that
 * ProfileContent renders, with onUserAction as the handler for its actions.
 */
@Composable
fun ProfileScreen(
    viewModel: PatientProfileViewModel = koinViewModel(),
) {
    Screen(viewModel) { state: ProfileViewState -> ProfileContent(state, onEvent = viewModel::onUserAction) }
}

/**
 * The default arguments let it be called with an empty state and a no-op handler.
 */
@Composable
private fun ProfileContent(
    state: ProfileViewState = ProfileViewState(),
    onEvent: (ProfileUserAction) -> Unit = {},
) {
    // Shared by the scrolling column and the top bar; any offset above zero, for example after
    // scrolling by 1 pixel, switches the bar to its Scroll style.
    val scrollState = rememberScrollState()
    val focusManager = LocalFocusManager.current
    // Kept out of ProfileViewState: the Change photo button sets it and the dialog's dismiss
    // callback clears it.
    var showImagePicker by remember { mutableStateOf(false) }

    Column {
        TopBar(
            scrollMode = if (scrollState.value > 0) TopBarStyle.Scroll else TopBarStyle.Default,
            title = stringResource(id = R.string.profile),
            onBackClick = { onEvent(ProfileUserAction.Back) },
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(AppTheme.dimensions.screenPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Avatar(state.avatarUrl, Modifier.size(116.dp))
            VerticalSpace(12.dp)
            SecondaryButton(
                text = stringResource(id = R.string.change_photo),
                size = ButtonSize.Tiny,
                onClick = { showImagePicker = true },
            )

            VerticalSpace(32.dp)
            // The Next action moves focus down to the last name field; edits are only reported, so
            // the shown text changes once the view model returns a new state.
            AppTextField(
                hint = stringResource(id = R.string.first_name),
                placeholder = stringResource(id = R.string.first_name_hint),
                value = state.firstName,
                onValueChange = { onEvent(ProfileUserAction.FirstNameChanged(it)) },
                keyboardOptions = KeyboardOptions.create(KeyboardType.Text, ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
            )
            // As the last text field it uses Done, which clears focus from the form instead of
            // moving on.
            AppTextField(
                hint = stringResource(id = R.string.last_name),
                placeholder = stringResource(id = R.string.last_name_hint),
                value = state.lastName,
                onValueChange = { onEvent(ProfileUserAction.LastNameChanged(it)) },
                keyboardOptions = KeyboardOptions.create(KeyboardType.Text, ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            )
            // The trailing lambda forwards the picked date to the view model as BirthdaySelected.
            DatePickerField(
                stringResource(id = R.string.birth_date),
                stringResource(id = R.string.birth_date_hint),
                state.birthDate,
            ) { onEvent(ProfileUserAction.BirthdaySelected(it)) }

            VerticalSpace(20.dp)
            GenderTextField(state.selectedGender) { onEvent(ProfileUserAction.GenderSelected(it)) }

            VerticalSpace(12.dp)
            // The whole 52dp row is the tap target and shows a ripple; a tap dispatches
            // ProfileUserAction.Settings.
            Row(
                modifier = Modifier
                    .height(52.dp)
                    .clickableItem(indication = ripple(), onClick = { onEvent(ProfileUserAction.Settings) }),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(id = DesignR.drawable.ic_logout),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    colorFilter = ColorFilter.tint(AppTheme.accentColors.primary),
                )
                // weight(1f) lets the label take the remaining width, which pushes the chevron to
                // the end of the row.
                Text(
                    text = stringResource(id = R.string.logout),
                    modifier = Modifier.weight(1f),
                    color = AppTheme.accentColors.primary,
                    style = AppTheme.typography.body,
                )
                Image(
                    painter = painterResource(id = DesignR.drawable.ic_chevron_right),
                    contentDescription = null,
                    colorFilter = ColorFilter.tint(AppTheme.colors.textTertiary),
                )
            }

            Spacer(modifier = Modifier.weight(1f))
            VerticalSpace(AppTheme.dimensions.screenPadding)
            // The loader follows state.isSaving and the enabled flag follows state.canSave, so the
            // view model decides both.
            PrimaryButton(
                text = stringResource(id = R.string.save),
                isLoading = state.isSaving,
                enabled = state.canSave,
                onClick = { onEvent(ProfileUserAction.Save) },
            )
        }
    }

    // Dismissal clears the flag, and a picked image is reported as AvatarChanged.
    if (showImagePicker) {
        ImagePickerDialog({ showImagePicker = false }) { onEvent(ProfileUserAction.AvatarChanged(it)) }
    }
}

/**
 * The field never changes the selection itself; it reports a choice through onGenderSelected and
 * relies on the caller to pass the new selectedGender back.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun GenderTextField(
    selectedGender: Gender?,
    onGenderSelected: (Gender) -> Unit,
) {
    // Pairs each Gender with its display label; the label lookup below indexes this array by
    // ordinal, so the entries must stay in the enum's declaration order.
    val genders = arrayOf(
        Gender.Male to stringResource(id = R.string.male),
        Gender.Female to stringResource(id = R.string.female),
        Gender.Other to stringResource(id = R.string.other)
    )

    // Local open or closed flag for the menu, reset to false when this composable leaves
    // composition.
    var expanded by remember { mutableStateOf(false) }

    // The box ignores expand requests; the field below opens the menu itself.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = {},
    ) {
        // Shown while expanded is true; a tap outside calls onDismissRequest, which closes it.
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // Choosing an item reports its Gender and then closes the menu.
            genders.forEach { option ->
                DropdownMenuItem(
                    onClick = {
                        onGenderSelected(option.first)
                        expanded = false
                    },
                ) {
                    Text(
                        text = option.second,
                        color = AppTheme.colors.textPrimary,
                        style = AppTheme.typography.body,
                    )
                }
            }
        }

        // This bordered field is the only thing that opens the menu. Because padding comes after
        // clickable, the padded area is inside the tap target.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, AppTheme.colors.border, RoundedCornerShape(16.dp))
                .clickableItem(onClick = { expanded = true })
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Kotlin's uppercase() uses the invariant locale, so the label is upper-cased the same
            // way whatever the device language.
            Text(
                text = stringResource(id = R.string.gender).uppercase(),
                color = AppTheme.colors.textSecondary,
                style = AppTheme.typography.label,
            )
            // With no selection, the select_gender placeholder is shown in the tertiary colour.
            // Otherwise the label is read from genders by ordinal: for example, ordinal 2 reads
            // the third pair, the Other label.
            Text(
                text = selectedGender?.let { genders[it.ordinal].second } ?: stringResource(id = R.string.select_gender),
                color = if (selectedGender != null) AppTheme.colors.textPrimary else AppTheme.colors.textTertiary,
                style = AppTheme.typography.body,
            )
        }
    }
}
