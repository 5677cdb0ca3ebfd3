/*
 * Message center screen: BaseUpImageActivity supplies the title bar and the container, and this
 * subclass sets the title text and places a MessageCenterFragment in the container.
 */
package top.talvenia.tourist.controller.activity;

import top.talvenia.tourist.controller.activity.base.BaseUpImageActivity;
import top.talvenia.tourist.controller.fragment.MessageCenterFragment;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseUpImageActivity{

    @Override
    protected void initToolbarImage() {
        if (mToolbar != null){
            mToolbar.setTitle("消息中心");
        }
    }

    @Override
    protected void initFragment() {
        setFragment(MessageCenterFragment.newInstance());
    }
}
