/*
 * Shows a bordered, clickable field with an uppercase hint and either the formatted date or the
 * placeholder, and on click opens a dialog with three wheels for day, month and year.
 * DateTextField keeps in remembered state whether the dialog is open; a click sets it, and
 * confirming passes the chosen date to onDateChange and then closes the dialog. The dialog edits
 * its own copy of the date, and every wheel change goes through createValidDate so that the day
 * always exists in the chosen month.
 */
package ui.core.composables

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.toLowerCase
import androidx.compose.ui.unit.dp
import com.renletro.dreemhealth.R
import app.theme.AppTheme
import datetime.today
import kotlinx.datetime.LocalDate
import kotlinx.datetime.Month
import kotlinx.datetime.toJavaLocalDate
import ext.clickable as customClickable
import java.time.Year
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

@Composable
fun DateTextField(
    hint: String,
    placeholder: String,
    selectedDate: LocalDate?,
    onDateChange: (LocalDate) -> Unit
) {
    // Survives recomposition, so the dialog stays open while the parent redraws.
    val isPicking = remember { mutableStateOf(false) }
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, AppTheme.colors.outline, RoundedCornerShape(16.dp))
            .customClickable { openPicker(isPicking) }
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Text(
            hint.uppercase(),
            style = AppTheme.typography.label,
            color = AppTheme.colors.textSecondary
        )
        val text = selectedDate?.formatDate() ?: placeholder
        Text(
            text,
            style = AppTheme.typography.body,
            color = if (selectedDate != null) AppTheme.colors.textPrimary else AppTheme.colors.textSecondary
        )
    }

    if (isPicking.value) {
        val title = hint.toLowerCase(Locale.current)
        // With no date chosen yet, the wheels start on today.
        val date = selectedDate ?: LocalDate.today()
        DateWheelDialog(title, date) {
            onDateChange(it)
            setPicking(isPicking, false)
        }
    }
}

@Composable
private fun DateWheelDialog(
    title: String,
    date: LocalDate,
    onDateChange: (LocalDate) -> Unit
) {
    // Seeded from date only on first composition; later changes to the passed date do not reset
    // the wheels while the dialog is open.
    var selectedDate by remember { mutableStateOf(date) }

    val confirmButtonText = stringResource(R.string.confirm)
    WheelDialog(
        title, confirmButtonText,
        onClickNeutralButton = { onDateChange(selectedDate) }
    ) {
        // The day range follows the selected month and year, for example 1..29 for February of a
        // leap year and 1..28 otherwise.
        Wheel(
            1..selectedDate.month.length(Year.isLeap(selectedDate.year.toLong())),
            selectedDate.dayOfMonth
        ) { selectedDate = createValidDate(it, selectedDate.monthNumber, selectedDate.year) }

        Wheel(1..12, selectedDate.monthNumber) {
            // Changing the month keeps the day only if it exists there, so 31 January moved to
            // April becomes 1 April.
            selectedDate = createValidDate(selectedDate.dayOfMonth, it, selectedDate.year)
        }

        // Years run from 1900 up to the current year, so a future year cannot be chosen.
        val year = LocalDate.today().year
        Wheel(1900..year, selectedDate.year) {
            selectedDate = createValidDate(selectedDate.dayOfMonth, selectedDate.monthNumber, it)
        }
    }
}

private fun LocalDate.formatDate(): String {
    // Uses the default locale's short date style.
    val formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)

    return toJavaLocalDate().format(formatter)
}

private fun setPicking(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Falls back to the first day of the month when the day does not exist in that month.
private fun createValidDate(day: Int, month: Int, year: Int): LocalDate {
    val isLeapYear = Year.isLeap(year.toLong())
    // Example: day 30, month 2, year 2023 gives a month length of 28, so the day falls back to 1.
    val dayOfMonth = day.takeIf { it in 1..Month(month).length(isLeapYear) } ?: 1

    return LocalDate(year, month, dayOfMonth)
}

private fun openPicker(picking: MutableState<Boolean>) {
    setPicking(picking, true)
}
