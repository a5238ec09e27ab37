/*
 * Lists sessions in two sections, those current now and then past ones, each under an upper-case
 * header row, and opens a session's question screen on tap. update rebuilds the rows and mIds
 * together, so list position i always maps to mIds.get(i). update runs in onResume, so the list
 * and its question counts are reloaded each time the screen returns to the foreground.
 */
package net.lanranor.appgrade.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lanranor.R;
import net.lanranor.model.OnGoing;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

/**
 * The sessions that take questions: those happening now, then the past ones, with their counts.
 * A row opens the session's questions.
 */
public class SessionListFragment extends RowListFragment {

    /**
     * Parallel to the rows: session ids, with 0 at each header row, so a tap on a header matches
     * no session.
     */
    private final ArrayList<Long> mIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateList(inflater, container, R.string.ongoing_empty);
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.question_sessions_title));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Section rows have no session.
                if (mIds.get(position) > 0) {
                    NavigationManager.INSTANCE.open(getBaseActivity(), "question:ongoing", mIds.get(position));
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
        // The model compares seconds.
        long now = System.currentTimeMillis() / 1000;
        List<Map<String, String>> rows = new ArrayList<>();
        mIds.clear();
        // The current section is added first, so it sits above the past one; the arguments passed
        // to retrieveSessions decide which sessions each query returns.
        addSection(rows, R.string.question_sessions_now, OnGoing.Companion.retrieveSessions(now, now, true));
        addSection(rows, R.string.question_sessions_past, OnGoing.Companion.retrieveSessions(now, 0, false));
        showRows(rows);
    }

    private void addSection(List<Map<String, String>> rows, int titleId, List<OnGoing> sessions) {
        if (sessions.isEmpty()) {
            return;
        }
        // A header row has an empty subtitle and id 0; a section with no sessions adds no header,
        // and with both empty the empty text shows.
        rows.add(row(ResourceManager.getString(titleId).toUpperCase(), ""));
        mIds.add(0L);
        for (OnGoing session : sessions) {
            int count = session.getQuestionCount();
            // Count 1 takes the singular string and any other count, 0 included, the plural; for
            // example, 3 questions in category "Keynote" gives the plural text followed by " -
            // Keynote".
            String subtitle = String.format(ResourceManager.getString(count == 1
                    ? R.string.quantity_question_singular : R.string.quantity_question_plural), count);
            if (!TextUtils.isEmpty(session.getCategorySession())) {
                subtitle += " - " + session.getCategorySession();
            }
            rows.add(row(session.getName(), subtitle));
            mIds.add(session.getId());
        }
    }
}
