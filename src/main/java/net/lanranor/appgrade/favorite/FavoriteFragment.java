package net.lanranor.appgrade.favorite;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.question.SessionListFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

/**
 * The attendee's favourites, one section for each kind. A row opens the favourite's detail.
 */
public class FavoriteFragment extends ContentFragment {

    private ListView mListView;
    private TextView mEmptyView;
    private final ArrayList<Entity> mEntities = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sessions_list, container, false);
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.favorite_title));
        mEmptyView = (TextView) view.findViewById(R.id.sessions_empty);
        mEmptyView.setText(ResourceManager.getString(R.string.favorite_empty));
        mListView = (ListView) view.findViewById(R.id.sessions_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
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
        AppgradeDatabase.getInstance();
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT mode, link FROM bookmark"
                        + " WHERE type = ? AND active = 1 AND event_slug = ? ORDER BY mode, _id",
                new String[]{Bookmark.TYPE_FAVORITE, eventSlug});
        String mode = "";
        while (cursor.moveToNext()) {
            Entity entity = Entity.getDataByEntityNameAndEntityId(cursor.getString(0), cursor.getLong(1), eventSlug);
            // A favourite whose item is gone from the event is left out.
            if (entity.getId() == 0) {
                continue;
            }
            if (!mode.equals(entity.getEntity())) {
                mode = entity.getEntity();
                String title = ResourceManager.getString("favorite_" + mode);
                rows.add(SessionListFragment.row((TextUtils.isEmpty(title) ? mode : title).toUpperCase(), ""));
                mEntities.add(null);
            }
            rows.add(SessionListFragment.row(entity.getName(), ""));
            mEntities.add(entity);
        }
        cursor.close();
        mListView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                SessionListFragment.FROM, SessionListFragment.TO));
        mEmptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
