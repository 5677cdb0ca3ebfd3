/*
 * Supplies the help screen's list content. The inherited list fragment calls addData, which builds
 * six entries and appends them in the order shown to the inherited mContents list. Each entry
 * holds an icon, a localized title and a web address for its sub page. The first two addresses are
 * on one host and the other four on another. Adding an entry follows the same pattern: create the
 * bean, call the three setters, then add it.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Fragment;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.fragment.base.BaseListViewFragment;
import top.talvenia.tourist.model.bean.BaseFragmentListViewItem;

/**
 * 帮助的fragment
 *
 */
public class HelpFragment extends BaseListViewFragment {
	
	
	/**
	 * Returns a fragment with no arguments. Nothing in this class reads any.
	 */
	public static Fragment newInstance() {
		Fragment f = new HelpFragment();
		return f;
	}

	/**
	 * getString needs the fragment to be attached to an activity, so addData must run only after
	 * attachment.
	 */
	@Override
	protected void addData() {
		//使用情况
		BaseFragmentListViewItem item0 = new BaseFragmentListViewItem();
		item0.setImage(R.drawable.ic_help_use_situation);
		item0.setTitle(getString(R.string.help_use_situation));
		// The sub page value is a full web address rather than a local resource.
		item0.setSubPage("http://www.rabbitpre.com/m/rUBeUBu6b");
		mContents.add(item0);
		//新手指引
		BaseFragmentListViewItem item1 = new BaseFragmentListViewItem();
		item1.setImage(R.drawable.ic_help_new_guide);
		item1.setTitle(getString(R.string.help_new_guide));
		item1.setSubPage("http://www.rabbitpre.com/m/6mFnNIJBQ");
		mContents.add(item1);
		//常见问答
		BaseFragmentListViewItem item2 = new BaseFragmentListViewItem();
		item2.setImage(R.drawable.ic_help_common_qa);
		item2.setTitle(getString(R.string.help_common_qa));
		item2.setSubPage("http://tourguide.example/info/QA.html");
		mContents.add(item2);
		
		//帮助收费
		BaseFragmentListViewItem item3 = new BaseFragmentListViewItem();
		item3.setImage(R.drawable.ic_help_charge);
		item3.setTitle(getString(R.string.help_charge));
		item3.setSubPage("http://tourguide.example/info/billing.html");
		mContents.add(item3);
		
		//支付方式
		BaseFragmentListViewItem item4 = new BaseFragmentListViewItem();
		item4.setImage(R.drawable.ic_help_pay_method);
		item4.setTitle(getString(R.string.help_pay_method));
		item4.setSubPage("http://tourguide.example/info/payment.html");
		mContents.add(item4);
		
		//获取优惠券
		BaseFragmentListViewItem item5 = new BaseFragmentListViewItem();
		item5.setImage(R.drawable.ic_help_get_coupon);
		item5.setTitle(getString(R.string.help_get_coupon));
		item5.setSubPage("http://tourguide.example/info/treatment.html");
		mContents.add(item5);
	}

}
