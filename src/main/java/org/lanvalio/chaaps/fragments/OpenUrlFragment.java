/*
 * Arguments are packed once by withArgs, which subclass factories such as OpenDocUrlFragment's
 * reuse, so the whole family reads the same three keys. onCreateView builds a new WebView from
 * those arguments each time the view is created, and onStart reads the title from them.
 */
package org.lanvalio.chaaps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page (such as an attachment URL) full screen in a WebView, with the title in the
 * tool bar.
 */
public class OpenUrlFragment extends BaseFragment {

    private static final String BUNDLE_TITLE = "bundle_title";
    private static final String BUNDLE_URL = "bundle_url";
    private static final String BUNDLE_ZOOM = "bundle_zoom";

    public static OpenUrlFragment newInstance(String title, String url, boolean isZoomEnabled) {
        return withArgs(new OpenUrlFragment(), title, url, isZoomEnabled);
    }

    /**
     * The type parameter hands a subclass factory its own type back without a cast. For example,
     * OpenDocUrlFragment passes a new instance of itself with an empty title and zoom turned on.
     */
    protected static <T extends OpenUrlFragment> T withArgs(T fragment, String title, String url, boolean isZoomEnabled) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        bundle.putString(BUNDLE_URL, url);
        bundle.putBoolean(BUNDLE_ZOOM, isZoomEnabled);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the title is set again whenever the fragment becomes
        // visible again.
        setActionBarTitle(getArgStr(BUNDLE_TITLE), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setBuiltInZoomControls(getArgBool(BUNDLE_ZOOM));
        // With wide viewport and overview mode together, a page is laid out at its own width and
        // then zoomed out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Loading starts as the view is created, so a recreated view loads the URL again.
        webView.loadUrl(getArgStr(BUNDLE_URL));
        return webView;
    }
}
