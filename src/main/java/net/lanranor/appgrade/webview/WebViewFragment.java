package net.lanranor.appgrade.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.lanranor.appgrade.TryConnectionFragment;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.Reachability;

/**
 * Shows a web page in the app. Mode "html" shows the given HTML text; any other mode loads the
 * address, such as the packaged about page. A page that needs the network shows
 * TryConnectionFragment while offline, and is loaded again when that screen is popped.
 */
public class WebViewFragment extends ContentFragment {

    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String NEEDS_CONNECTION = "needs_connection";
    private static final String JAVASCRIPT = "javascript";
    private static final String MODE = "mode";
    private static final String SCREEN_NAME = "screen_name";

    public static WebViewFragment newInstance(String url, String title) {
        return newInstance(url, title, true, false, "url", "Web Page");
    }

    public static WebViewFragment newInstance(String url, String title, boolean needsConnection,
            boolean enableJavaScript, String mode, String screenName) {
        WebViewFragment f = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(TITLE, title);
        args.putBoolean(NEEDS_CONNECTION, needsConnection);
        args.putBoolean(JAVASCRIPT, enableJavaScript);
        args.putString(MODE, mode);
        args.putString(SCREEN_NAME, screenName);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String url = args.getString(URL);
        getBaseActivity().configureActionBar(args.getString(TITLE));
        getBaseActivity().setBannerBehavior(View.GONE);

        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(args.getBoolean(JAVASCRIPT));
        webView.getSettings().setDomStorageEnabled(args.getBoolean(JAVASCRIPT));
        // Links open inside this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());

        if (args.getBoolean(NEEDS_CONNECTION) && !Reachability.isConnected()) {
            getBaseActivity().switchContent(TryConnectionFragment.newInstance(args.getString(TITLE), url));
        } else if ("html".equals(args.getString(MODE))) {
            webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(url);
        }
        trackPage(args.getString(SCREEN_NAME), "webview", args.getString(MODE));
        return webView;
    }
}
