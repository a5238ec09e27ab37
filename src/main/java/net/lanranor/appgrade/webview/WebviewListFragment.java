package net.lanranor.appgrade.webview;

import net.lanranor.appgrade.EntityItemFragment;

/**
 * Web pages of a type; a tap opens the page in the app.
 */
public class WebviewListFragment extends EntityItemFragment {

    public static WebviewListFragment newInstance(String type) {
        WebviewListFragment f = new WebviewListFragment();
        f.setArguments(arguments("webview", type));
        return f;
    }
}
