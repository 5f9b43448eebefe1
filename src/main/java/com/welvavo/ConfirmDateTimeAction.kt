/*
 * Builds one local date-time from the picked calendar day and the hour and minute states, formats
 * it as an ISO local date-time string and passes it to the callback. If no day is picked, the date
 * part of currentLdt is used instead.
 */
package com.welvavo

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.TimeZone

class ConfirmDateTimeAction(
    private val datePickerState: DatePickerState,
    private val currentLdt: LocalDateTime,
    private val onDateTimeSelected: (String) -> Unit,
    private val selectedHourState: MutableState<Int>,
    private val selectedMinuteState: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        // selectedDateMillis is null when no day has been picked.
        val date = datePickerState.selectedDateMillis?.let {
            // The date picker reports the selected day as UTC midnight
            val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            cal.timeInMillis = it
            val y = cal.get(1)
            // Calendar months count from 0, so January reads as 0 and becomes 1 here.
            val m = cal.get(2) + 1
            val d = cal.get(5)
            LocalDate.of(y, m, d)
        } ?: currentLdt.toLocalDate()
        // LocalTime.of throws if the hour is outside 0..23 or the minute outside 0..59; the
        // wrap-around hour and minute actions keep the values inside these ranges.
        val time = LocalTime.of(selectedHourState.value, selectedMinuteState.value)
        val ldt = LocalDateTime.of(date, time)
        // Seconds are always printed, so 9:07 is written as T09:07:00 after the date.
        val isoString = ldt.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        onDateTimeSelected(isoString)
    }
}
