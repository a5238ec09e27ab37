package net.lanranor.appgrade.calendar;

import android.support.v4.app.Fragment;

public class CalendarFragment extends Fragment {
}
