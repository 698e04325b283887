/*
 * Intercepts every navigation inside a post's WebView and hands the URL to AppUtils.openUrl with
 * the fragment's activity.
 */
package com.quarorix.uapp.archive;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarorix.uapp.util.AppUtils;

/** Links in a post's content open outside the page. */
class PostWebViewClient extends WebViewClient {
    final PostFragment fragment;

    PostWebViewClient(PostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppUtils.openUrl(fragment.getActivity(), url);
        // Returning true stops the WebView from loading any URL itself.
        return true;
    }
}
