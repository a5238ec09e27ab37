/*
 * Supplies OnGoing entries to a sticky-header list, with rows bound through OnGoingViewHolder and
 * headers labelled by each entry's start day. getHeaderView and getHeaderId build the same
 * upper-cased day string from the shared dateFormat. Because of this, entries on the same day
 * share both a header label and a header ID. updateData swaps the backing list and asks the list
 * to redraw.
 */
package net.lanranor.appgrade.ongoing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import net.lanranor.R
import net.lanranor.model.OnGoing
import net.lanranor.util.ResourceManager
import net.lanranor.views.StickyListHeader

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter

class OnGoingAdapter(private val context: Context, private var onGoings: List<OnGoing>) : BaseAdapter(), StickyListHeadersAdapter {

    private val layoutInflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * The pattern is the resource date format followed by the full weekday name, for example
     * "<date> | MONDAY" once upper-cased.
     */
    private val dateFormat = SimpleDateFormat(STRING_DATE_FORMAT + " | EEEE", Locale.getDefault())

    override fun getCount(): Int {
        return onGoings.size
    }

    override fun getItem(position: Int): Any {
        return onGoings[position]
    }

    override fun getItemId(position: Int): Long {
        return onGoings[position].id
    }

    /**
     * A row is inflated only when there is no recycled view, and its holder is stored in the tag.
     * A recycled view's tag must therefore be an OnGoingViewHolder, or the cast fails.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val onGoing = onGoings[position]
        var view: View
        val viewHolder: OnGoingViewHolder

        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.cell_entity_ongoing, parent, false)

            viewHolder = OnGoingViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as OnGoingViewHolder
        }

        viewHolder.bindViewHolder(onGoing)

        return view
    }

    override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled header view is assumed to be a StickyListHeader. A new one is created only
        // when none is given.
        val view = (convertView ?: StickyListHeader(context)) as StickyListHeader

        val date = Date(onGoings[position].startDate)
        val formattedDateString = dateFormat.format(date)

        view.mText.text = formattedDateString.toUpperCase(Locale.getDefault())
        return view
    }

    /**
     * Remember that these have to be static, position=1 should always return
     * the same Id that is.
     */
    override fun getHeaderId(position: Int): Long {
        // headers are grouped by the formatted day string, so its hash is the ID
        val date = Date(onGoings[position].startDate)
        // Two entries starting at 09:00 and 18:00 on the same day format to the same string. They
        // therefore get the same hash and the same header ID, so they are grouped under one
        // header.
        val formattedDateString = dateFormat.format(date)
        return formattedDateString.toUpperCase(Locale.getDefault()).hashCode().toLong()
    }

    fun updateData(onGoings: ArrayList<OnGoing>) {
        // The list reference is stored as given, not copied, so later changes to that list are
        // seen by the adapter.
        this.onGoings = onGoings
        notifyDataSetChanged()
    }


    companion object {

        /**
         * Read once through ResourceManager when the class initialises, then shared by every
         * adapter instance.
         */
        private val STRING_DATE_FORMAT = ResourceManager.getString(R.string.date_format)
    }


}
