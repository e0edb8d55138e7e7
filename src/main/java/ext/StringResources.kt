/*
 * Resolves a StringRes to text, first resolving any arguments that are themselves StringRes so
 * nested resources are formatted before substitution.
 */
package ext

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.resources.StringRes

@Composable
fun stringResource(stringRes: StringRes): String {
    val args = stringRes.args

    if (args.isEmpty()) {
        return stringResource(stringRes.resId.value)
    }

    val resId = stringRes.resId.value
    val typedArgs = args
        .map { if (it is StringRes) stringResource(it) else it }
        .toTypedArray()

    return stringResource(resId, *(typedArgs as Array<out Any>))
}
