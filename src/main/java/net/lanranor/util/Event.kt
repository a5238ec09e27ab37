/*
 * Builds the list of event days from start and end timestamps read as string resources, stepping
 * one calendar day at a time.
 */
package net.lanranor.util

import net.lanranor.R
import java.util.Calendar
import java.util.Date

class Event {

    companion object {

        /**
         * The calendar days on which the event takes place
         *
         * @return an {@code ArrayList} of {@code Date}
         */
        fun days() : ArrayList<Date> {
            val dates = ArrayList<Date>()

            val startDate = java.util.Calendar.getInstance()
            // The resource holds seconds since the epoch, so it is multiplied by 1000 for
            // milliseconds.
            startDate.timeInMillis = (ResourceManager.getString(R.string.event_start_date).toLong() * 1000)

            val endDate = Calendar.getInstance()
            endDate.timeInMillis = (ResourceManager.getString(R.string.event_end_date).toLong() * 1000)

            // End is exclusive: start at midnight of day 1 and end at midnight of day 3 gives days
            // 1 and 2, while equal timestamps give an empty list.
            while (startDate.before(endDate)) {
                dates.add(startDate.time)
                startDate.add(Calendar.DATE, 1)
            }

            return dates
        }

    }
}
