/*
 * Supplies the entries of a fixed legal-information list. The base list fragment owns the
 * mContents list, and this subclass only fills it in addData with four entries, each pairing a
 * string-resource title with a web page address.
 */
package top.talvenia.tourist.controller.fragment;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.fragment.base.BaseListViewFragment;
import top.talvenia.tourist.model.bean.BaseFragmentListViewItem;

/**
 * 法律Fragment
 */
public class LawFragment extends BaseListViewFragment {

    /**
     * Builds the fragment with no arguments bundle, so the list content comes entirely from
     * addData.
     */
    public static LawFragment newInstance(){
        LawFragment fragment = new LawFragment();
        return fragment;
    }

    /**
     * Appends four entries to the inherited mContents in the order they are added. All four share
     * one icon and differ only in title and sub-page address. getString needs the fragment
     * attached to a context, so this must run after attachment.
     */
    @Override
    protected void addData() {
        BaseFragmentListViewItem baseFragmentListViewItem0 = new BaseFragmentListViewItem();
        baseFragmentListViewItem0.setImage(R.drawable.ic_law_copyright);
        baseFragmentListViewItem0.setTitle(getString(R.string.law_copyright));
        baseFragmentListViewItem0.setSubPage("http://guide-app.example/info/copyright.html");
        mContents.add(baseFragmentListViewItem0);

        BaseFragmentListViewItem baseFragmentListViewItem1 = new BaseFragmentListViewItem();
        baseFragmentListViewItem1.setImage(R.drawable.ic_law_copyright);
        baseFragmentListViewItem1.setTitle(getString(R.string.law_promise));
        baseFragmentListViewItem1.setSubPage("http://guide-app.example/info/conditions.html");
        mContents.add(baseFragmentListViewItem1);

        BaseFragmentListViewItem baseFragmentListViewItem2 = new BaseFragmentListViewItem();
        baseFragmentListViewItem2.setImage(R.drawable.ic_law_copyright);
        baseFragmentListViewItem2.setTitle(getString(R.string.law_license));
        baseFragmentListViewItem2.setSubPage("http://guide-app.example/info/software.html");
        mContents.add(baseFragmentListViewItem2);

        BaseFragmentListViewItem baseFragmentListViewItem3 = new BaseFragmentListViewItem();
        baseFragmentListViewItem3.setImage(R.drawable.ic_law_copyright);
        baseFragmentListViewItem3.setTitle(getString(R.string.law_privacy));
        baseFragmentListViewItem3.setSubPage("http://guide-app.example/info/policy.html");
        mContents.add(baseFragmentListViewItem3);

    }


}
