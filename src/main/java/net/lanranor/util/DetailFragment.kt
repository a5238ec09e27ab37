/*
 * Base of the entity detail screens. inflateDetailHeader builds the header and stores the inflater
 * and the container that addCard fills, so it must run before any card is added. The other
 * builders append cells to a card and mostly skip empty values. Taps are routed through
 * NavigationManager, Analytics or the system dialer and mail apps. Favourite, rating and other
 * bookmarks are saved through BookmarkManager and also written into the entity's own bookmark map,
 * so the screen reads back what it just saved.
 */
package net.lanranor.util

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.appgrade.ZoomImageViewFragment
import net.lanranor.contentmanager.BookmarkManager
import net.lanranor.framework.app.ContentFragment
import net.lanranor.framework.app.analytics.Analytics
import net.lanranor.model.Bookmark
import net.lanranor.model.Entity
import net.lanranor.model.Hyperlink
import net.lanranor.model.Place
import net.lanranor.navigationmanager.NavigationManager

/**
 * Base of the detail screens: a header and cards of cells appended to mLinearLayoutInformation.
 * Each builder shows nothing for an empty value.
 */
open class DetailFragment : ContentFragment() {

    /**
     * Set by setDetailEntity and sent as the module with every analytics event raised from this
     * screen.
     */
    @JvmField protected var mModuleType: String = ""
    @JvmField protected var mScreenName: String = ""
    @JvmField protected var mEntity: Entity? = null
    @JvmField protected var mInflater: LayoutInflater? = null
    @JvmField protected var mLinearLayoutInformation: LinearLayout? = null

    /**
     * Subclasses can override this and entity; onResume uses them to report the page view.
     */
    protected open val pageName: String
        get() = mScreenName

    protected open val entity: Entity?
        get() = mEntity

    /**
     * Falls back to an inflater for the activity until inflateDetailHeader stores the one it was
     * given.
     */
    private val inflater: LayoutInflater
        get() = mInflater ?: LayoutInflater.from(activity)

    override fun onResume() {
        super.onResume()
        val e = entity
        // A screen without a name, such as the credential, sends no page view
        if (!TextUtils.isEmpty(pageName)) trackPage(pageName, e?.entity ?: "", e?.id?.toString() ?: "")
    }

    /**
     * Names the screen after the entity, e.g. "Company Detail - Acme"; the module is the entity's
     * type with its first letter upper-cased unless one is given.
     */
    @JvmOverloads
    protected fun setDetailEntity(entity: Entity,
                                  moduleType: String = "${Character.toUpperCase(entity.type[0])}${entity.type.substring(1)}") {
        mModuleType = moduleType
        mScreenName = "$moduleType Detail - ${entity.name}"
        mEntity = entity
    }

    /**
     * Inflates the detail layout with its header: the action bar title of the entity's type, its
     * name and photo.
     */
    protected fun inflateDetailHeader(inflater: LayoutInflater, container: ViewGroup?, entity: Entity): View {
        // Kept so that the cards and cells added later use the same inflater as the header.
        mInflater = inflater
        val v = inflater.inflate(R.layout.fragment_entity_detail, container, false)
        v.findViewById<View>(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor)
        // addCard appends here, so calling addCard before this runs throws at its !! check.
        mLinearLayoutInformation = v.findViewById(R.id.linearLayoutInformation)
        // The title key is the entity type followed by "_detail", e.g. "company" gives
        // "company_detail".
        baseActivity.configureActionBar(ResourceManager.getString("${entity.type}_detail"))
        v.findViewById<TextView>(R.id.textViewTitle).text = entity.name
        ZoomImageViewFragment.showPhoto(baseActivity, v.findViewById(R.id.imageCirclePhoto), entity.photo)
        return v
    }

    fun addCard(): LinearLayout = addCard("")

    fun addCard(title: String?): LinearLayout {
        // Inflated with the container as parent for its layout parameters but not attached;
        // addView below attaches it.
        val card = inflater.inflate(R.layout.card_detail, mLinearLayoutInformation, false)
        val titleView = card.findViewById<TextView>(R.id.card_title)
        titleView.setTextColor(AppgradeApplication.listSectionColor)
        setTextOrHide(titleView, title)
        mLinearLayoutInformation!!.addView(card)
        // Returns the inner content container of the card, which is where every cell builder
        // appends its cells.
        return card.findViewById(R.id.card_content)
    }

    fun addText(card: LinearLayout, title: String?, text: String?) {
        // A cell is skipped only when both parts are empty; when only one is empty, setTextOrHide
        // hides that view.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) return
        val cell = inflater.inflate(R.layout.card_cell_detail_text, card, false)
        setTextOrHide(cell.findViewById(R.id.textViewTitle), title)
        setTextOrHide(cell.findViewById(R.id.textViewContent), text)
        card.addView(cell)
    }

    fun addSimpleTextView(card: LinearLayout, text: String?) {
        addSimpleTextView(card, "", text)
    }

    fun addSimpleTextView(card: LinearLayout, title: String?, value: String?) {
        // Unlike addText, this needs the value: a title with an empty value adds nothing.
        if (!TextUtils.isEmpty(value)) addText(card, title, value)
    }

    fun addCell(card: LinearLayout, title: String?, description: String?, icon: Int, listener: View.OnClickListener?): View {
        val cell = inflater.inflate(R.layout.card_cell_detail_full, card, false)
        setTextOrHide(cell.findViewById(R.id.textViewTitle), title)
        // The description is set even when null or empty; only the title is hidden for an empty
        // value.
        cell.findViewById<TextView>(R.id.textViewContent).text = description
        val iconView = cell.findViewById<ImageView>(R.id.imageViewIcon)
        // An icon of 0 means no icon, so the image view is removed from the layout.
        if (icon != 0) {
            iconView.setImageResource(icon)
            iconView.setColorFilter(AppgradeApplication.mainColor)
        } else {
            iconView.visibility = View.GONE
        }
        if (listener != null) cell.setOnClickListener(listener)
        card.addView(cell)
        return cell
    }

    /**
     * A cell with a photo (the icon while there is none) and an optional coloured category tag.
     */
    fun addCell(card: LinearLayout, title: String?, description: String?, photo: String?, icon: Int,
                entityName: String?, category: String?, categoryColor: Int, listener: View.OnClickListener?): View {
        // Builds the plain cell first and then replaces its icon with the photo when there is one.
        val cell = addCell(card, title, description, icon, listener)
        if (!TextUtils.isEmpty(photo)) {
            val iconView = cell.findViewById<ImageView>(R.id.imageViewIcon)
            // Person cells get the person placeholders while loading and on failure; every other
            // kind gets the thumbnail ones.
            val person = entityName == "person"
            // Needed because addCell hides the view when the icon is 0, and the tint it applies to
            // icons would cover the photo.
            iconView.visibility = View.VISIBLE
            iconView.clearColorFilter()
            val options = DisplayImageOptions.Builder()
                    .showImageOnLoading(if (person) Placeholder.loadingPersonImage() else Placeholder.loadingThumbnailImage())
                    .showImageOnFail(if (person) Placeholder.emptyPersonImage() else Placeholder.emptyThumbnailImage())
                    .cacheInMemory(true).cacheOnDisk(true).build()
            ImageLoader.getInstance().displayImage(photo, iconView, options)
        }
        if (!TextUtils.isEmpty(category)) {
            val tag = cell.findViewById<TextView>(R.id.textViewTag)
            tag.visibility = View.VISIBLE
            tag.text = category
            tag.setBackgroundColor(categoryColor)
        }
        return cell
    }

    fun addButton(card: LinearLayout, drawable: Int, color: Int, text: String?, listener: View.OnClickListener?) {
        val cell = inflater.inflate(R.layout.cell_button, card, false)
        val button = cell.findViewById<Button>(R.id.button_detail)
        // The color argument is looked up through ResourceManager, and the result tints both the
        // text and the drawable.
        val tint = ResourceManager.getColor(color)
        button.text = text
        button.setTextColor(tint)
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
        // Comes after the drawable is set, because the tint only applies to the compound drawables
        // already on the button.
        BitmapUtils.tintCompoundColoredDrawables(button, tint)
        button.setOnClickListener(listener)
        card.addView(cell)
    }

    fun addPhoneView(card: LinearLayout, phone: String?) {
        if (TextUtils.isEmpty(phone)) return
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        addCell(card, ResourceManager.getString(R.string.detail_title_phone), phone, ResourceManager.getDetailIcon("phone"), View.OnClickListener {
            Analytics.sendOpenDataEvent(mModuleType, "Phone", entity?.entity, entity?.id ?: 0)
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)))
        })
    }

    fun addMailView(card: LinearLayout, mail: String?) {
        if (TextUtils.isEmpty(mail)) return
        // The address goes into a mailto: URI so that ACTION_SENDTO offers only e-mail apps.
        addCell(card, ResourceManager.getString(R.string.detail_title_mail), mail, ResourceManager.getDetailIcon("mail"), View.OnClickListener {
            Analytics.sendOpenDataEvent(mModuleType, "Mail", entity?.entity, entity?.id ?: 0)
            startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mail)))
        })
    }

    fun addAboutCard(info: String?) {
        if (TextUtils.isEmpty(info)) return
        // The card is created only after the emptiness check, so an entity without info shows no
        // empty About card.
        addText(addCard(ResourceManager.getString(R.string.section_about)), "", info)
    }

    fun addHyperlinksCard(hyperlinks: List<Hyperlink>?) {
        // A null or empty list adds no Links card at all.
        if (hyperlinks == null || hyperlinks.isEmpty()) return
        val card = addCard(ResourceManager.getString(R.string.section_links))
        for (hyperlink in hyperlinks) {
            // The link's icon is loaded as the photo, and the empty category leaves no tag.
            addCell(card, hyperlink.name, hyperlink.url, hyperlink.icon, ResourceManager.getDetailIcon("hyperlink"), "hyperlink", "", 0, View.OnClickListener {
                Analytics.sendClickEvent(mModuleType, hyperlink.url, entity?.entity, entity?.id ?: 0)
                NavigationManager.open(baseActivity, "url", hyperlink.url ?: "")
            })
        }
    }

    /**
     * The day and hours of a session, with the alarm toggle the listener handles.
     */
    fun addAlarmView(card: LinearLayout, start: Long, end: Long, alarm: Boolean, listener: View.OnClickListener) {
        // Both formats use the patterns from resources and the default time zone.
        val date = SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault())
        val time = SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault())
        // If the time pattern prints markers as "AM", a session from 9:00 to 10:30 reads "9:00 am
        // - 10:30 am".
        val hours = DateFormatter.correctTime(time.format(Date(start))) + " - " + DateFormatter.correctTime(time.format(Date(end)))
        // No listener is passed, so the row itself does not react to taps; only the alarm icon
        // does.
        val cell = addCell(card, date.format(Date(start)), hours, ResourceManager.getDetailIcon("time"), null)
        val alarmView = cell.findViewById<ImageView>(R.id.imageViewAction)
        alarmView.visibility = View.VISIBLE
        // The icon shows the alarm state passed in at build time; this method does not change it
        // on click.
        alarmView.setImageResource(if (alarm) R.drawable.ic_alarm_on else R.drawable.ic_alarm_off)
        alarmView.setOnClickListener(listener)
    }

    fun addCompanyView(card: LinearLayout, name: String?, companyId: Long, photo: String?) {
        if (TextUtils.isEmpty(name)) return
        addCell(card, ResourceManager.getString(R.string.section_company), name, photo, ResourceManager.getDetailIcon("company"), "company", "", 0, View.OnClickListener {
            Analytics.sendClickEvent(mModuleType, name, entity?.entity, entity?.id ?: 0)
            NavigationManager.open(baseActivity, "company", companyId)
        })
    }

    /**
     * The place of the item: one place opens the floorplan on it, several the whole floorplan.
     */
    fun addFloorplanView(card: LinearLayout, title: String?, placeName: String?, places: ArrayList<Place>?) {
        if (TextUtils.isEmpty(placeName)) return
        addCell(card, title, placeName, ResourceManager.getDetailIcon("place"), View.OnClickListener {
            // Exactly one place opens it on the floorplan, more than one opens the whole
            // floorplan, and a null or empty list makes the tap do nothing.
            if (places != null && places.size == 1) {
                NavigationManager.open(baseActivity, "place", places[0].id)
            } else if (places != null && places.size > 1) {
                NavigationManager.open(baseActivity, "floorplan", "floorplan")
            }
        })
    }

    fun addQuestionView(card: LinearLayout, title: String?, countText: String?, ongoingId: Long, entity: Entity) {
        // Always adds the cell, even with empty title and count, and reports the entity passed in
        // rather than the screen's entity.
        addCell(card, title, countText, ResourceManager.getDetailIcon("question"), View.OnClickListener {
            Analytics.sendClickEvent(mModuleType, "Questions", entity.entity, entity.id)
            NavigationManager.open(baseActivity, "question:ongoing", ongoingId)
        })
    }

    /**
     * One card per type; each cell shows the entity's name and info and opens it.
     */
    fun addTypedListCard(entities: HashMap<String, List<Entity>>?) {
        // Cards follow the map's iteration order, and types with an empty list are skipped so that
        // no empty card appears.
        if (entities == null) return
        for ((type, list) in entities) {
            if (list.isEmpty()) continue
            val card = addCard(ResourceManager.getTitle(type))
            for (item in list) {
                addCell(card, item.name, item.info, item.photo, ResourceManager.getDetailIcon(item.entity), item.entity, "", 0, View.OnClickListener {
                    Analytics.sendClickEvent(mModuleType, item.name, item.entity, item.id)
                    NavigationManager.open(baseActivity, item.entity, item.id)
                })
            }
        }
    }

    /**
     * The user's rating of the item, saved as its "rating" bookmark.
     */
    fun addReviewCard(entity: Entity) {
        val card = addCard(ResourceManager.getString(R.string.section_review))
        val cell = inflater.inflate(R.layout.card_cell_detail_review, card, false)
        val ratingBar = cell.findViewById<RatingBar>(R.id.rating_bar)
        val text = cell.findViewById<TextView>(R.id.rating_text)
        val reviews = Bookmark.hashRatingReview()
        val colors = Bookmark.hashRatingColors()
        // A saved rating is shown only when its bookmark is active and its value is above 0;
        // otherwise the bar starts empty.
        val rating = entity.bookmarks["rating"]
        if (rating != null && rating.active == 1 && rating.value > 0) {
            ratingBar.rating = rating.value.toFloat()
            // The review text and colour are keyed by the star count, with the main colour used
            // when no colour is mapped.
            text.text = reviews[rating.value.toInt()] as String?
            text.setTextColor(colors[rating.value.toInt()] ?: AppgradeApplication.mainColor)
        }
        // Set after the saved rating is shown, so that setting the rating above raises no save.
        ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, value, fromUser ->
            if (fromUser && value >= 1) {
                val stars = value.toInt()
                text.text = reviews[stars] as String?
                text.setTextColor(colors[stars] ?: AppgradeApplication.mainColor)
                // The save runs asynchronously, and the local bookmark is updated right away so
                // the screen matches it.
                BookmarkManager.saveActionAsync(entity, "rating", stars)
                val bookmark = bookmarkOf(entity, "rating")
                bookmark.value = stars.toLong()
                bookmark.active = 1
            }
        }
        card.addView(cell)
    }

    fun getBooleanFavorite(bookmark: Bookmark?): Boolean = bookmark != null && bookmark.active == 1

    fun getStar(isFavorite: Boolean): Int = if (isFavorite) R.drawable.ic_favorite_on else R.drawable.ic_favorite_off

    /**
     * Flips the menu item's checked state and uses the new state for the icon, the saved bookmark
     * and the analytics event.
     */
    fun saveFavorite(item: MenuItem, entity: Entity) {
        val favorite = !item.isChecked
        item.isChecked = favorite
        item.setIcon(getStar(favorite))
        saveBookmark(entity, "favorite", favorite)
        Analytics.sendFavoriteEvent(mModuleType, entity.entity, entity.id, favorite)
    }

    fun saveBookmark(type: String, active: Boolean) {
        // Does nothing when setDetailEntity has not set an entity.
        mEntity?.let { saveBookmark(it, type, active) }
    }

    private fun saveBookmark(entity: Entity, type: String, active: Boolean) {
        // Always saves the value 1 with the given active flag, and the local bookmark is updated
        // to the same state.
        BookmarkManager.saveActionAsync(entity, type, "", 1, if (active) 1 else 0)
        val bookmark = bookmarkOf(entity, type)
        bookmark.value = 1
        bookmark.active = if (active) 1 else 0
    }

    /**
     * The entity's bookmark of a type, added to its bookmarks when it has none, so the screen reads
     * the state it just saved.
     */
    private fun bookmarkOf(entity: Entity, type: String): Bookmark {
        // Adds the new bookmark to the entity's map, keyed by type, with the entity's kind as mode
        // and its id as text as link.
        return entity.bookmarks[type] ?: Bookmark().also {
            it.type = type
            it.mode = entity.entity
            it.link = entity.id.toString()
            entity.bookmarks[type] = it
        }
    }

    /**
     * Only ever hides the view; it never makes it visible again, so it relies on freshly inflated
     * cells.
     */
    private fun setTextOrHide(view: TextView, text: String?) {
        if (TextUtils.isEmpty(text)) {
            view.visibility = View.GONE
        } else {
            view.text = text
        }
    }
}
