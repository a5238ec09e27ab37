/*
 * Fills one inflated row with an OnGoing's data: title, favorite icon, recommendation tag, alarm
 * icon, RSVP icon, a "now" marker, a category tag and a time-range line. The adapter creates one
 * holder per inflated row and calls bindViewHolder again each time the row is recycled. Each call
 * therefore looks up the child views by ID and overwrites their state. Bookmark flags are read
 * from the entry's bookmark map under fixed keys, and a flag counts as set only when its active
 * value is 1. The time formats and separator text are resolved once from string resources and
 * shared by all holders.
 */
package net.lanranor.appgrade.ongoing

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.model.Bookmark
import net.lanranor.model.OnGoing
import net.lanranor.util.DateFormatter
import net.lanranor.util.ResourceManager

class OnGoingViewHolder(val view: View) {

    private val dateFormat = SimpleDateFormat(STRING_DATE_FORMAT + " | EEEE", Locale.getDefault())

    private val timeFormat = SimpleDateFormat(STRING_TIME_FORMAT, Locale.getDefault())
    /**
     * Read once when the holder is built. A later change to the application value does not reach
     * rows that are already bound.
     */
    private val listSectionColor = AppgradeApplication.listSectionColor
    private val favoriteOnImg = R.drawable.ic_favorite_on
    private val favoriteOffImg = R.drawable.ic_favorite_off
    private val alarmOnImg = R.drawable.ic_alarm_on
    private val alarmOffImg = R.drawable.ic_alarm_off
    private val rsvpOnImg = R.drawable.ic_visited_on
    private val rsvpOffImg = R.drawable.ic_visited_off
    private val recommendationText = ResourceManager.getString(R.string.recommendation_tag)


    fun bindViewHolder(onGoing: OnGoing) {
        view.findViewById<TextView>(R.id.ongoing_title).text = onGoing.name

        // Bookmarks
        var recommendationVisibility: Int
        // Starts as the "off" image, so an entry with no bookmark map shows the favorite as off.
        var favoriteImg = favoriteOffImg


        if (onGoing.bookmarks != null) {
            var bookmark: Bookmark? = onGoing.bookmarks["favorite"]

            // Only active == 1 turns the icon on. A missing bookmark, or an active value of 0 or
            // 2, leaves it off.
            favoriteImg = if (bookmark != null && bookmark.active == 1) favoriteOnImg else favoriteOffImg

        }

        view.findViewById<ImageView>(R.id.ongoing_favorite).setImageResource(favoriteImg)

        if (onGoing.bookmarks != null) {
            var bookmark: Bookmark? = onGoing.bookmarks["recommendation"]

            // The same rule applies to the recommendation tag: it is visible only when the
            // "recommendation" bookmark has active == 1, and otherwise GONE.
            recommendationVisibility = if (bookmark != null && bookmark.active == 1) View.VISIBLE else View.GONE
            view.findViewById<TextView>(R.id.ongoing_recommendation_tag).visibility = recommendationVisibility

            view.findViewById<TextView>(R.id.ongoing_recommendation_tag).text = recommendationText

            // The tag's background must be a GradientDrawable, or this cast throws; it is tinted
            // with the app's list section color, on its own copy of the shared drawable.
            val draw = view.findViewById<TextView>(R.id.ongoing_recommendation_tag).background.mutate() as GradientDrawable
            draw.setColor(listSectionColor)
        }

        val alarmImg = if (onGoing.alarm) alarmOnImg else alarmOffImg
        view.findViewById<ImageView>(R.id.ongoing_alarm).setImageResource(alarmImg)


        // RSVP
        if (onGoing.isRSVPEnable) {
            val bookmark = onGoing.bookmarks["rsvp"]

            // RSVP counts as set only when the "rsvp" bookmark exists with active == 1. The icon
            // itself is shown whenever RSVP is enabled.
            val rsvp = bookmark != null && bookmark.active == 1

            view.findViewById<ImageView>(R.id.ongoing_rsvp).setVisibility(View.VISIBLE)
            view.findViewById<ImageView>(R.id.ongoing_rsvp).setImageResource(if (rsvp) rsvpOnImg else rsvpOffImg)
        } else {
            view.findViewById<ImageView>(R.id.ongoing_rsvp).setVisibility(View.GONE)
        }

        val start = Date(onGoing.startDate)
        val end = Date(onGoing.endDate)
        val now = Date()

        // Both bounds are strict. With a start of 10:00 and an end of 12:00, a time of 11:00 shows
        // the marker, while exactly 10:00 or 12:00 hides it.
        val visibility = if (now.after(start) && now.before(end)) View.VISIBLE else View.GONE
        view.findViewById<ImageView>(R.id.ongoing_now).setVisibility(visibility)


        // Category
        var categoryName = ""
        if (onGoing.category.isNotEmpty()) {
            // Only the first category is used, both for the tag and for the text appended to the
            // time line.
            val category = onGoing.category.get(0)
            categoryName = category.name
            if (!TextUtils.isEmpty(category.color)) {
                view.findViewById<TextView>(R.id.ongoing_category_tag).setVisibility(View.VISIBLE)
                view.findViewById<TextView>(R.id.ongoing_category_tag).text = category.name
                // Each row colours its own copy of the shared tag drawable.
                val categoryDraw = view.findViewById<TextView>(R.id.ongoing_category_tag).background.mutate() as GradientDrawable
                // Color.parseColor throws IllegalArgumentException when the string is not a colour
                // it can parse.
                categoryDraw.setColor(Color.parseColor(category.color))
            }
        } else {
            view.findViewById<TextView>(R.id.ongoing_category_tag).setVisibility(View.GONE)
        }

        // SimpleDateFormat accepts the millisecond Long values directly. The result reads "<start>
        // <attraction hour text> <end>" and is then passed through DateFormatter.correctTime.
        var startAndEndTime = timeFormat.format(onGoing.startDate) + STRING_ATTRACTION_HOUR + timeFormat.format(onGoing.endDate)
        startAndEndTime = DateFormatter.correctTime(startAndEndTime)

        if (!TextUtils.isEmpty(categoryName)) {
            // With a category named "Music", the time line ends in " - Music". Without a category
            // name, the time range stands alone.
            startAndEndTime = "$startAndEndTime - $categoryName"
        }

        view.findViewById<TextView>(R.id.ongoing_date_and_type).text = startAndEndTime
    }

    companion object {

        private val STRING_TIME_FORMAT = ResourceManager.getString(R.string.time_format)
        private val STRING_DATE_FORMAT = ResourceManager.getString(R.string.date_format)
        /**
         * Padded with a space on each side, so it separates the two formatted times.
         */
        private val STRING_ATTRACTION_HOUR = " " + ResourceManager.getString(R.string.attraction_hour) + " "
    }


}
