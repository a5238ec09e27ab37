/*
 * Shows the questions of one session, read from the local database, and lets a logged-in user send
 * a new one. onCreateView reads the session id from the arguments, builds the list through
 * RowListFragment, wires the send button to ask, then fills the list with update. ask posts the
 * trimmed text through RequestsManager and clears the field. The list shows only questions stored
 * locally with one of the two statuses below, so a sent question appears only after it is stored
 * with one of them.
 */
package net.lanranor.appgrade.question;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.ListFragmentManager;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * The approved questions of one session, and a field to ask one. Asked questions wait for the
 * moderator, so they show once approved.
 */
public class QuestionOnGoingFragment extends RowListFragment {

    /**
     * Status codes as stored in the question table; addQuestions passes them straight to the
     * database query.
     */
    private static final int STATUS_APPROVED = 2;
    private static final int STATUS_ANSWERED = 3;

    private long mOnGoingId;
    private EditText mInput;

    public static QuestionOnGoingFragment newInstance(long onGoingId) {
        QuestionOnGoingFragment fragment = new QuestionOnGoingFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", onGoingId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateList(inflater, container, R.string.question_empty);
        // mOnGoingId must be read before update runs at the end of this method, because
        // addQuestions queries by it.
        mOnGoingId = getArguments().getLong("objectId");
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.question_detail_title));
        view.findViewById(R.id.sessions_input_bar).setVisibility(View.VISIBLE);
        mInput = (EditText) view.findViewById(R.id.sessions_input);
        mInput.setHint(ResourceManager.getString(R.string.question_hint));
        view.findViewById(R.id.sessions_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ask();
            }
        });
        // The list is filled once, when the view is created; nothing here reloads it after a
        // question is sent.
        update();
        return view;
    }

    private void ask() {
        // Only a participant can ask, so a logged-out user is sent to log in first.
        if (!User.isLoggedIn()) {
            NavigationManager.INSTANCE.open(getBaseActivity(), ListFragmentManager.MODE_LOGIN, ListFragmentManager.MODE_LOGIN);
            return;
        }
        String question = mInput.getText().toString().trim();
        // Whitespace-only input sends nothing: "   " trims to "" and the method returns with the
        // field unchanged.
        if (TextUtils.isEmpty(question)) {
            return;
        }
        // The question goes to the current event, with the session id taken from the arguments.
        RequestsManager.sendQuestion(mOnGoingId, question, AppgradeApplication.getCurrentEventSlug());
        // The field is cleared after sending, so a second tap finds it empty and returns at the
        // check above instead of sending the text again.
        mInput.setText("");
        KeyboardResources.hideKeyboard(getActivity());
        Toast.makeText(getActivity(), ResourceManager.getString(R.string.question_sent), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void update() {
        // Answered questions are added before approved ones, and the rows keep that insertion
        // order on screen.
        List<Map<String, String>> rows = new ArrayList<>();
        addQuestions(rows, STATUS_ANSWERED);
        addQuestions(rows, STATUS_APPROVED);
        showRows(rows);
    }

    private void addQuestions(List<Map<String, String>> rows, int status) {
        // Each row takes the info column as its title and the name column as its subtitle; the
        // cursor is closed once every row is read.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveQuestionsByOnGoingId(mOnGoingId, status);
        while (cursor.moveToNext()) {
            rows.add(row(cursor.getString(cursor.getColumnIndex("info")),
                    cursor.getString(cursor.getColumnIndex("name"))));
        }
        cursor.close();
    }
}
