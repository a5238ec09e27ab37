/*
 * Binds a cursor of team members into list rows showing each member's name, lead count and photo.
 * CursorAdapter calls newView only when it has no row view to reuse. It then calls bindView for
 * each position, with the cursor moved to that row. A single options object is shared by every
 * row's image load.
 */
package net.lanranor.appgrade.lead;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.util.Placeholder;

/**
 * Team members with the number of leads each captured. The cursor holds person.* plus lead_count;
 * its _id (the person id) is the row id the team list opens.
 */
public class LeadTeamCursorAdapter extends CursorAdapter {

    /**
     * While a photo loads, the person placeholder is shown; it is also shown when loading fails or
     * the URI is empty. Caching in memory and on disk lets rows show a photo again without
     * reloading it as the list scrolls.
     */
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(Placeholder.emptyPersonImage())
            .showImageForEmptyUri(Placeholder.emptyPersonImage())
            .showImageOnLoading(Placeholder.loadingPersonImage())
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public LeadTeamCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_lead_team, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.lead_team_name)).setText(cursor.getString(cursor.getColumnIndex("name")));
        ((TextView) view.findViewById(R.id.lead_team_count)).setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("lead_count"))));
        // The photo URL from the row is loaded by Universal Image Loader into the row's image
        // view, using the shared options above.
        ImageLoader.getInstance().displayImage(cursor.getString(cursor.getColumnIndex("photo")),
                (ImageView) view.findViewById(R.id.lead_team_photo), mOptions);
    }
}
