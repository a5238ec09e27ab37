package net.lanranor.appgrade.mail;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The messages of one thread, and replying.
 */
public class MailThreadFragment extends Fragment {

    public static MailThreadFragment newInstance(long threadId) {
        MailThreadFragment fragment = new MailThreadFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", threadId);
        fragment.setArguments(args);
        return fragment;
    }
}
