/*
 * Lists the favourites of the current event in sections by kind, and opens the tapped one.
 * update() reads the event's active favourite bookmarks ordered by kind and loads each item. It
 * builds the display rows side by side with mEntities. onResume calls update() each time, so the
 * list follows bookmarks changed on other screens. The click listener relies on the rows and
 * mEntities staying aligned position by position.
 */
package net.lanranor.appgrade.favorite;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.question.RowListFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

/**
 * The attendee's favourites, one section for each kind. A row opens the favourite's detail.
 */
public class FavoriteFragment extends RowListFragment {

    /**
     * Parallel to the rows passed to showRows: index i holds the item of row i, or null where row
     * i is a section header.
     */
    private final ArrayList<Entity> mEntities = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateList(inflater, container, R.string.favorite_empty);
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.favorite_title));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Section headers hold null here, so tapping one does nothing.
                Entity entity = mEntities.get(position);
                if (entity != null) {
                    NavigationManager.INSTANCE.open(getBaseActivity(), entity.getEntity(), entity.getId());
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    public void update() {
        String eventSlug = AppgradeApplication.getCurrentEventSlug();
        List<Map<String, String>> rows = new ArrayList<>();
        mEntities.clear();
        // Its return value is not used; the call comes before the static mSqliteDatabase is read.
        AppgradeDatabase.getInstance();
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT mode, link FROM bookmark"
                        + " WHERE type = ? AND active = 1 AND event_slug = ? ORDER BY mode, _id",
                new String[]{Bookmark.TYPE_FAVORITE, eventSlug});
        // Kind of the last header written; it starts empty so the first favourite opens a section.
        String mode = "";
        while (cursor.moveToNext()) {
            Entity entity = Entity.getDataByEntityNameAndEntityId(cursor.getString(0), cursor.getLong(1), eventSlug);
            // A favourite whose item is gone from the event is left out.
            if (entity.getId() == 0) {
                continue;
            }
            if (!mode.equals(entity.getEntity())) {
                mode = entity.getEntity();
                // The string key is "favorite_" plus the kind; when that string is empty, the kind
                // itself is shown, upper-cased.
                String title = ResourceManager.getString("favorite_" + mode);
                rows.add(row((TextUtils.isEmpty(title) ? mode : title).toUpperCase(), ""));
                // Keeps mEntities aligned with the rows for the header just added.
                mEntities.add(null);
            }
            rows.add(row(entity.getName(), ""));
            mEntities.add(entity);
        }
        cursor.close();
        showRows(rows);
    }
}
