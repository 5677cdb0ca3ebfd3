package top.talvenia.tourist.controller.activity;

import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;

/**
 * Both hooks are empty, so this screen sets no title and shows no fragment.
 */
public class MessageCenter extends BaseUpImageActivity{

    @Override
    protected void initToolbarImage() {
    }

    @Override
    protected void initFragment() {
    }
}
