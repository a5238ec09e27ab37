package net.lanranor.database;

import java.util.ArrayList;

import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.EntryQuery;

/**
 * Stores server payloads in the local database, one writer per content type.
 */
public class InsertionContentManager {

    public static RequestJson<RawEntry> createListItem(RawEntry entry) {
        RequestJson<RawEntry> json = new RequestJson<RawEntry>();
        json.content = new ArrayList<RawEntry>();
        json.content.add(entry);
        return json;
    }

    public static void manageEntries(RequestJson<RawEntry> json, String eventSlug) {
        AppgradeDatabase.getInstance();
        new EntryQuery(json, eventSlug).update();
    }
}
