/*
 * Chooses the drawable for a confirm error by building its resource name at runtime, falling back
 * to a default image.
 */
package ext

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import com.renletro.dreemhealth.R
import errors.ConfirmError
import java.util.Locale

@Composable
fun painterError(error: ConfirmError): Painter {
    val context = LocalContext.current
    val packageName = context.packageName
    val resources = context.resources
    val valuePattern = "error_${error.groupId.lowercase()}_%03d"
    // For groupId "NET" and code 7 the name is error_net_007; getIdentifier returns 0 when no such
    // drawable exists.
    val resourceId = resources.getIdentifier(valuePattern.format(Locale.ROOT, error.code), "drawable", packageName)

    return painterResource(if (resourceId != 0) resourceId else R.drawable.error_default)
}
