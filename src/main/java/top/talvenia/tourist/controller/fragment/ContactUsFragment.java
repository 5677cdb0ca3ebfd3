/*
 * Opens the fixed contact page in WebViewFragmentNew by placing its address under the url_key
 * argument.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Fragment;
import android.os.Bundle;

/**
 * 联系我们：设置页打开的同一个联系页面
 */
public class ContactUsFragment extends WebViewFragmentNew {

    public static Fragment newInstance() {
        Bundle bundle = new Bundle();
        // The key text matches WebViewFragmentNew.URL_KEY.
        bundle.putString("url_key", "http://guide-contact.example/contact.html");
        ContactUsFragment fragment = new ContactUsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
