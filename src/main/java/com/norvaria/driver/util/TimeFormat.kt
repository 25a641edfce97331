/*
 * Builds a label each time time is read, comparing the stored millis with the current clock by
 * year and day of year.
 */
package com.norvaria.driver.util

import android.content.Context
import java.util.Calendar

/**
 * Message time for the conversation list: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm"
 * this year and "yyyy-MM-dd" before.
 */
class TimeFormat(context: Context, private val timeMillis: Long) {

    val time: String
        get() {
            val now = Calendar.getInstance()
            val then = Calendar.getInstance().apply { timeInMillis = timeMillis }
            // A clone is used so now is not changed. Adding -1 day on 1 January gives 31 December
            // of the previous year.
            val yesterday = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }
            return when {
                sameDay(then, now) -> String.format("%tR", then)
                sameDay(then, yesterday) -> String.format("昨天 %tR", then)
                // %tR is 24-hour time, so this gives labels such as "03-07 14:05".
                then.get(Calendar.YEAR) == now.get(Calendar.YEAR) -> String.format("%tm-%<td %<tR", then)
                else -> String.format("%tF", then)
            }
        }

    private fun sameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
