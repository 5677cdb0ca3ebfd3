/*
 * Shows an estimated guide fee and lets the user switch between a small-group and a large-group
 * estimator with two radio buttons. The pricing tag list and guide type come from the launching
 * Intent. The entry at guideType - 1 is handed to both fragments as arguments before their views
 * are built. Each fragment reports its recomputed total in cents through slideChange, and the
 * screen shows it as whole yuan. showCost reads the visible fragment's total when the selection
 * changes and at start.
 */
package top.talvenia.tourist.payinfo;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.model.api.response.SlideBarConfigResponse;
import top.talvenia.tourist.widgets.AppTitleBar;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.XView;

public class PayEstimateActivity extends Activity implements RadioGroup.OnCheckedChangeListener,
        SlideChangeCallBack {
    @Find(R.id.title_bar)
    private AppTitleBar mBar;
    @Find(R.id.fragment_container)
    private RelativeLayout mContainer;
    @Find(R.id.tv_calc_method)
    private TextView mCost;
    @Find(R.id.radio_one)
    private RadioButton mRadioOne;
    @Find(R.id.radio_two)
    private RadioButton mRadioTwo;
    @Find(R.id.radio_group)
    private RadioGroup mRadioGroup;
    private LessThanThreeFragment mLessFragment;
    private MoreThanThreeFragment mMoreFragment;
    private FragmentTransaction mTransaction;

    private List<SlideBarConfigResponse.TagInfo> mTagInfo;
    private int mType;

    /**
     * guideType is 1-based and picks which tag entry prices the estimate.
     */
    public static Intent createIntent(Context context, ArrayList<SlideBarConfigResponse.TagInfo> tagInfo,
                                      int guideType) {
        Intent intent = new Intent(context, PayEstimateActivity.class);
        intent.putExtra("guideType", guideType);
        intent.putExtra("tagInfo", tagInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.estimate_pay_layout);

        // The init methods use the @Find fields, so injection has to come first.
        XView.injectView(findViewById(R.id.root), this, PayEstimateActivity.class);

        initBar();
        initView();
        // Checking the first radio button in initView commits a fragment transaction that runs
        // later, so the fragments' arguments can still be set here before they attach.
        initData();
    }

    private void initBar() {
        mBar.setBarClickListener(new AppTitleBar.TitleBarClick() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {}
        });
    }

    private void initView() {
        mLessFragment = new LessThanThreeFragment();
        mLessFragment.setSlideChangeListener(this);
        mMoreFragment = new MoreThanThreeFragment();
        mMoreFragment.setSlideChangeListener(this);

        mRadioGroup.setOnCheckedChangeListener(this);
        mRadioOne.setChecked(true);
    }

    private void initData() {
        // A missing guideType defaults to 1, the first tag entry.
        mType = getIntent().getIntExtra("guideType", 1);
        mTagInfo = (ArrayList<SlideBarConfigResponse.TagInfo>)
                getIntent().getSerializableExtra("tagInfo");
        onGetPayInfoCallBack(mTagInfo);
    }

    public void onGetPayInfoCallBack(List<SlideBarConfigResponse.TagInfo> payInfo) {
        // Both fragments receive the same tag entry, each in its own Bundle.
        if (payInfo != null && payInfo.get(mType - 1) != null) {
            Bundle bundleLess = new Bundle();
            bundleLess.putSerializable("data", payInfo.get(mType - 1));
            mLessFragment.setArguments(bundleLess);
            Bundle bundleMore = new Bundle();
            bundleMore.putSerializable("data", payInfo.get(mType - 1));
            mMoreFragment.setArguments(bundleMore);
        }
    }

    /**
     * Integer division drops the fen: a total of 32050 cents shows as ¥320.
     */
    private void showCost() {
        if (mRadioOne.isChecked()) {
            mCost.setText("¥" + mLessFragment.getSum()/100);
        }
        if (mRadioTwo.isChecked()) {
            mCost.setText("¥" + mMoreFragment.getSum()/100);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // A committed transaction cannot be reused, so each change begins a new one.
        mTransaction = this.getFragmentManager().beginTransaction();
        if (i == R.id.radio_one) {
            // The first selection of this option adds both fragments at once, the large-group one
            // hidden, so later switches only toggle visibility.
            if (!mLessFragment.isAdded()) {
                mTransaction.hide(mMoreFragment);
                mTransaction.add(R.id.fragment_container, mMoreFragment);
                mTransaction.add(R.id.fragment_container, mLessFragment);
                mTransaction.addToBackStack(null);
                mTransaction.commit();
            } else {
                mTransaction.hide(mMoreFragment).show(mLessFragment).commitAllowingStateLoss();
            }
        }
        // mMoreFragment is unadded here only if this option is selected before the first one.
        if (i == R.id.radio_two) {
            if (!mMoreFragment.isAdded()) {
                mTransaction.hide(mLessFragment);
                mTransaction.show(mMoreFragment);
                mTransaction.add(R.id.fragment_container, mMoreFragment);
                mTransaction.addToBackStack(null);
                mTransaction.commitAllowingStateLoss();
            } else {
                mTransaction.hide(mLessFragment).show(mMoreFragment).commitAllowingStateLoss();
            }
        }
        // Shows the visible fragment's stored total, which is 0 until that fragment has set its
        // data.
        showCost();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // fragment 的数据在其 onCreateView 中才设置，此时才能显示初始费用
        showCost();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void slideChange(SlideType type, int sum) {
        mCost.setText("¥" + sum/100);
    }

}
