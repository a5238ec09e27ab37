package net.lanranor.appgrade.note;

import android.support.v4.app.Fragment;

public class NoteFragment extends Fragment {
}
