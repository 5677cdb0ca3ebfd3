/*
 * Shows ContactUsFragment under the image toolbar. The title is given by resource id, and the step
 * is skipped when there is no toolbar.
 */
package top.talvenia.tourist.controller.activity;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.controller.fragment.ContactUsFragment;

public class ContactUsActivity extends BaseUpImageActivity{

    @Override
    protected void initToolbarImage() {
        if (mToolbar != null){
            mToolbar.setTitle(R.string.text_contract_us);
        }
    }

    @Override
    protected void initFragment() {
        setFragment(ContactUsFragment.newInstance());
    }
}
