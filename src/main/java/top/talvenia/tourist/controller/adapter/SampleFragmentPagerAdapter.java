/*
 * Drives the four-tab main ViewPager with android.app fragments. Each tab's fragment is created
 * once and cached in mFragments, so getItem always gives the same instance. instantiateItem and
 * destroyItem queue attach, add and detach steps on one shared transaction. finishUpdate commits
 * that transaction and runs it at once. setPrimaryItem tracks which fragment gets the menu and
 * user-visible hints. Fragments are tagged by container id and position, so fragments restored by
 * the FragmentManager are found and reused rather than added twice.
 */
package top.talvenia.tourist.controller.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralratix.testtalk.chat.ConversationListFragment;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.fragment.FirstParentFragment;
import top.talvenia.tourist.controller.fragment.UserFragment;
import top.talvenia.tourist.found.FoundFragment;

/**
 * 主界面的四个tab：首页、消息、发现、我的
 * 每个位置只创建一个fragment，getItem总是返回同一个实例，结果和广播可以转给它
 * （support-v13不可用，所以自己add/attach/detach android.app.Fragment）
 */
public class SampleFragmentPagerAdapter extends PagerAdapter {

    /**
     * This is the length of tabTitles, imageResId and mFragments; positions run from 0 to 3.
     */
    private static final int PAGE_COUNT = 4;
    private final int[] tabTitles = new int[]{R.string.main_tab_home, R.string.main_tab_chat,
            R.string.main_tab_found, R.string.main_tab_user};
    private final int[] imageResId = new int[]{R.drawable.tab_icon_home, R.drawable.tab_icon_chat,
            R.drawable.tab_icon_found, R.drawable.tab_icon_user};

    /**
     * One cached fragment per tab, filled on first use by getItem or with a restored fragment in
     * instantiateItem.
     */
    private final Fragment[] mFragments = new Fragment[PAGE_COUNT];
    private final FragmentManager mFragmentManager;
    private final Context mContext;
    /**
     * Shared across the instantiate and destroy calls of one pager update, and null between
     * updates.
     */
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    public SampleFragmentPagerAdapter(FragmentManager fm, Context context) {
        mFragmentManager = fm;
        mContext = context;
    }

    public Fragment getItem(int position) {
        // Creates the fragment only on the first call, so later calls, and callers that forward
        // results or broadcasts, all get the same instance.
        if (mFragments[position] == null) {
            switch (position) {
                case 0:
                    mFragments[position] = FirstParentFragment.newInstance();
                    break;
                case 1:
                    mFragments[position] = ConversationListFragment.newInstance();
                    break;
                case 2:
                    mFragments[position] = FoundFragment.newInstance();
                    break;
                default:
                    mFragments[position] = UserFragment.newInstance();
                    break;
            }
        }
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(tabTitles[position]);
    }

    public View getTabView(int position) {
        // Returns a new view on each call, holding the title and icon for that position.
        View v = LayoutInflater.from(mContext).inflate(R.layout.tab_item_layout, null);
        TextView tv = (TextView) v.findViewById(R.id.tab_title);
        tv.setText(tabTitles[position]);
        ImageView img = (ImageView) v.findViewById(R.id.tab_icon);
        img.setImageResource(imageResId[position]);
        return v;
    }

    private static String makeFragmentName(int viewId, int position) {
        // The tag is the same for a given pager id and position across restarts, which lets
        // instantiateItem find a restored fragment.
        return "android:switcher:" + viewId + ":" + position;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // The tag embeds the container id, so a pager without an id is rejected before any
        // fragment is added.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        String name = makeFragmentName(container.getId(), position);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        // A fragment the FragmentManager already holds under this tag, for example after a state
        // restore, is re-attached rather than added again.
        if (fragment != null) {
            // 恢复后的fragment也作为这个位置唯一的实例
            mFragments[position] = fragment;
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            // Added with its tag so that a later instantiateItem call or a restore can find it.
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // Pages that are not the current one start hidden from the menu and with a false
        // user-visible hint.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detach keeps the fragment in the manager and in mFragments and only tears down its view;
        // attach in instantiateItem brings it back.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only on a change, so repeated calls for the same page do nothing.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Committing with state loss allowed means an update after state is saved does not
            // throw; executePendingTransactions then runs the transaction at once, so the
            // fragments' views exist for isViewFromObject.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches through the fragment's root view, which exists once finishUpdate has run the
        // transaction.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is saved; restored fragments are found again by their tags in
        // instantiateItem.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
