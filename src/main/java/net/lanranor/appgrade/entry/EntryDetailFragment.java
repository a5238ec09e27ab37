/*
 * Entry detail screen. onCreate reads the entry's row by id and event slug into an Entity, along
 * with the publication date, link mode and link. onCreateView shows them through the detail base's
 * header, about card and an optional link card. When no row is found, these fields keep their
 * defaults: null strings and a date of 0.
 */
package net.lanranor.appgrade.entry;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Entity;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

/**
 * A news entry: title, publication date, image, text and the item it links to.
 */
public class EntryDetailFragment extends DetailFragment {

    private Entity mEntry;
    /**
     * Seconds, as stored in pub_date.
     */
    private long mPubDate;
    private String mMode, mLink;

    public static EntryDetailFragment newInstance(long objectId, String eventSlug) {
        EntryDetailFragment f = new EntryDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", objectId);
        args.putString("eventSlug", eventSlug);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntry = new Entity("entry");
        mEntry.setId(getArguments().getLong("objectId"));
        mEntry.setEventSlug(getArguments().getString("eventSlug"));

        Cursor c = AppgradeDatabase.getInstance().retrieveInteractionEntityById("entry", mEntry.getId(), mEntry.getEventSlug());
        // Only the first row is read.
        if (c.moveToFirst()) {
            mEntry.setName(c.getString(c.getColumnIndex("name")));
            mEntry.setInfo(c.getString(c.getColumnIndex("info")));
            mEntry.setType(c.getString(c.getColumnIndex("type")));
            mEntry.setPhoto(c.getString(c.getColumnIndex("image")));
            mPubDate = c.getLong(c.getColumnIndex("pub_date"));
            mMode = c.getString(c.getColumnIndex("mode"));
            mLink = c.getString(c.getColumnIndex("link"));
        }
        c.close();

        setDetailEntity(mEntry, "Entry");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflateDetailHeader(inflater, container, mEntry);

        // pub_date is stored in seconds.
        SimpleDateFormat format = new SimpleDateFormat(ResourceManager.getString(R.string.date_format) + " "
                + ResourceManager.getString(R.string.time_format), Locale.getDefault());
        ((TextView) v.findViewById(R.id.textViewSubtitle)).setText(format.format(mPubDate * 1000));

        addAboutCard(mEntry.getInfo());

        // The link card is added only when both the mode and the link are non-empty.
        if (!TextUtils.isEmpty(mMode) && !TextUtils.isEmpty(mLink)) {
            LinearLayout card = addCard(ResourceManager.getString(R.string.section_entry_link));
            addCell(card, ResourceManager.getString(R.string.entry_open_link),
                    Entity.MODE_URL.equals(mMode) ? mLink : "", ResourceManager.getDetailIcon("site"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A digits-only link is an entity id, opened in the entry's event;
                            // example: "42" opens id 42. Any other link is passed to the
                            // navigation as a string. An empty link never reaches this point
                            // because of the check above.
                            if (TextUtils.isDigitsOnly(mLink)) {
                                NavigationManager.INSTANCE.open(getBaseActivity(), mMode, Long.parseLong(mLink), mEntry.getEventSlug());
                            } else {
                                NavigationManager.INSTANCE.open(getBaseActivity(), mMode, mLink);
                            }
                        }
                    });
        }
        return v;
    }
}
