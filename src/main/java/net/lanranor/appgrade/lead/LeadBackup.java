package net.lanranor.appgrade.lead;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.model.Lead;

/**
 * Keeps a copy of each saved lead in a file on the device's storage, so that a lead is not lost
 * before it reaches the server. send() uploads the copies whose leads are not synced yet.
 */
public class LeadBackup {

    private final File mDirectory = new File(AppgradeApplication.getContext().getExternalFilesDir(null), "leads");
    private final Gson mGson = new Gson();
    private long mSavedId = -1;

    /**
     * One file a lead, named by its event and local id, so that saving an edit replaces the copy.
     */
    public void save(Lead lead) {
        mSavedId = lead.getId();
        mDirectory.mkdirs();
        try {
            FileWriter writer = new FileWriter(new File(mDirectory, AppgradeApplication.getCurrentEventSlug() + "_" + lead.getId() + ".json"));
            writer.write(mGson.toJson(lead));
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void send() {
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            String eventSlug = name.substring(0, name.lastIndexOf('_'));
            try {
                FileReader reader = new FileReader(file);
                Lead copy = mGson.fromJson(reader, Lead.class);
                reader.close();
                // A lead deleted since its copy was made is not sent again, nor the lead just saved
                // here, which LeadManager.save is sending already.
                Lead lead = Lead.retrieveData(copy.getId(), eventSlug);
                if (lead.getId() != 0 && lead.getActive() == 1 && !lead.isSynced() && lead.getId() != mSavedId) {
                    LeadManager.upload(copy);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
