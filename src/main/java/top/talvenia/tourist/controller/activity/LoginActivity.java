/*
 * Login screen on the text-toolbar base: it shows LoginFragment and writes the login title into
 * the inherited mTitle view when that view is present.
 */
package top.talvenia.tourist.controller.activity;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.base.BaseUpTextActivity;
import top.talvenia.tourist.controller.fragment.LoginFragment;

public class LoginActivity extends BaseUpTextActivity {

    @Override
    protected void initToolbarText() {
        if (mTitle != null){
            mTitle.setText(getString(R.string.text_login_account_activity_login));
        }
    }

    @Override
    protected void initFragment() {
        setFragment(LoginFragment.newInstance());
    }
}
