/*
 * Hosts a web page in WebViewFragmentNew. Callers start it through activityStart with a URL and an
 * optional title, the intent extras are handed to the fragment, and the toolbar shows a shortened
 * title.
 */
package top.talvenia.tourist.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.controller.fragment.WebViewFragmentNew;

public class WebViewActivity extends BaseUpImageActivity {

    WebViewFragmentNew mWebViewFragment;

    public static void activityStart(Context context, String url) {
        // Uses the app name as the default title.
        activityStart(context, url, context.getString(R.string.app_name));
    }

    public static void activityStart(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        if (url != null) {
            intent.putExtra("url_key", url);
        }

        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title_key", title);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initToolbarImage() {
        if (mToolbar != null && getIntent() != null) {
            String title = getIntent().getStringExtra("title_key");
            if (title != null) {
                // Titles of 10 or more characters are cut to 8 characters plus "...", so a
                // 12-character title shows as 11 characters, while a 9-character title stays
                // whole.
                mToolbar.setTitle(title.length() >= 10 ? title.substring(0, 8) + "..." :
                        title);
            }
        }
    }

    @Override
    protected void initFragment() {
        // The whole extras bundle, carrying url_key and title_key, is passed to the fragment
        // factory.
        mWebViewFragment = WebViewFragmentNew.newInstance(getIntent().getExtras());
        setFragment(mWebViewFragment);
    }

    /**
     * Back is consumed here and turned into web history back or finish; other keys (volume...)
     * keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // This relies on initFragment having set mWebViewFragment and on the fragment having
        // created its mWebView.
        if (mWebViewFragment.mWebView.canGoBack()) {
            mWebViewFragment.mWebView.goBack();
        } else {
            finish();
        }
        return true;
    }

}
