package net.lanranor.framework.model;

import android.support.v4.app.Fragment;

/**
 * One page of a tabbed screen: its title, the fragment it shows and the screen name for analytics.
 */
public class Tab {

    private String mTitle;
    private Fragment mFragment;
    private String mScreenName;

    public Tab(String title, Fragment fragment, String screenName) {
        mTitle = title;
        mFragment = fragment;
        mScreenName = screenName;
    }

    public String getTitle() {
        return mTitle;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public String getScreenName() {
        return mScreenName;
    }
}
