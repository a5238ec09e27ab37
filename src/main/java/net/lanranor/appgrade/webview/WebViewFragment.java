package net.lanranor.appgrade.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Shows a web page, or HTML content, in a WebView.
 */
public class WebViewFragment extends Fragment {

    public static WebViewFragment newInstance(String url, String title) {
        return newInstance(url, title, true, false, "url", "Web Page");
    }

    public static WebViewFragment newInstance(String url, String title, boolean needsConnection,
            boolean enableJavaScript, String mode, String screenName) {
        WebViewFragment f = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("needs_connection", needsConnection);
        args.putBoolean("javascript", enableJavaScript);
        args.putString("mode", mode);
        args.putString("screen_name", screenName);
        f.setArguments(args);
        return f;
    }
}
