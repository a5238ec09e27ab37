package net.lanranor.contentmanager;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.LeadQuery;
import net.lanranor.model.Lead;
import net.lanranor.model.User;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Leads are stored on the device first (sync 0) and then sent; the server's id comes back as
 * ralf_id and the row is marked synced.
 */
public class LeadManager {

    /** Sent once the user's leads have come down and are stored. */
    public static final String LEADS_BROADCAST = "leads_broadcast";

    /**
     * Leads whose POST is under way, by local id, none posted twice: each with its last save or
     * delete, which is sent as an update once the POST has brought the ralf_id.
     */
    private static final Map<Long, Lead> sPosting = Collections.synchronizedMap(new HashMap<Long, Lead>());

    public static void save(Lead lead) {
        lead.setSynced(false);
        if (lead.getId() == 0) {
            AppgradeDatabase.getInstance().createLead(lead);
        } else {
            AppgradeDatabase.getInstance().updateLead(lead);
        }
        if (sPosting.containsKey(lead.getId())) {
            sPosting.put(lead.getId(), lead);
        } else {
            send(lead, AppgradeApplication.getCurrentEventSlug());
        }
    }

    /**
     * Kept inactive and unsynced, as an offline save is, until the server has it inactive too, then
     * removed from the device. A lead the server never got is removed at once.
     */
    public static void delete(Lead lead) {
        lead.setActive(0);
        if (lead.getRalfId() == 0 && !sPosting.containsKey(lead.getId())) {
            AppgradeDatabase.getInstance().deleteLead(lead);
        } else {
            save(lead);
        }
    }

    /**
     * A badge holds the credential id as plain text. A vCard has none: it stays in scannedInfo for
     * the form to read.
     */
    public static Lead parseScannedCredential(String capturedText) {
        Lead lead = new Lead();
        String text = capturedText != null ? capturedText.trim() : "";
        if (!text.toUpperCase().contains("VCARD")) {
            lead.setCredentialId(text);
        }
        lead.setScannedInfo(text);
        return lead;
    }

    /** Sends the unsynced leads of the event, then fetches the user's leads. */
    public static void sync(final String eventSlug) {
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.query("lead", new String[]{"_id"}, "sync = 0 AND event_slug = ?",
                new String[]{eventSlug}, null, null, null);
        while (cursor.moveToNext()) {
            send(Lead.retrieveData(cursor.getLong(0), eventSlug), eventSlug);
        }
        cursor.close();

        RestManager.createEventClient(eventSlug).getLeads(User.getParticipantId(eventSlug), 0, RequestParams.SOURCE, new Callback<RequestJson<RawLead>>() {
            @Override
            public void success(RequestJson<RawLead> json, Response response) {
                new LeadQuery(json, eventSlug).update();
                LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(LEADS_BROADCAST));
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private static void send(final Lead lead, final String eventSlug) {
        RalfRequest request = RestManager.createEventClient(eventSlug);
        if (lead.getRalfId() == 0) {
            if (sPosting.containsKey(lead.getId())) {
                return;
            }
            sPosting.put(lead.getId(), lead);
            request.createLead(body(lead), RequestParams.SOURCE, new Callback<List<Long>>() {
                @Override
                public void success(List<Long> ids, Response response) {
                    lead.setRalfId(ids.get(0));
                    Lead saved = sPosting.remove(lead.getId());
                    saved.setRalfId(lead.getRalfId());
                    if (saved.getActive() == 0) {
                        save(saved);
                        return;
                    }
                    markSynced(lead, eventSlug);
                    if (saved != lead) {
                        save(saved);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    sPosting.remove(lead.getId());
                }
            });
        } else {
            request.updateLead(lead.getRalfId(), body(lead), RequestParams.SOURCE, new Callback<JsonObject>() {
                @Override
                public void success(JsonObject json, Response response) {
                    markSynced(lead, eventSlug);
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    /**
     * Stores ralf_id and sync 1, and sends the ratings that waited for the lead's ralf_id; a deleted
     * lead, now inactive on the server, is removed from the device.
     */
    private static void markSynced(Lead lead, String eventSlug) {
        if (lead.getActive() == 0) {
            AppgradeDatabase.getInstance().deleteLead(lead);
            return;
        }
        lead.setSynced(true);
        AppgradeDatabase.getInstance().updateLead(lead);
        BookmarkManager.sync(lead, eventSlug);
    }

    private static CreateLead body(Lead lead) {
        CreateLead body = new CreateLead();
        body.name = lead.getName();
        body.email = lead.getEmail();
        body.phone = lead.getPhone();
        body.company_name = lead.getCompanyName();
        body.job_title = lead.getJobTitle();
        body.pub_date = lead.getPubDate();
        body.credential_id = lead.getCredentialId();
        body.info = lead.getInfo();
        body.city = lead.getCity();
        body.state = lead.getState();
        body.country = lead.getCountry();
        body.scanned_info = lead.getScannedInfo();
        body.type = lead.getType();
        body.person_id = lead.getPersonId();
        body.from_person = lead.getFromPerson();
        body.team = lead.getTeam();
        body.active = lead.getActive();
        body.meta.put("credential_type", lead.getCredentialType());
        return body;
    }

    /** Sends the lead again, as a copy kept by LeadBackup. */
    public static void upload(Lead lead) {
        send(lead, AppgradeApplication.getCurrentEventSlug());
    }
}
