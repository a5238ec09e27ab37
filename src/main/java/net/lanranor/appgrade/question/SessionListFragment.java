package net.lanranor.appgrade.question;

import android.support.v4.app.Fragment;

/**
 * The sessions that take questions.
 */
public class SessionListFragment extends Fragment {
}
