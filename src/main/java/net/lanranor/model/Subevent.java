/*
 * Loads events listed inside another event, by id, by slug, by custom URL code or by search. All
 * single-row lookups share fromCursor, which maps the first row through fill, then adds the row's
 * attachments and closes both cursors. The search instead maps every row and takes a single image
 * from a joined column. retrieveParentSlug and retrieveAccessed build on these queries to walk up
 * one level and to list the events the user opened.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.StringNormalizer;

/**
 * An event listed inside another one. Its eventSlug is the parent event and slug its own event.
 * Times are in seconds. The readers never return null: with no row the id stays 0, the slug is
 * empty and there is no parent event slug.
 */
public class Subevent extends Entity {

    public static final String ENTITY = "subevent";

    /**
     * Starts as "" so a lookup that finds no row still gives a non-null slug.
     */
    private String slug = "";
    private String timezone;
    private String address;
    private long startTime;
    private long endTime;
    /**
     * Kept as the stored integer.
     */
    private int restricted;

    public Subevent() {
        super(ENTITY);
        // Created here so the readers can add sources to its lists without a null check.
        setAttachment(new Attachment());
    }

    public static Subevent retrieveData(long id) {
        // Looks the id up in the current event.
        return retrieveData(id, AppgradeApplication.getCurrentEventSlug());
    }

    public static Subevent retrieveData(long id, String eventSlug) {
        return fromCursor(AppgradeDatabase.getInstance().retrieveSubeventById(id, eventSlug));
    }

    public static Subevent retrieveData(String slug) {
        // Looks the event up by its own slug, with no parent slug to narrow the search.
        return fromCursor(AppgradeDatabase.getInstance().retrieveSubeventBySlug(slug));
    }

    public static Subevent retrieveDataByCustomURL(String code) {
        return fromCursor(AppgradeDatabase.getInstance().retrieveSubeventByCustomURL(code));
    }

    /**
     * The event one level up: the event that lists this slug, or the app's event when none does.
     */
    public static String retrieveParentSlug(String slug) {
        // Reads the parent from the row's event_slug: a subevent listed in event "x" gives "x". A
        // missing row or an empty parent falls back to the app's event, since isEmpty treats null
        // and "" alike.
        String parent = retrieveData(slug).getEventSlug();
        return TextUtils.isEmpty(parent) ? AppgradeApplication.getAppEventSlug() : parent;
    }

    public static List<String> retrieveAccessed() {
        List<String> slugs = new ArrayList<String>();
        Cursor c = AppgradeDatabase.getInstance().retrieveEventsAccessed();
        while (c.moveToNext()) {
            // Each row's first column is taken as an event slug, in the cursor's order.
            slugs.add(c.getString(0));
        }
        c.close();
        return slugs;
    }

    /**
     * The container events of the app's event whose text matches the search, split by whether the
     * user already accessed them. queryComplement carries the "?" for the search.
     */
    public static List<Subevent> retrieveSubeventsBySearchOnContainer(String search, String queryComplement,
                                                                      boolean showOnlyAccessed) {
        List<Subevent> subevents = new ArrayList<Subevent>();
        // The type "superevent" and the app's event slug scope the search, and the search text is
        // normalized before the query.
        Cursor c = AppgradeDatabase.getInstance().retrieveSubeventsBySearchOnContainer("superevent",
                queryComplement, showOnlyAccessed, StringNormalizer.normalize(search),
                AppgradeApplication.getAppEventSlug());
        while (c.moveToNext()) {
            Subevent subevent = new Subevent();
            fill(subevent, c);
            // The row's joined source column becomes the single entry of the image list; no
            // thumbnails are loaded here.
            subevent.getAttachment().getImage().add(c.getString(c.getColumnIndex("source")));
            subevents.add(subevent);
        }
        c.close();
        return subevents;
    }

    private static Subevent fromCursor(Cursor c) {
        Subevent subevent = new Subevent();
        if (c.moveToFirst()) {
            fill(subevent, c);
            // Attachments are matched by this subevent's id and its parent event slug.
            Cursor a = AppgradeDatabase.getInstance().retrieveAttachmentsByEntityId(ENTITY, subevent.getId(),
                    subevent.getEventSlug());
            while (a.moveToNext()) {
                String source = a.getString(a.getColumnIndex("source"));
                // Only rows of type "thumbnail" go to the thumbnails; every other type counts as
                // an image, and the order of the rows is kept.
                if ("thumbnail".equals(a.getString(a.getColumnIndex("type")))) {
                    subevent.getAttachment().getThumbnail().add(source);
                } else {
                    subevent.getAttachment().getImage().add(source);
                }
            }
            a.close();
        }
        c.close();
        return subevent;
    }

    private static void fill(Subevent subevent, Cursor c) {
        subevent.setId(c.getLong(c.getColumnIndex("_id")));
        // event_slug is the parent event, while slug below is this subevent's own event.
        subevent.setEventSlug(c.getString(c.getColumnIndex("event_slug")));
        subevent.setExtId(c.getString(c.getColumnIndex("ext_id")));
        subevent.setType(c.getString(c.getColumnIndex("type")));
        subevent.setName(c.getString(c.getColumnIndex("name")));
        subevent.setInfo(c.getString(c.getColumnIndex("info")));
        subevent.setSlug(c.getString(c.getColumnIndex("slug")));
        subevent.setTimezone(c.getString(c.getColumnIndex("timezone")));
        subevent.setAddress(c.getString(c.getColumnIndex("address")));
        subevent.setStartTime(c.getLong(c.getColumnIndex("start_time")));
        subevent.setEndTime(c.getLong(c.getColumnIndex("end_time")));
        subevent.setRestricted(c.getInt(c.getColumnIndex("restricted")));
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getRestricted() {
        return restricted;
    }

    public void setRestricted(int restricted) {
        this.restricted = restricted;
    }
}
