package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawAttachment;
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

/**
 * This is the controller for required operations like insert or update or delete on the lead table.
 */
@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class LeadQuery extends EntityUpdater<RawLead> {


    /**
     * This is the constructor for this controller.
     *
     * @param jsonData
     * @param eventSlug
     */
    public LeadQuery(RequestJson<RawLead> jsonData, String eventSlug) {
        this.mTableName = "lead";
        this.mData = jsonData.content;
        this.mEventSlug = eventSlug;
    }

    /**
     * This method handles the flow of the insert OR update on this Lead.
     *
     * @param lead
     */
    @Override
    public void insert(final RawLead lead) {
        insertOrUpdateLead(lead);
    }

    /**
     * This method updates the lead if a lead with the same ralf id, or the same pub date and
     * sender, already exists for 'this' "eventSlug"; otherwise it inserts it. Its attachments
     * are stored afterwards.
     *
     * @param lead
     */
    private void insertOrUpdateLead(RawLead lead) {
        ContentValues cv = new ContentValues();
        cv.put("event_slug", mEventSlug);
        cv.put("ralf_id", lead.getId());
        // Missing text fields are stored as empty strings, never null.
        cv.put("credential_id", (lead.getCredentialId() != null) ? lead.getCredentialId() : "");
        cv.put("name", (lead.getName() != null) ? lead.getName() : "");
        cv.put("info", (lead.getInfo() != null) ? lead.getInfo() : "");
        cv.put("sync", 1);
        cv.put("active", lead.getActive());
        cv.put("type", (lead.getType() != null) ? lead.getType() : "");
        cv.put("company_name", (lead.getCompanyName() != null) ? lead.getCompanyName() : "");
        cv.put("job_title", (lead.getJobTitle() != null) ? lead.getJobTitle() : "");
        cv.put("phone", (lead.getPhone() != null) ? lead.getPhone() : "");
        cv.put("email", (lead.getEmail() != null) ? lead.getEmail() : "");
        cv.put("city", (lead.getCity() != null) ? lead.getCity() : "");
        cv.put("state", (lead.getState() != null) ? lead.getState() : "");
        cv.put("country", (lead.getCountry() != null) ? lead.getCountry() : "");
        cv.put("scanned_info", (lead.getScannedInfo() != null) ? lead.getScannedInfo() : "");
        cv.put("search_ascii", getSearchAscii(lead));
        cv.put("person_id", lead.getPersonId());
        cv.put("from_person", lead.getFromPerson());
        cv.put("team", lead.getTeam());
        cv.put("pub_date", lead.getPubDate());

        // Without the key, credential_type is left out, so an update keeps the stored value and an
        // insert gets the column default.
        if ((lead.getMeta() != null) && lead.getMeta().containsKey("credential_type"))
            cv.put("credential_type", lead.getMeta().get("credential_type"));

        long _ralf_id = cv.getAsLong("ralf_id");
        long _pub_date = cv.getAsLong("pub_date");
        long _from_person = cv.getAsLong("from_person");

        long id;
        // A lead matches an existing row by ralf id, or by the same pub date and sender together,
        // always within this event.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(
                "SELECT * FROM lead WHERE (ralf_id=? OR (pub_date=? AND from_person=? )) AND event_slug=?",
                new String[]{String.valueOf(_ralf_id), String.valueOf(_pub_date), String.valueOf(_from_person),
                        mEventSlug});

        // check if we already have this lead.
        if (cursor.moveToFirst()) {
            // A lead deleted on the device stays so until its delete has reached the server.
            if (cursor.getInt(cursor.getColumnIndex("active")) == 0) {
                cursor.close();
                return;
            }
            // The update below rewrites every matching row, but only the first row's _ID is kept
            // as the local id.
            id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            AppgradeDatabase.mSqliteDatabase.update(mTableName, cv,
                    "(ralf_id=? OR (pub_date=? AND from_person=? )) AND event_slug=?",
                    new String[]{String.valueOf(_ralf_id), String.valueOf(_pub_date),
                            String.valueOf(_from_person), mEventSlug});
        } else {
            // Returns the new row id, or -1 when the insert fails.
            id = AppgradeDatabase.mSqliteDatabase.insert(mTableName, BaseColumns._ID, cv);
        }

        cursor.close();

        // From here the lead carries the local _ID, not the ralf id, so its attachments link to
        // the local row.
        lead.setId(id);

        // create attachments
        insertOrUpdateAttachments(lead);
    }

    /**
     * Joins the non-empty fields with single spaces, then normalizes. For example, name "Ana" and
     * city "Lima" give "Ana Lima". With no name the result starts with a space, as in " Acme".
     */
    private String getSearchAscii(RawLead lead) {
        String searchString = "";

        if (!TextUtils.isEmpty(lead.getName())) {
            searchString = lead.getName();
        }

        if (!TextUtils.isEmpty(lead.getCompanyName())) {
            searchString += " " + lead.getCompanyName();
        }

        if (!TextUtils.isEmpty(lead.getJobTitle())) {
            searchString += " " + lead.getJobTitle();
        }

        if (!TextUtils.isEmpty(lead.getInfo())) {
            searchString += " " + lead.getInfo();
        }

        if (!TextUtils.isEmpty(lead.getCity())) {
            searchString += " " + lead.getCity();
        }

        if (!TextUtils.isEmpty(lead.getState())) {
            searchString += " " + lead.getState();
        }

        if (!TextUtils.isEmpty(lead.getCountry())) {
            searchString += " " + lead.getCountry();
        }

        return StringNormalizer.normalize(searchString);
    }

    /**
     * This method replaces the attachments of this Lead, unless it has attachments not synced yet.
     *
     * @param lead
     */
    private void insertOrUpdateAttachments(RawLead lead) {
        String leadTable = "lead";
        // While any attachment of this lead is still unsynced, local attachments are kept as they
        // are and the incoming one is not applied.
        if (!AppgradeDatabase.getInstance().entityHasAttachmentNotSynced(leadTable, lead.getId())) {
            deleteAllAttachments(lead.getId());

            // Only an attachment with an image is stored.
            if (lead.getAttachment() != null && lead.getAttachment().getImage() != null && !lead.getAttachment().getImage().isEmpty())
                createAttachments(lead);
        }
    }

    private void deleteAllAttachments(long leadId) {
        // Lead attachments are found by mode "lead" and a link equal to the local lead id.
        AppgradeDatabase.mSqliteDatabase.delete("attachment", "mode = ? AND link = ? AND event_slug = ?", new String[]{"lead", String.valueOf(leadId), mEventSlug});
    }

    private void createAttachments(RawLead lead) {
        RawAttachment data = lead.getAttachment();
        ContentValues cv = new ContentValues();
        cv.put("event_slug", mEventSlug);
        cv.put("mode", "lead");
        cv.put("link", lead.getId());
        // Only the first image is stored and downloaded.
        cv.put("source", (data.getImage().get(0) != null) ? data.getImage().get(0) : "");
        cv.put("sync", 1);

        // save the attachment
        AppgradeDatabase.mSqliteDatabase.insert("attachment", null, cv);

        // download the picture
        ImageLoader.getInstance()
                .loadImage(Uri.decode(data.getImage().get(0)),
                        new SimpleImageLoadingListener() {
                        });
    }

    @Override
    protected void delete(RawLead lead) {
        // Matches by ralf_id. Attachment rows are not touched here.
        AppgradeDatabase.mSqliteDatabase.delete("lead", "ralf_id = ? AND event_slug = ?",
                new String[]{String.valueOf(lead.getId()), mEventSlug});
    }

}
