package net.lanranor.appgrade;

import android.support.v4.app.Fragment;

/**
 * Shown for a menu mode the app does not know.
 */
public class UnknownEntityFragment extends Fragment {
}
