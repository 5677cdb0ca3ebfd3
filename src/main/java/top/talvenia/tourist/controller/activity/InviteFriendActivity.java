/*
 * Shows InviteFriendFragment under the image toolbar with a fixed literal title, set only when the
 * toolbar exists.
 */
package top.talvenia.tourist.controller.activity;

import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.controller.fragment.InviteFriendFragment;

public class InviteFriendActivity extends BaseUpImageActivity {

    @Override
    protected void initToolbarImage() {
        if (mToolbar != null){
            mToolbar.setTitle("邀请好友");
        }
    }

    @Override
    protected void initFragment() {
        setFragment(InviteFriendFragment.newInstance());
    }
}
