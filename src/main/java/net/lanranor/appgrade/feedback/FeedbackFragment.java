/*
 * Shows a rating bar and a comment box, then sends their values through RequestsManager with the
 * type given to newInstance and the current event's slug. Sending is refused only when both fields
 * are empty. After sending, the keyboard is hidden, a confirmation is shown and the screen is left
 * through the back action.
 */
package net.lanranor.appgrade.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * The event's feedback form: a rating and a comment, sent to the server.
 */
public class FeedbackFragment extends ContentFragment {

    /**
     * Read from the arguments in onCreateView, so the fragment must be created with newInstance to
     * have a type.
     */
    private String mType;
    private RatingBar mRating;
    private EditText mComment;

    public static FeedbackFragment newInstance(String type) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        mType = getArguments().getString("type");
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.feedback_title));
        mRating = (RatingBar) view.findViewById(R.id.feedback_rating);
        mComment = (EditText) view.findViewById(R.id.feedback_comment);
        view.findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    private void send() {
        // The cast drops any fraction, so a rating of 2.5 is sent as 2.
        int rating = (int) mRating.getRating();
        // Trimmed, so a comment made only of spaces counts as empty.
        String comment = mComment.getText().toString().trim();
        // An untouched form has nothing to send.
        if (rating == 0 && comment.isEmpty()) {
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.feedback_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // A rating with an empty comment, or a comment with rating 0, passes the check and is
        // sent.
        RequestsManager.sendFeedback(mType, rating, comment, AppgradeApplication.getCurrentEventSlug());
        KeyboardResources.hideKeyboard(getActivity());
        // Shown as soon as sendFeedback returns; no response is awaited here.
        Toast.makeText(getActivity(), ResourceManager.getString(R.string.feedback_sent), Toast.LENGTH_SHORT).show();
        // The user lands where the back key takes them: home when the form is the root screen.
        getActivity().onBackPressed();
    }
}
