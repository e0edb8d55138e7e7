package ext

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import strings.StringRes

@Composable
fun stringResource(stringRes: StringRes): String {
    val args = stringRes.args

    if (args.isEmpty()) {
        return stringResource(stringRes.resource.id)
    }

    val resId = stringRes.resource.id
    val typedArgs = args
        .map { if (it is StringRes) stringResource(it) else it }
        .toTypedArray()

    return stringResource(resId, *typedArgs)
}
