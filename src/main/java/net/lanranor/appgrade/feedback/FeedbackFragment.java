package net.lanranor.appgrade.feedback;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The event's feedback form.
 */
public class FeedbackFragment extends Fragment {

    public static FeedbackFragment newInstance(String type) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }
}
