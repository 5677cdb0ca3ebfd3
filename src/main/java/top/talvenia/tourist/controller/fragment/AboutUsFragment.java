/*
 * Shows the same screen as AboutFragment; only newInstance returns this subclass.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Fragment;

/**
 * 关于我们：与关于页相同的内容
 */
public class AboutUsFragment extends AboutFragment {

    public static Fragment newInstance() {
        return new AboutUsFragment();
    }
}
