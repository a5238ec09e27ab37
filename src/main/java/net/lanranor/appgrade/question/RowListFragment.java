/*
 * Gives list screens a shared layout and adapter. inflateList inflates fragment_sessions_list and
 * binds its list and empty text, and showRows puts the maps made by row into a two-line
 * SimpleAdapter. A subclass must call inflateList before showRows, because showRows uses both
 * views that inflateList sets.
 */
package net.lanranor.appgrade.question;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;

/**
 * A screen of two-line rows in fragment_sessions_list, with a text shown while it has none.
 */
public class RowListFragment extends ContentFragment {

    /**
     * FROM and TO pair by index: the "title" key fills text1 and "subtitle" fills text2, the same
     * keys that row writes.
     */
    public static final String[] FROM = {"title", "subtitle"};
    public static final int[] TO = {android.R.id.text1, android.R.id.text2};

    protected ListView mListView;
    protected TextView mEmptyView;

    protected View inflateList(LayoutInflater inflater, ViewGroup container, int emptyId) {
        View view = inflater.inflate(R.layout.fragment_sessions_list, container, false);
        mEmptyView = (TextView) view.findViewById(R.id.sessions_empty);
        mEmptyView.setText(ResourceManager.getString(emptyId));
        mListView = (ListView) view.findViewById(R.id.sessions_list);
        return view;
    }

    protected void showRows(List<Map<String, String>> rows) {
        // Each call builds a new adapter over the given list, replacing whatever was shown before.
        mListView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2, FROM, TO));
        // The empty text shows only when rows has no entry at all; a single row of any kind hides
        // it.
        mEmptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public static Map<String, String> row(String title, String subtitle) {
        Map<String, String> row = new HashMap<>();
        row.put("title", title);
        row.put("subtitle", subtitle);
        return row;
    }
}
