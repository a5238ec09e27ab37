/*
 * Lets the user choose a sort order and filters by rating, day and lead owner, then hands the
 * choices back to the caller as intent extras. onCreate first reads any earlier choices from the
 * launching intent into the selected fields. It then builds one card per group, and each row's
 * control starts checked from those fields and toggles them when clicked. clear() resets the
 * controls and the fields together. apply() writes the fields back onto the same intent and
 * finishes with RESULT_OK.
 */
package net.lanranor.appgrade.lead

import android.app.Activity
import android.app.ActivityManager
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.BaseColumns
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Locale

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.Bookmark
import net.lanranor.util.Event
import net.lanranor.util.ResourceManager

class LeadFilterActivity : AppCompatActivity() {

    /**
     * Holds every sort radio so a click or clear() can uncheck the others, since each radio sits
     * in its own inflated row.
     */
    private var sortRadios = ArrayList<RadioButton>()
    /**
     * Holds the checkboxes from the rating, day and owner cards so clear() can uncheck them all at
     * once.
     */
    private var filterChecks = ArrayList<CheckBox>()
    /**
     * Stays RATING when the intent carries no sort, and clear() returns it to RATING.
     */
    private var selectedSort = SortType.RATING
    /**
     * Star counts from 0 to 5. A value appears at most once, because a click removes it if present
     * and adds it only if absent.
     */
    private var selectedRating = ArrayList<Int>()
    /**
     * Millisecond time values of the days chosen from Event.days().
     */
    private var selectedDate = ArrayList<Long>()
    /**
     * _ID values of the chosen team rows.
     */
    private var selectedPerson = ArrayList<Long>()

    /**
     * toSQL returns a table-qualified column with a direction, for example "bookmark.value DESC"
     * for RATING, so the consuming query must expose tables named lead and bookmark.
     */
    enum class SortType {
        LAST {
            override fun toString(): String {
                return ResourceManager.getString(R.string.lead_filter_sort_last)
            }

            override fun toSQL(): String {
                return "lead" + "." + "pub_date" + " DESC"
            }
        },
        OLDER {
            override fun toString(): String {
                return ResourceManager.getString(R.string.lead_filter_sort_older)
            }

            override fun toSQL(): String {
                return "lead" + "." + "pub_date" + " ASC"
            }
        },
        RATING {
            override fun toString(): String {
                return ResourceManager.getString(R.string.lead_filter_sort_rating)
            }

            override fun toSQL(): String {
                return "bookmark" +
                        "." +
                        "value" +
                        " DESC"
            }
        },
        AZ {
            override fun toString(): String {
                return ResourceManager.getString(R.string.lead_filter_sort_az)
            }

            override fun toSQL(): String {
                return "lead" + "." + "name" + " ASC"
            }
        },
        ZA {
            override fun toString(): String {
                return ResourceManager.getString(R.string.lead_filter_sort_za)
            }

            override fun toSQL(): String {
                return "lead" + "." + "name" + " DESC"
            }
        };

        // Made abstract so each constant returns localized text, which addSortCard uses directly
        // as the row label.
        abstract override fun toString(): String

        abstract fun toSQL(): String
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lead_filter)
        parseExtraParams()
        configureActionBar()
        configureToolbar()
        addSortCard()
        addRatingCard()
        addDateCard()
        addPersonCard()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Finishing here never calls setResult, so the caller gets the default canceled result
            // and none of the extras.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Must run before the add*Card calls, because each row's initial check state reads the values
     * parsed here.
     */
    private fun parseExtraParams() {
        if (intent.extras != null) {
            // The extra is cast to SortType, which is the type apply() writes under this key.
            val sort = intent.extras.getSerializable(FILTER_SORT_SELECTED)
            if (sort != null) {
                selectedSort = sort as SortType
            }
            val ratingValues = intent.extras.getString(FILTER_RATING_VALUES)
            if (ratingValues != null && ratingValues.isNotEmpty()) {
                // Lists arrive as the comma-joined strings that apply() writes, so "5,3" becomes
                // [5, 3]. An empty string is skipped because splitting it yields one empty token
                // that toInt cannot parse.
                selectedRating = ArrayList(ratingValues.split(",").map { it -> it.toInt() })
            }
            val dateRanges = intent.extras.getString(FILTER_DATE_RANGES)
            if (dateRanges != null && dateRanges.isNotEmpty()) {
                selectedDate = ArrayList(dateRanges.split(",").map { it -> it.toLong() })
            }
            val personIds = intent.extras.getString(FILTER_PERSON_IDS)
            if (personIds != null && personIds.isNotEmpty()) {
                selectedPerson = ArrayList(personIds.split(",").map { it -> it.toLong() })
            }
        }
    }

    private fun configureActionBar() {
        val mainColor = AppgradeApplication.mainColor
        supportActionBar?.title = ResourceManager.getString(R.string.lead_filter)
        supportActionBar?.elevation = 0f
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(mainColor))
        // Status bar color and task description need API 21, so older devices get only the tinted
        // action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = mainColor
            setTaskDescription(ActivityManager.TaskDescription(ResourceManager.getString(R.string.app_name), BitmapFactory.decodeResource(resources, R.drawable.ic_launcher), mainColor))
        }
    }

    private fun configureToolbar() {
        window.findViewById<LinearLayout>(R.id.toolbar).setBackgroundColor(AppgradeApplication.mainColor)
        window.findViewById<Button>(R.id.clearButton).text = ResourceManager.getString(R.string.filter_clear)
        window.findViewById<Button>(R.id.clearButton).setBackgroundColor(AppgradeApplication.mainColor)
        // Clearing keeps the screen open; only the apply button returns a result.
        window.findViewById<Button>(R.id.clearButton).setOnClickListener { clear() }
        window.findViewById<Button>(R.id.applyButton).text = ResourceManager.getString(R.string.filter_apply)
        window.findViewById<Button>(R.id.applyButton).setBackgroundColor(AppgradeApplication.mainColor)
        window.findViewById<Button>(R.id.applyButton).setOnClickListener { apply() }
    }

    /**
     * Resets the backing lists as well as the controls, because setting isChecked in code does not
     * fire the click listeners that maintain those lists.
     */
    private fun clear() {
        filterChecks.forEach { it.isChecked = false }
        // Each radio carries its SortType in its tag, so only the RATING row stays checked.
        sortRadios.forEach { it.isChecked = it.tag == SortType.RATING }
        selectedSort = SortType.RATING
        selectedRating.clear()
        selectedDate.clear()
        selectedPerson.clear()
    }

    /**
     * Writes onto the launching intent itself and returns it. An empty list becomes an empty
     * string, which parseExtraParams treats as no selection on the next launch.
     */
    private fun apply() {
        intent.putExtra(FILTER_SORT_SELECTED, selectedSort)
        intent.putExtra(FILTER_RATING_VALUES, selectedRating.joinToString(","))
        intent.putExtra(FILTER_DATE_RANGES, selectedDate.joinToString(","))
        intent.putExtra(FILTER_PERSON_IDS, selectedPerson.joinToString(","))
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    /**
     * Inflates a titled card, appends it to cardList and returns its inner row container, so cards
     * appear in the order onCreate adds them.
     */
    private fun addCard(title: String): LinearLayout {
        val viewCardCategory = layoutInflater.inflate(R.layout.view_category, null)
        val viewTitle = viewCardCategory.findViewById<TextView>(R.id.textViewTitle)
        viewTitle.text = title
        viewTitle.setTextColor(AppgradeApplication.listSectionColor)
        window.findViewById<LinearLayout>(R.id.cardList).addView(viewCardCategory)
        return viewCardCategory.findViewById(R.id.linearLayoutTextViews)
    }

    /**
     * Adds one row per SortType in declaration order, and its radio starts checked only for the
     * current selectedSort.
     */
    private fun addSortCard() {
        val linearLayout = addCard(ResourceManager.getString(R.string.lead_filter_date))
        for (type in SortType.values()) {
            val view = layoutInflater.inflate(R.layout.row_lead_sort, null)
            val text = view.findViewById<TextView>(R.id.label)
            val radio = view.findViewById<RadioButton>(R.id.checkbox)
            sortRadios.add(radio)
            text.text = type.toString()
            radio.tag = type
            radio.isChecked = selectedSort == type
            radio.setOnClickListener {
                selectedSort = type
                // Unchecks every radio and then rechecks the clicked one, which keeps the group
                // exclusive.
                sortRadios.forEach { it.isChecked = false }
                (it as RadioButton).isChecked = true
            }
            linearLayout.addView(view)
        }
    }

    /**
     * Builds rows from 5 down to 0. The break comes after the row is added, so the 0 row is built
     * before the loop stops. For example, i = 3 makes the first three star images visible, and i =
     * 0 makes none visible.
     */
    private fun addRatingCard() {
        val linearLayout = addCard(ResourceManager.getString(R.string.lead_filter_rating))
        // One row per rating, from 5 stars down to 0
        var i = 5
        while (true) {
            val view = layoutInflater.inflate(R.layout.row_lead_filter_rating, null)
            val text = view.findViewById<TextView>(R.id.label)
            val checkBox = view.findViewById<CheckBox>(R.id.checkbox)
            filterChecks.add(checkBox)
            val ratingBar1 = view.findViewById<ImageView>(R.id.rating_bar_1)
            val ratingBar2 = view.findViewById<ImageView>(R.id.rating_bar_2)
            val ratingBar3 = view.findViewById<ImageView>(R.id.rating_bar_3)
            val ratingBar4 = view.findViewById<ImageView>(R.id.rating_bar_4)
            val ratingBar5 = view.findViewById<ImageView>(R.id.rating_bar_5)
            val ratingBar = arrayOf(ratingBar1, ratingBar2, ratingBar3, ratingBar4, ratingBar5)
            val colors = Bookmark.hashRatingColors()
            kotlin.repeat(i) {
                ratingBar[it].visibility = View.VISIBLE
                // The color is looked up by the row's rating and not by star position, so every
                // star in a row shares one tint. A missing entry leaves the images untinted.
                colors.get(i)?.apply {
                    ratingBar[it].setColorFilter(this, PorterDuff.Mode.SRC_ATOP)
                }
            }
            // The label resource is resolved by name at runtime, for example lead_filter_rating_3,
            // so a string must exist for each value from 0 to 5.
            val titleResource = resources.getIdentifier("lead_filter_rating_" + i, "string", packageName)
            text.text = ResourceManager.getString(titleResource)
            checkBox.isChecked = selectedRating.contains(i)
            // Copies i so each listener keeps its own row's value. A lambda that captured the var
            // i would see its final value, 0.
            val rating = i
            checkBox.setOnClickListener {
                if (selectedRating.contains(rating)) {
                    // In Kotlin, remove on a list takes the element and not an index, so this
                    // drops the value rating.
                    selectedRating.remove(rating)
                } else {
                    selectedRating.add(rating)
                }
                (it as CheckBox).isChecked = selectedRating.contains(rating)
            }
            linearLayout.addView(view)
            if (i == 0) break
            i--
        }
    }

    /**
     * Adds one checkbox per day, labelled with the localized date_format pattern and keyed by the
     * day's millisecond time.
     */
    private fun addDateCard() {
        val linearLayout = addCard(ResourceManager.getString(R.string.lead_filter_date))
        val dateFormatter = SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault())
        for (day in Event.days()) {
            val view = layoutInflater.inflate(R.layout.row_lead_filter, null)
            val text = view.findViewById<TextView>(R.id.label)
            val checkBox = view.findViewById<CheckBox>(R.id.checkbox)
            filterChecks.add(checkBox)
            text.text = dateFormatter.format(day)
            // Matching uses the exact time value, so a value passed in by the caller shows as
            // checked only if it equals one from Event.days().
            checkBox.isChecked = selectedDate.contains(day.time)
            checkBox.setOnClickListener {
                if (selectedDate.contains(day.time)) {
                    selectedDate.remove(day.time)
                } else {
                    selectedDate.add(day.time)
                }
                (it as CheckBox).isChecked = selectedDate.contains(day.time)
            }
            linearLayout.addView(view)
        }
    }

    private fun addPersonCard() {
        // When this flag is set, no owner rows are built, but selectedPerson keeps whatever
        // parseExtraParams read and apply() still returns it.
        if (!ResourceManager.getFlag("lead_hide_team_leads_enable")) {
            val linearLayout = addCard(ResourceManager.getString(R.string.lead_owner))
            val cursor = AppgradeDatabase.getInstance().retrieveLeadTeam()
            while (cursor.moveToNext()) {
                val view = layoutInflater.inflate(R.layout.row_lead_filter, null)
                val text = view.findViewById<TextView>(R.id.label)
                val checkBox = view.findViewById<CheckBox>(R.id.checkbox)
                filterChecks.add(checkBox)
                // Columns are looked up by name, so the cursor from retrieveLeadTeam must expose
                // _id and name.
                val id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                text.text = name
                checkBox.isChecked = selectedPerson.contains(id)
                checkBox.setOnClickListener {
                    if (selectedPerson.contains(id)) {
                        selectedPerson.remove(id)
                    } else {
                        selectedPerson.add(id)
                    }
                    (it as CheckBox).isChecked = selectedPerson.contains(id)
                }
                linearLayout.addView(view)
            }
            // Closing is safe after the loop because the listeners capture the id value, not the
            // cursor.
            cursor.close()
        }
    }

    companion object {
        /**
         * These extra keys are shared by the caller, parseExtraParams and apply(), so all of them
         * must use the same strings.
         */
        var FILTER_SORT_SELECTED = "filter_sort_selected"
        val FILTER_RATING_VALUES = "filter_rating_values"
        val FILTER_DATE_RANGES = "filter_date_ranges"
        val FILTER_PERSON_IDS = "filter_person_ids"
    }
}
