/*
 * Formats a timestamp as a short label in the given time zone. It picks "Idag" or "Igår" by
 * calendar day relative to `now`, and otherwise uses day and month, adding the year only when it
 * differs from `now`'s year. Both `now` and the zone are parameters, so callers can fix them.
 */
package se.zenvalia.app.history

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Compact, readable history timestamps in Swedish style:
 * "Idag 14:32", "Igår 09:10", "12 sep 16:04", "12 sep 2025 16:04".
 */
object HistoryTimeFormat {
    /**
     * Indexed by `Calendar.MONTH`, which is zero-based (January is 0).
     */
    private val MONTHS = listOf(
        "jan", "feb", "mars", "apr", "maj", "juni",
        "juli", "aug", "sep", "okt", "nov", "dec",
    )

    fun format(
        timestamp: Long,
        now: Long = System.currentTimeMillis(),
        timeZone: TimeZone = TimeZone.getDefault(),
    ): String {
        val time = Calendar.getInstance(timeZone).apply { timeInMillis = timestamp }
        val today = Calendar.getInstance(timeZone).apply { timeInMillis = now }
        // Works on a clone so `today` is not shifted. `add` carries into the year, so on 1 January
        // yesterday is 31 December of the previous year.
        val yesterday = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }
        // `Locale.ROOT` keeps the digits ASCII; 9:05 becomes `"09:05"`.
        val clock = String.format(
            Locale.ROOT,
            "%02d:%02d",
            time.get(Calendar.HOUR_OF_DAY),
            time.get(Calendar.MINUTE),
        )
        return when {
            sameDay(time, today) -> "Idag $clock"
            sameDay(time, yesterday) -> "Igår $clock"
            else -> {
                val date = "${time.get(Calendar.DAY_OF_MONTH)} ${MONTHS[time.get(Calendar.MONTH)]}"
                if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                    "$date $clock"
                } else {
                    "$date ${time.get(Calendar.YEAR)} $clock"
                }
            }
        }
    }

    /**
     * Both calendars must use the same zone, since year and day-of-year are compared as local
     * fields.
     */
    private fun sameDay(a: Calendar, b: Calendar) =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
            a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
