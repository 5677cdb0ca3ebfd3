/*
 * Shows a web page in a WebView built in code. It loads the address from the url_key argument and
 * keeps link clicks inside the same view. The WebView is destroyed in onDestroyView, so mWebView
 * must not be used after that.
 */
package top.talvenia.tourist.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import top.talvenia.tourist.controller.fragment.base.BaseFragment;

/**
 * 显示网页，参数url_key为地址(title_key由activity显示在title栏)
 */
public class WebViewFragmentNew extends BaseFragment {

    public static final String URL_KEY = "url_key";

    /**
     * Public and assigned in onCreateView; it is null before the view is created.
     */
    public WebView mWebView;

    public static WebViewFragmentNew newInstance(Bundle bundle) {
        WebViewFragmentNew fragment = new WebViewFragmentNew();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        WebSettings settings = mWebView.getSettings();
        // Enables JavaScript and DOM storage for the loaded pages.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内的链接仍在本页打开，返回键可以回到上一页
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Missing arguments or a missing url leave the view blank.
        String url = getArguments() != null ? getArguments().getString(URL_KEY) : null;
        if (url != null) {
            mWebView.loadUrl(url);
        }
        return mWebView;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Destroyed before super so the page releases its resources together with the view.
            mWebView.destroy();
        }
        super.onDestroyView();
    }
}
