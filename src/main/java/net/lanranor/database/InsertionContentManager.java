/*
 * Writes server payloads into the local database. manageContent picks a writer by content type,
 * runs its update, and then records the reply's last_update for that type and event, but only when
 * last_update is positive. ContentCallback calls it once per downloaded page, and the login
 * callbacks call it with one-item "person" lists. createListItem and manageEntries wrap single
 * entries for the "entry" writer.
 */
package net.lanranor.database;

import java.util.ArrayList;

import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.AdvertisementQuery;
import net.lanranor.database.table.CategoryQuery;
import net.lanranor.database.table.CompanyQuery;
import net.lanranor.database.table.EntityUpdater;
import net.lanranor.database.table.EntryQuery;
import net.lanranor.database.table.HyperlinkQuery;
import net.lanranor.database.table.LeadQuery;
import net.lanranor.database.table.MenuQuery;
import net.lanranor.database.table.MetaQuery;
import net.lanranor.database.table.OnGoingQuery;
import net.lanranor.database.table.PersonQuery;
import net.lanranor.database.table.PlaceQuery;
import net.lanranor.database.table.ProductQuery;
import net.lanranor.database.table.QuestionQuery;
import net.lanranor.database.table.SubeventQuery;
import net.lanranor.database.table.WebViewQuery;

/**
 * Stores server payloads in the local database: the content type picks the writer. The reply's
 * last_update is kept per type and event, for the next request to ask only for what changed.
 */
public class InsertionContentManager {

    /**
     * The raw RequestJson is passed to writers that expect a typed payload, hence the unchecked
     * warning.
     */
    @SuppressWarnings("unchecked")
    public static void manageContent(String type, RequestJson json, String eventSlug) {
        // Called only for its side effect; the returned instance is not used here.
        AppgradeDatabase.getInstance();
        EntityUpdater updater;
        // Switching on a String throws NullPointerException for a null type. The content type
        // "config" is handled by MetaQuery.
        switch (type) {
            case "config":
                updater = new MetaQuery(json, eventSlug);
                break;
            case "menu":
                updater = new MenuQuery(json, eventSlug);
                break;
            case "company":
                updater = new CompanyQuery(json, eventSlug);
                break;
            case "ongoing":
                updater = new OnGoingQuery(json, eventSlug);
                break;
            case "webview":
                updater = new WebViewQuery(json, eventSlug);
                break;
            case "person":
                updater = new PersonQuery(json, eventSlug);
                break;
            case "entry":
                updater = new EntryQuery(json, eventSlug);
                break;
            case "product":
                updater = new ProductQuery(json, eventSlug);
                break;
            case "place":
                updater = new PlaceQuery(json, eventSlug);
                break;
            case "category":
                updater = new CategoryQuery(json, eventSlug);
                break;
            case "advertisement":
                updater = new AdvertisementQuery(json, eventSlug);
                break;
            case "subevent":
                updater = new SubeventQuery(json, eventSlug);
                break;
            case "hyperlink":
                updater = new HyperlinkQuery(json, eventSlug);
                break;
            case "question":
                updater = new QuestionQuery(json, eventSlug);
                break;
            case "lead":
                updater = new LeadQuery(json, eventSlug);
                break;
            // Any type not listed, such as a misspelt one, throws before anything is written or
            // stamped.
            default:
                throw new IllegalArgumentException("No writer for " + type);
        }
        // The update runs before the stamp, so if it throws, the stored last_update stays as it
        // was.
        updater.update();
        // ContentCallback sets last_update to 0 on every page except the last, so the stamp is
        // written once per download. For example, with 3 pages only page 3 stores page 1's value.
        if (json.last_update > 0) {
            AppgradeDatabase.updateLastUpdateForTable(type, json.last_update, eventSlug);
        }
    }

    /**
     * Builds a one-item content list with no last_update set by this method, for passing to
     * manageEntries.
     */
    public static RequestJson<RawEntry> createListItem(RawEntry entry) {
        RequestJson<RawEntry> json = new RequestJson<RawEntry>();
        json.content = new ArrayList<RawEntry>();
        json.content.add(entry);
        return json;
    }

    /**
     * A shortcut for the "entry" writer.
     */
    public static void manageEntries(RequestJson<RawEntry> json, String eventSlug) {
        manageContent("entry", json, eventSlug);
    }
}
