package top.talvenia.tourist.controller.activity.base;

import android.support.v4.app.FragmentActivity;

/**
 * 主页面的基类。页面里的View(如TouristMapFragmentView)把context当作v4的FragmentActivity使用
 */
public class BaseFragmentActivity extends FragmentActivity {
}
