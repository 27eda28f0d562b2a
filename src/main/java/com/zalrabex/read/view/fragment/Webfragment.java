/*
 * Shows a web page in a WebView built in code, with JavaScript turned on. The view is created in
 * inflate, loaded in onViewCreated and destroyed in onDestroyView. A host can route back presses
 * to onBackPressed.
 */
package com.zalrabex.read.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrabex.read.view.base.BaseFragment;

/**
 * A WebView that loads the "url" argument; links open inside it.
 */
public class Webfragment extends BaseFragment {
    private WebView webView;

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments or a "url" entry the view stays blank.
        String url = getArguments() != null ? getArguments().getString("url") : null;
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            // Cleared after destroy so that onBackPressed returns false once the view is gone.
            webView = null;
        }
        super.onDestroyView();
    }

    /**
     * Goes back in the page history; false when there is none.
     */
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
