/*
 * Makes login and register tabs that act on a given sub-event. newInstance stores its slug under
 * EVENT_SLUG, and both tab factories pass the inherited mEventSlug on to the child they create.
 */
package net.lanranor.appgrade.subevent;

import android.os.Bundle;

import net.lanranor.appgrade.login.FormAuthFragment;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.login.FormRegisterUserFragment;

/**
 * Login and register tabs for a sub-event, sent to that sub-event rather than the current event.
 */
public class SubeventFormAuthFragment extends FormAuthFragment {

    public static SubeventFormAuthFragment newInstance(String eventSlug) {
        SubeventFormAuthFragment f = new SubeventFormAuthFragment();
        Bundle args = new Bundle();
        args.putString(EVENT_SLUG, eventSlug);
        f.setArguments(args);
        return f;
    }

    @Override
    protected FormLoginFragment retrieveLoginFragment() {
        // The login tab is a plain FormLoginFragment that only receives the slug, while
        // registration uses the sub-event subclass.
        FormLoginFragment f = new FormLoginFragment();
        Bundle args = new Bundle();
        args.putString(EVENT_SLUG, mEventSlug);
        f.setArguments(args);
        return f;
    }

    @Override
    protected FormRegisterUserFragment retrieveRegisterFragment() {
        return SubeventFormRegisterUserFragment.newInstance(mEventSlug);
    }
}
