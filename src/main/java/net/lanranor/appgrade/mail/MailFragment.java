package net.lanranor.appgrade.mail;

import android.support.v4.app.Fragment;

public class MailFragment extends Fragment {
}
