/*
 * Shows web content for a nav in a WebView that onCreateView creates with JavaScript on.
 * initDataset picks the first source it finds: the url query parameter, then the target url, then
 * the stored HTML page the nav names, then the nav's embedded HTML. A url either loads in the view
 * or, with open_external, goes to a browser chooser. onBackPress steps back through the WebView
 * history before the screen handles back itself.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selbero.azimov.R;
import com.selbero.azimov.model.HtmlPage;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Util;

/**
 * A web page (Nav /html, /web): the nav's url (or target_url), else the stored HTML page named
 * by html, else the nav's embedded HTML. With open_external the url opens in the browser.
 */
public class WebView_Fragment extends Azimov_F {

    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        // A plain WebViewClient makes link taps load inside this view rather than being handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        return mWebView;
    }

    @Override
    protected void initDataset(Bundle savedInstanceState) {
        Nav nav = getNavFromArgs();
        if (nav == null) {
            return;
        }
        String url = nav.getQueryString("url");
        if (TextUtils.isEmpty(url)) {
            url = nav.getTargetUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            if (nav.getOpenExternal()) {
                Util.browser_intent(getActivity(), url, getString(R.string.open_with) + "...");
            } else {
                mWebView.loadUrl(url);
            }
            // Returning here means a url always wins over any HTML source.
            return;
        }
        // An empty page name skips the lookup, and a lookup that returns null falls back to the
        // embedded HTML.
        String html = TextUtils.isEmpty(nav.getHtml()) ? null : HtmlPage.getHtml(nav.getHtml());
        if (html == null) {
            html = nav.getEmbeddedHtml();
        }
        if (html != null) {
            // If no source was found at all, the view stays blank.
            mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    @Override
    public boolean onBackPress() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            // Returning true consumes the back press, so the screen stays open while there is page
            // history.
            return true;
        }
        return false;
    }
}
