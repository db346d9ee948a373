// Stand-in for AgentWeb's DefaultWebClient: loads web links in place and decides what happens to links to other apps.
package com.just.agentweb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DefaultWebClient extends WebViewClient {
    private final OpenOtherPageWays mWays;
    private final boolean mInterceptUnknownUrl;

    public enum OpenOtherPageWays {
        DIRECT, DISALLOW
    }

    public DefaultWebClient(OpenOtherPageWays ways, boolean interceptUnknownUrl) {
        mWays = ways;
        mInterceptUnknownUrl = interceptUnknownUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
            return false;
        }
        if (mWays == OpenOtherPageWays.DIRECT && !mInterceptUnknownUrl) {
            try {
                // An intent: link is opened here as a plain ACTION_VIEW URI, whereas the library
                // first parses such links with Intent.parseUri.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
            }
        }
        return true;
    }
}
