/*
 * Shows the detail screen for one OnGoing item. It is loaded in onCreate from the "objectId" and
 * "eventSlug" arguments that newInstance puts in the bundle, so onCreate must run before any view
 * or menu code reads the lateinit onGoing. onCreateView builds a header and a stack of cards
 * through DetailFragment helpers. The RSVP count is written from two places: the broadcast
 * receiver, while it is registered between onResume and onStop, and the confirm dialog's yes
 * handler, which adjusts the count locally after saving. The options menu toggles the favorite
 * bookmark or opens a plain-text share chooser.
 */
package net.lanranor.appgrade.ongoing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.analytics.Analytics
import net.lanranor.model.Entity
import net.lanranor.model.OnGoing
import net.lanranor.util.DateFormatter
import net.lanranor.util.DetailFragment
import net.lanranor.util.ResourceManager
import net.lanranor.views.Toast

class OnGoingDetailFragment : DetailFragment() {

    override val pageName: String
        get() = mScreenName

    override val entity: Entity
        get() = onGoing

    private lateinit var onGoing: OnGoing

    private lateinit var rsvpCell: View

    /**
     * Reads "rsvp_count" and "entity_id" from the broadcast extras, which must be present, and
     * rewrites the RSVP cell's text with the new count.
     */
    private val rsvpCountReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val quantity = intent.extras!!.getInt("rsvp_count")
            val entityId = intent.extras!!.getLong("entity_id")

            // Broadcasts for other entities arrive under the same action and are ignored here.
            if (onGoing.id == entityId) {
                onGoing.rsvpCount = quantity
                // A count of 1 picks the singular string; 0, 2 and any other value pick the plural
                // one.
                val resourceId = if (quantity == 1) R.string.quantity_rsvp_singular else R.string.quantity_rsvp_plural

                (rsvpCell.findViewById(R.id.textViewContent) as TextView).text = String.format(ResourceManager.getString(resourceId), quantity)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onGoing = OnGoing.retrieveData(arguments.getLong("objectId"), arguments.getString("eventSlug"))
        // Upper-cases the first character of type, so "talk" becomes "Talk". The type must be
        // non-empty, because index 0 is read.
        mModuleType = onGoing.type[0].toUpperCase() + onGoing.type.substring(1)
        // For example "Talk Detail - Keynote". This name is returned by pageName and passed to the
        // alarm click listener.
        mScreenName = mModuleType + " Detail - " + onGoing.name
        mEntity = onGoing
    }

    override fun onCreateView(inflater: LayoutInflater?,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mInflater = inflater

        val view = inflater!!.inflate(R.layout.fragment_entity_detail, container, false)

        view.findViewById<View>(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor)

        mLinearLayoutInformation = view.findViewById(R.id.linearLayoutInformation) as LinearLayout

        // The title resource key is the type plus "_detail", the same key that begins the share
        // subject.
        baseActivity.configureActionBar(ResourceManager.getString(onGoing.type + "_detail"))
        setHasOptionsMenu(true)

        // HEADER

        configHeader(view)

        // VISITATION

        addVisitationCard()

        // HYPERLINKS

        addHyperlinksCard()

        // ABOUT

        addAboutCard(onGoing.info)

        // PERSONS

        addPersonsCard()

        // REVIEW

        if (Date().after(Date(onGoing.startDate))) {
            // Both times are in milliseconds, so the review card appears only once the current
            // time is past the start time.
            addReviewCard(onGoing)
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        // Registered on resume and removed on stop, so counts broadcast while the fragment is
        // stopped are not applied.
        LocalBroadcastManager.getInstance(activity).registerReceiver(rsvpCountReceiver, IntentFilter("bookmark_count"))
    }

    override fun onStop() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(rsvpCountReceiver)

        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.fragment_entity_ongoing_detail, menu)

        // The favorite state sets both the checked flag and the star icon, so the two stay in
        // step.
        val isFavorite = getBooleanFavorite(onGoing.bookmarks["favorite"])

        menu?.findItem(R.id.menu_favorite)?.isChecked = isFavorite
        menu?.findItem(R.id.menu_favorite)?.setIcon(getStar(isFavorite))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId
        if (id == R.id.menu_favorite) {
            saveFavorite(item, onGoing)
        } else if (id == R.id.menu_share) {
            showShareDialog()
        }

        // Returns the superclass result even after favorite or share has been handled.
        return super.onOptionsItemSelected(item)
    }

    private fun addHyperlinksCard() {
        addHyperlinksCard(onGoing.hyperlinks)
    }

    private fun addPersonsCard() {
        addTypedListCard(onGoing.persons)
    }

    private fun configHeader(view: View) {
        val textViewTitle = view.findViewById(R.id.textViewTitle) as TextView
        textViewTitle.text = onGoing.name

        val textViewSubtitle = view.findViewById(R.id.textViewSubtitle) as TextView

        // The subtitle shows only the first category's name and is hidden when the list is null or
        // empty.
        if (onGoing.category != null && !onGoing.category.isEmpty()) {
            textViewSubtitle.text = onGoing.category[0].name
        } else {
            textViewSubtitle.visibility = View.GONE
        }
    }

    private fun addVisitationCard() {
        val section = ResourceManager.getString(R.string.section_ongoing_visitation)
        val cardView = addCard(section)

        addAlarmView(cardView, onGoing.startDate, onGoing.endDate, onGoing.alarm, AlarmOnClickListener(activity, onGoing, mScreenName))

        // The company and its id must be non-null here, because the id is force-unwrapped.
        addCompanyView(cardView, onGoing.company?.name, onGoing.company?.id!!, onGoing.company?.photo)

        addFloorplanView(cardView, ResourceManager.getString(R.string.detail_title_local), onGoing.placeName, onGoing.place)

        // The question row follows the same singular and plural rule as the RSVP row, using the
        // question count.
        if (onGoing.isQuestionEnable) {
            val countQuestion = onGoing.questionCount
            val quantityStringId = if (countQuestion == 1) R.string.quantity_question_singular else R.string.quantity_question_plural

            addQuestionView(cardView, ResourceManager.getString(R.string.question_detail_title), String.format(ResourceManager.getString(quantityStringId), countQuestion), onGoing.id, onGoing)
        }

        if (onGoing.isRSVPEnable) {
            val countRSVP = onGoing.rsvpCount
            val quantityStringId = if (countRSVP == 1) R.string.quantity_rsvp_singular else R.string.quantity_rsvp_plural
            addRSVPView(cardView, ResourceManager.getString(R.string.rsvp_description),
                    String.format(ResourceManager.getString(quantityStringId), countRSVP))
        }
    }

    private fun showShareDialog() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"

        val shareSubject = ResourceManager.getString(onGoing.type + "_detail") + " - " + ResourceManager.getString(R.string.app_name)
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)

        // Date and time patterns come from string resources in the default locale, and the
        // formatted start time passes through DateFormatter.correctTime.
        val dateFormat = SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault())
        val hourFormat = SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault())

        val startTime = DateFormatter.correctTime(hourFormat.format(onGoing.startDate))

        // Builds a message such as "Name - date, time. info. place"; the info and place parts are
        // skipped when empty.
        var message = onGoing.name + " - " + dateFormat.format(onGoing.startDate) + ", " + startTime + ". "

        if (!TextUtils.isEmpty(onGoing.info)) {
            message += onGoing.info + ". "
        }
        if (!TextUtils.isEmpty(onGoing.placeName)) {
            message += onGoing.placeName!!
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, message)

        // The share event is sent before the chooser opens, whether or not the user goes on to
        // share.
        Analytics.sendShareEvent(mModuleType, onGoing.name, onGoing.entity, onGoing.id)

        startActivity(Intent.createChooser(sendIntent, ResourceManager.getString(R.string.menu_share)))
    }

    private fun addRSVPView(cardView: LinearLayout, title: String, description: String) {
        // Requests the bookmark count for this item, then builds the cell showing the count
        // already held on onGoing.
        RequestsManager.getBookmarkCount(onGoing, 0)

        rsvpCell = addCell(cardView, title, description, R.drawable.icon_accept, View.OnClickListener {
            // Once RSVP is closed, only a toast is shown and no dialog opens.
            if (blockRSVPDialogFromDisplaying()) {
                Toast.makeText(activity, ResourceManager.getString(R.string.rsvp_disable), Toast.LENGTH_SHORT).show()
            } else {
                val bookmark = onGoing.bookmarks["rsvp"]
                // RSVP counts as active only when an "rsvp" bookmark exists with active equal to
                // 1.
                val isRSVP = bookmark != null && bookmark.active == 1

                // The conflict check runs only when adding an RSVP; removing one never checks for
                // conflicts.
                if (!isRSVP && AppgradeDatabase.getInstance().hasAnyOnGoingConflict(onGoing.id, onGoing.startDate, onGoing.endDate)) {
                    Toast.makeText(activity, ResourceManager.getString(R.string.rsvp_conflict), Toast.LENGTH_SHORT).show()
                } else {
                    val builder = AlertDialog.Builder(activity)

                    builder.setTitle(ResourceManager.getString(R.string.rsvp))
                            .setMessage(if (isRSVP) ResourceManager.getString(R.string.rsvp_confirm_remove) else ResourceManager.getString(R.string.rsvp_confirm_add))
                            .setPositiveButton(ResourceManager.getString(R.string.yes)) { _, _ ->
                                // Toggle the current RSVP state
                                saveBookmark("rsvp", !isRSVP)

                                // isRSVP still holds the state from before the toggle, so a count
                                // of 4 becomes 5 on adding and 3 on removing.
                                onGoing.rsvpCount = ((if (!isRSVP) 1 else -1) + onGoing.rsvpCount)

                                val quantityStringId = if (onGoing.rsvpCount == 1) R.string.quantity_rsvp_singular else R.string.quantity_rsvp_plural

                                (rsvpCell.findViewById(R.id.textViewContent) as TextView).text = String.format(ResourceManager.getString(quantityStringId), onGoing.rsvpCount)

                                // Uses the state from before the toggle, so the "removed" message
                                // shows when the user had already RSVPed.
                                Toast.makeText(activity, if (isRSVP)
                                    ResourceManager.getString(R.string.rsvp_confirm_removed)
                                else
                                    ResourceManager.getString(R.string.rsvp_confirm_added), Toast.LENGTH_SHORT).show()
                            }
                            .setNegativeButton(ResourceManager.getString(R.string.no)) { dialog, _ -> dialog.dismiss() }

                    builder.show()
                }
            }
        })
    }

    /**
     * Decides whether RSVP is closed. With the "rsvp_close_on_end_enable" flag set, it closes
     * after the end time. Otherwise a non-empty "rsvp_close_timeout" closes it that many minutes
     * after the start; for example "15" closes at the start plus 900000 ms. With neither, it
     * closes at the start. A non-numeric timeout makes parseInt throw NumberFormatException.
     */
    internal fun blockRSVPDialogFromDisplaying(): Boolean {
        var block: Boolean
        if (ResourceManager.getFlag("rsvp_close_on_end_enable")) {
            block = Date().after(Date(onGoing.endDate))
        } else {
            val flagValue = ResourceManager.getString("rsvp_close_timeout")

            if (flagValue.isNotEmpty()) {
                // Timeout is given in minutes after the start
                val minutes = Integer.parseInt(flagValue)
                // 60000 is the number of milliseconds in one minute.
                block = Date().after(Date(onGoing.startDate + 60000 * minutes))
            } else {
                block = Date().after(Date(onGoing.startDate))
            }
        }

        return block
    }

    companion object {

        /**
         * Builds the argument bundle whose "objectId" and "eventSlug" keys onCreate reads back.
         */
        fun newInstance(entityId: Long, eventSlug: String): OnGoingDetailFragment {
            val fragment = OnGoingDetailFragment()

            val args = Bundle()
            args.putLong("objectId", entityId)
            args.putString("eventSlug", eventSlug)
            fragment.arguments = args

            return fragment
        }
    }
}
