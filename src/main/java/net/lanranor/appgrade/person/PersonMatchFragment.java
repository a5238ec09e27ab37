/*
 * Lists participants in two sections, matched ones first and then the others, each under a header
 * row. mIds runs parallel to the rows and holds 0 for headers, so a tap opens only a real person.
 * update rebuilds both lists and shows the rows.
 */
package net.lanranor.appgrade.person;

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
import net.lanranor.appgrade.question.RowListFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Person;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

/**
 * The matchmaking recommendations of people: mutual matches first, then the other
 * recommendations. A row opens the person.
 */
public class PersonMatchFragment extends RowListFragment {

    /**
     * Only persons of this type are queried, in both sections.
     */
    private static final String TYPE_PARTICIPANT = "participant";

    /**
     * Holds one entry per row: 0 for a section header, otherwise the person's database id.
     */
    private final ArrayList<Long> mIds = new ArrayList<>();

    public static PersonMatchFragment newInstance() {
        return new PersonMatchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateList(inflater, container, R.string.match_empty);
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.match_title));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Header rows hold id 0, so tapping one does nothing.
                if (mIds.get(position) > 0) {
                    NavigationManager.INSTANCE.open(getBaseActivity(), Person.ENTITY, mIds.get(position));
                }
            }
        });
        update();
        return view;
    }

    @Override
    public void update() {
        List<Map<String, String>> rows = new ArrayList<>();
        mIds.clear();
        addSection(rows, R.string.match_section_matched, true);
        addSection(rows, R.string.match_section_recommended, false);
        showRows(rows);
    }

    private void addSection(List<Map<String, String>> rows, int titleId, boolean matched) {
        // Only the matched flag differs between the two sections; every other query argument is
        // fixed.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllPersonsByType(TYPE_PARTICIPANT, "", false, true, "",
                null, "", matched);
        // A header is added only when its section has rows. Example: 2 matched and 0 recommended
        // give a header and two people, with mIds [0, a, b].
        if (cursor.getCount() > 0) {
            // The title is uppercased and has an empty second line, which sets it apart from
            // person rows that show the company name.
            rows.add(row(ResourceManager.getString(titleId).toUpperCase(), ""));
            mIds.add(0L);
        }
        while (cursor.moveToNext()) {
            rows.add(row(cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("company_name"))));
            mIds.add(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
        }
        cursor.close();
    }
}
