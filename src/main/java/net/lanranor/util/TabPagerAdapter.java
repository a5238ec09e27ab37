package net.lanranor.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;

import net.lanranor.framework.model.Tab;

/**
 * Pages of a ViewPager built from tabs. The caller's list is kept, so a tab removed from it shows
 * after notifyDataSetChanged.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Tab> mTabs = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setTabs(ArrayList<Tab> tabs) {
        mTabs = tabs;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mTabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTitle();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages that are no longer in the list are dropped on notifyDataSetChanged
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).getFragment() == object) {
                return i;
            }
        }
        return PagerAdapter.POSITION_NONE;
    }
}
