package net.lanranor.appgrade.favorite;

import android.support.v4.app.Fragment;

public class FavoriteFragment extends Fragment {
}
