/*
 * Formatting helpers for kotlinx-datetime values, each converting to the java.time equivalent
 * before formatting. Times use the locale's short style, while dates use patterns read from string
 * resources so each locale can supply its own. The date variants are @Composable because
 * stringResource reads the current composition's resources.
 */
package ext

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.renletro.dreemhealth.R
import kotlinx.datetime.toJavaLocalDate as a
import kotlinx.datetime.toJavaLocalTime as c
import kotlinx.datetime.LocalDate as m_2
import kotlinx.datetime.LocalTime as r_2
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

fun r_2.formatShortTime(): String {
    val localizedTime = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)

    // Uppercasing turns a result such as "9:05 am" into "9:05 AM".
    return this.c().format(localizedTime).uppercase()
}

@Composable
fun m_2.formatFullStyle(): String {
    val pattern = stringResource(R.string.date_pattern_full)
    val formatter = DateTimeFormatter.ofPattern(pattern)

    return a().format(formatter)
}

@Composable
fun m_2.formatLongStyle(): String {
    val pattern = stringResource(R.string.date_pattern_long)
    val formatter = DateTimeFormatter.ofPattern(pattern)

    return a().format(formatter)
}

@Composable
fun m_2.formatMediumStyle(): String {
    val pattern = stringResource(R.string.date_pattern_medium)
    val formatter = DateTimeFormatter.ofPattern(pattern)

    return a().format(formatter)
}
