package net.lanranor.appgrade.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The questions of one session, and asking one.
 */
public class QuestionOnGoingFragment extends Fragment {

    public static QuestionOnGoingFragment newInstance(long onGoingId) {
        QuestionOnGoingFragment fragment = new QuestionOnGoingFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", onGoingId);
        fragment.setArguments(args);
        return fragment;
    }
}
