/*
 * Shows a dialog recommending an app update, built on the shared Dialog with an icon, title,
 * description and two action buttons. It keeps no state; the caller supplies both callbacks and
 * decides what happens on each choice.
 */
package ui.update

import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.renletro.dreemhealth.R as Res
import ui.core.composables.ButtonSize
import ui.core.composables.ButtonStyle
import ui.core.composables.Dialog
import ui.core.composables.PrimaryButton
import ui.core.composables.SecondaryButton

@Composable
fun RecommendUpdateDialog(
    onClickNow: () -> Unit,
    onClickLater: () -> Unit,
) {
    Dialog(
        image = painterResource(Res.drawable.update_dialog_icon),
        title = stringResource(Res.string.recommend_update_dialog_title),
        text = stringResource(Res.string.recommend_update_dialog_description),
    ) {
        // Both buttons share a 160 dp minimum width and Medium size so they line up regardless of
        // label length; this one invokes onClickNow.
        PrimaryButton(
            text = stringResource(Res.string.update_now),
            modifier = Modifier.widthIn(min = 160.dp),
            size = ButtonSize.Medium,
            onClick = onClickNow,
        )
        // The outlined secondary style marks postponing as the lesser choice; tapping it invokes
        // onClickLater.
        SecondaryButton(
            text = stringResource(Res.string.recommend_update_dialog_later),
            modifier = Modifier.widthIn(min = 160.dp),
            style = ButtonStyle.Outlined,
            size = ButtonSize.Medium,
            onClick = onClickLater,
        )
    }
}
