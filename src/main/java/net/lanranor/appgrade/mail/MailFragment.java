package net.lanranor.appgrade.mail;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.question.RowListFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

/**
 * The attendee's message threads with other participants, newest first. A row opens the thread.
 */
public class MailFragment extends RowListFragment {

    private final ArrayList<Long> mIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateList(inflater, container, R.string.mail_empty);
        // In the drawer's tab the action bar belongs to the screen behind.
        if (getParentFragment() == null) {
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.mail_title));
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // In the right drawer's tab the thread opens in front of the drawer.
                ((MainActivity) getActivity()).closeDrawers();
                NavigationManager.INSTANCE.open(getBaseActivity(), "mail", mIds.get(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateOnMails();
        update();
    }

    @Override
    public void update() {
        List<Map<String, String>> rows = new ArrayList<>();
        mIds.clear();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveMailsWithPersonFromAppEventSlug();
        while (cursor.moveToNext()) {
            String person = cursor.getString(cursor.getColumnIndex("person_name"));
            // Threads with several other participants show how many more there are.
            int others = cursor.getInt(cursor.getColumnIndex("recipient_count")) - 2;
            if (others > 0) {
                person += " +" + others;
            }
            // A thread is unread until its read mark reaches its last update.
            int readIndex = cursor.getColumnIndex("bookmark_value");
            boolean unread = cursor.isNull(readIndex)
                    || cursor.getLong(readIndex) < cursor.getLong(cursor.getColumnIndex("updated_time"));
            rows.add(row((unread ? "\u2022 " : "") + person,
                    cursor.getString(cursor.getColumnIndex("info"))));
            mIds.add(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
        }
        cursor.close();
        showRows(rows);
    }
}
