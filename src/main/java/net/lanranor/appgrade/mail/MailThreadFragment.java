/*
 * Shows the messages of one mail thread and a bar to reply to it. onCreateView reads the thread
 * id, titles the action bar with the participants' names, wires the send button and calls update.
 * update marks the thread read as of now through a bookmark, then rebuilds the list from the
 * database. reply sends the text and clears the field; it does not call update itself. onResume
 * calls updateOnMails from the base class.
 */
package net.lanranor.appgrade.mail;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.question.RowListFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.util.KeyboardResources;

/**
 * The messages of one thread in order, and a field to reply to it.
 */
public class MailThreadFragment extends ContentFragment {

    /**
     * The thread id read from the "objectId" argument that newInstance sets.
     */
    private long mThreadId;
    private String mEventSlug;
    private ListView mListView;
    private EditText mInput;

    public static MailThreadFragment newInstance(long threadId) {
        MailThreadFragment fragment = new MailThreadFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", threadId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sessions list layout is reused here; its input bar is shown further down.
        View view = inflater.inflate(R.layout.fragment_sessions_list, container, false);
        mThreadId = getArguments().getLong("objectId");
        // Mails are kept under the app's event, as the navigation checks them.
        mEventSlug = AppgradeApplication.getAppEventSlug();

        ArrayList<String> names = new ArrayList<>();
        // Column 0 of each row is a participant's name. The names are joined with ", ", so "Ana"
        // and "Ben" give the title "Ana, Ben".
        Cursor cursor = AppgradeDatabase.getInstance().retrievePersonByThreadId(mThreadId, mEventSlug);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        getBaseActivity().configureActionBar(TextUtils.join(", ", names));

        mListView = (ListView) view.findViewById(R.id.sessions_list);
        // The input bar is hidden in this layout until made visible here.
        view.findViewById(R.id.sessions_input_bar).setVisibility(View.VISIBLE);
        mInput = (EditText) view.findViewById(R.id.sessions_input);
        view.findViewById(R.id.sessions_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply();
            }
        });
        update();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateOnMails();
    }

    private void reply() {
        // The text is trimmed, so an empty or whitespace-only message is not sent.
        String message = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // The message is sent under the thread id and event slug. The field is then cleared and
        // the keyboard hidden, with no check on the send's outcome.
        RequestsManager.sendMail(mThreadId, message, mEventSlug);
        mInput.setText("");
        KeyboardResources.hideKeyboard(getActivity());
    }

    @Override
    public void update() {
        // The thread is read up to now; the mail list compares this mark with its last update.
        Entity thread = new Entity("mail");
        thread.setId(mThreadId);
        thread.setEventSlug(mEventSlug);
        // The read mark is the current time in seconds since the epoch, cast to int. The mail list
        // treats a thread as unread while this mark is earlier than the thread's updated_time.
        BookmarkManager.saveActionAsync(thread, Bookmark.TYPE_READ, (int) (System.currentTimeMillis() / 1000));
        List<Map<String, String>> rows = new ArrayList<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveMailsByParentId(mThreadId, mEventSlug);
        while (cursor.moveToNext()) {
            // Each message becomes a two-line row with the sender's name and the message text,
            // mapped through RowListFragment's FROM and TO keys.
            rows.add(RowListFragment.row(cursor.getString(cursor.getColumnIndex("person_name")),
                    cursor.getString(cursor.getColumnIndex("info"))));
        }
        cursor.close();
        // A new adapter is set on each update, replacing the previous rows entirely.
        mListView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                RowListFragment.FROM, RowListFragment.TO));
    }
}
