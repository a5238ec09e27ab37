package net.lanranor.appgrade.question;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.OnGoing;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

/**
 * The sessions that take questions: those happening now, then the past ones, with their counts.
 * A row opens the session's questions.
 */
public class SessionListFragment extends ContentFragment {

    public static final String[] FROM = {"title", "subtitle"};
    public static final int[] TO = {android.R.id.text1, android.R.id.text2};

    private ListView mListView;
    private TextView mEmptyView;
    private final ArrayList<Long> mIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sessions_list, container, false);
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.question_sessions_title));
        mEmptyView = (TextView) view.findViewById(R.id.sessions_empty);
        mEmptyView.setText(ResourceManager.getString(R.string.ongoing_empty));
        mListView = (ListView) view.findViewById(R.id.sessions_list);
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
        addSection(rows, R.string.question_sessions_now, OnGoing.Companion.retrieveSessions(now, now, true));
        addSection(rows, R.string.question_sessions_past, OnGoing.Companion.retrieveSessions(now, 0, false));
        mListView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2, FROM, TO));
        mEmptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void addSection(List<Map<String, String>> rows, int titleId, List<OnGoing> sessions) {
        if (sessions.isEmpty()) {
            return;
        }
        rows.add(row(ResourceManager.getString(titleId).toUpperCase(), ""));
        mIds.add(0L);
        for (OnGoing session : sessions) {
            int count = session.getQuestionCount();
            String subtitle = String.format(ResourceManager.getString(count == 1
                    ? R.string.quantity_question_singular : R.string.quantity_question_plural), count);
            if (!TextUtils.isEmpty(session.getCategorySession())) {
                subtitle += " - " + session.getCategorySession();
            }
            rows.add(row(session.getName(), subtitle));
            mIds.add(session.getId());
        }
    }

    public static Map<String, String> row(String title, String subtitle) {
        Map<String, String> row = new HashMap<>();
        row.put("title", title);
        row.put("subtitle", subtitle);
        return row;
    }
}
